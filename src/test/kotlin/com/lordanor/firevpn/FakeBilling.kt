package com.lordanor.firevpn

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

/** A connected Play billing client for tests: it answers what the test gives it and records the rest. */
class FakeBilling(
    private val history: List<PurchaseHistoryRecord> = emptyList(),
    private val owned: List<Purchase> = emptyList(),
    private val skus: List<String> = emptyList(),
) : BillingClient() {
    val acknowledged = mutableListOf<String>()
    val launched = mutableListOf<String>()

    override fun isReady() = true
    override fun getConnectionState() = 2
    override fun isFeatureSupported(feature: String) = ok
    override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(ok)
    override fun endConnection() {}
    override fun queryPurchaseHistoryAsync(type: String, listener: PurchaseHistoryResponseListener) =
        listener.onPurchaseHistoryResponse(ok, history)
    override fun queryPurchases(type: String) = Purchase.PurchasesResult(ok, owned)
    override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) = listener.onQueryPurchasesResponse(ok, owned)
    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) =
        listener.onSkuDetailsResponse(ok, skus.map { SkuDetails("""{"productId":"$it","type":"subs","price":"$1"}""") })
    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        acknowledged.add(params.purchaseToken)
        listener.onAcknowledgePurchaseResponse(ok)
    }
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        launched.addAll(params.zzj().map { it.sku })
        return ok
    }
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {}
    override fun launchPriceChangeConfirmationFlow(a: Activity, p: PriceChangeFlowParams, l: PriceChangeConfirmationListener) {}

    companion object {
        val ok: BillingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

        fun purchase(sku: String, token: String = "token-$sku", state: Int = 0) = Purchase(
            """{"productId":"$sku","purchaseToken":"$token","purchaseState":$state,"acknowledged":false}""", "signature"
        )

        fun record(sku: String) = PurchaseHistoryRecord("""{"productId":"$sku","purchaseToken":"token-$sku"}""", "signature")
    }
}
