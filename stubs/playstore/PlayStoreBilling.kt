// Stand-in for Google Play's billing service (the Play Store, which can't be had here): a connected
// BillingClient that answers unpaid. Purchase history and owned purchases are empty unless a test's
// own call gives them; it records each billing flow launched and each acknowledgement, and makes no
// purchase by itself.
package playstore

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import org.json.JSONObject

class PlayStoreBilling(
    private val history: List<PurchaseHistoryRecord> = emptyList(),
    private val owned: List<Purchase> = emptyList(),
) : BillingClient() {
    /** Purchase tokens acknowledged, in order. */
    val acknowledged = mutableListOf<String>()

    /** SKUs of the billing flows launched, in order. */
    val launched = mutableListOf<String>()

    override fun isReady() = true
    override fun getConnectionState() = ConnectionState.CONNECTED
    override fun isFeatureSupported(feature: String) = ok
    /**
     * Unlike Play Billing, nothing is bound: every call answers OK at once on the caller's thread,
     * and isReady stays true even after endConnection.
     */
    override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(ok)
    override fun endConnection() {}
    override fun queryPurchaseHistoryAsync(type: String, listener: PurchaseHistoryResponseListener) =
        listener.onPurchaseHistoryResponse(ok, history)
    override fun queryPurchases(type: String) = Purchase.PurchasesResult(ok, owned)
    override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) = listener.onQueryPurchasesResponse(ok, owned)
    /**
     * Every requested SKU comes back with only its id and type, with no price or title as Play
     * would give.
     */
    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) =
        listener.onSkuDetailsResponse(ok, params.skusList.map {
            SkuDetails(JSONObject().put("productId", it).put("type", params.skuType).toString())
        })
    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        acknowledged.add(params.purchaseToken)
        listener.onAcknowledgePurchaseResponse(ok)
    }
    /**
     * No purchase screen appears, and no purchase update ever follows.
     */
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        launched.addAll(params.zzj().map { it.sku })
        return ok
    }
    /**
     * The listener is never called here, unlike Play Billing, which always answers a consume.
     */
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {}
    override fun launchPriceChangeConfirmationFlow(a: Activity, p: PriceChangeFlowParams, l: PriceChangeConfirmationListener) {}

    companion object {
        val ok: BillingResult = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
    }
}
