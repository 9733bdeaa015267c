/*
 * Tests the VIP purchase flow against the billing client stored in BaseVpnActivity.billingClient.
 * It covers the product list, launching the billing flow, restoring owned purchases, retrying
 * after a load error, and how MainActivity handles purchase history, completed purchases and the
 * repeating purchase offer. billingClient and isPremium are static and shared by all screens, so
 * tests swap the client before opening a screen and read isPremium afterwards. A successful
 * restore or purchase sets isVipUpdate and restarts at SplashActivity; a failed restore shows a
 * toast and leaves VIP off.
 */
package com.lordanor.firevpn

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseVpnActivity
import com.lordanor.firevpn.application.AppPreferences
import com.lordanor.firevpn.ui.activity.main.MainActivity
import com.lordanor.firevpn.ui.activity.purchase.PurchaseActivity
import com.lordanor.firevpn.ui.activity.splash.SplashActivity
import com.vpnmaster.hotvpn.serveronline.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import playstore.PlayStoreBilling

class PurchaseTest : AppTest() {
    /**
     * setup() resumes the screen, then idle(100) lets queued product loading finish before any
     * rows are read.
     */
    private fun openPurchase(): PurchaseActivity =
        Robolectric.buildActivity(PurchaseActivity::class.java).setup().get().also { idle(100) }

    /**
     * Returns the view of a bound row; `!!` fails the test if the RecyclerView has not laid out
     * that position.
     */
    private fun PurchaseActivity.row(position: Int) =
        findViewById<RecyclerView>(R.id.rvProducts).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun productsListedByIndexWithDiscountBadgeHiddenForZero() {
        val screen = openPurchase()
        assertEquals("Purchase VIP", screen.findViewById<Toolbar>(R.id.toolbar).title.toString())
        // Rows follow product index order: 1 month, 6 months, 1 year.
        val names = (0..2).map { screen.row(it).findViewById<TextView>(R.id.tvName).text.toString() }
        assertEquals(listOf("VIP 1 month", "VIP 6 months", "VIP 1 year"), names)
        assertEquals("$19.99", screen.row(1).findViewById<TextView>(R.id.tvValue).text.toString())
        // A zero discount hides the badge with INVISIBLE, which keeps its space, while row 1 shows
        // -30%.
        assertEquals(View.INVISIBLE, screen.row(0).findViewById<View>(R.id.tvOffer).visibility)
        val badge = screen.row(1).findViewById<TextView>(R.id.tvOffer)
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("-30%", badge.text.toString())
        assertEquals(badge.measuredWidth < badge.measuredHeight, true)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnRestore).visibility)
    }

    @Test
    fun tappingProductStartsBillingFlowWhenClientIsReady() {
        openPurchase().row(2).performClick()
        // Row 2 is the one-year product, so vip_1_year is the only billing flow launched.
        assertEquals(listOf("vip_1_year"), billing.launched)
    }

    @Test
    fun restoreWithNoPurchaseShowsNoPurchase() {
        val screen = openPurchase()
        screen.findViewById<View>(R.id.btnRestore).performClick()
        assertEquals("No purchase found", ShadowToast.getTextOfLatestToast())
        // A failed restore must leave the VIP preference false.
        assertFalse(AppPreferences(app).isVipUpdate)
    }

    @Test
    fun restoreCountsOnlyPurchasedItemsOfListedSkus() {
        // Neither owned item may count: other_app_sku is not a listed product, and the vip_1_year
        // entry has state 4, which the restore must not treat as purchased.
        BaseVpnActivity.billingClient = PlayStoreBilling(owned = listOf(purchase("other_app_sku"), purchase("vip_1_year", state = 4)))
        openPurchase().findViewById<View>(R.id.btnRestore).performClick()
        assertEquals("No purchase found", ShadowToast.getTextOfLatestToast())
        assertFalse(BaseVpnActivity.isPremium)

        // A listed purchase in the normal state restores VIP: isPremium and the preference both
        // become true, and the app restarts at SplashActivity.
        BaseVpnActivity.billingClient = PlayStoreBilling(owned = listOf(purchase("vip_1_year")))
        openPurchase().findViewById<View>(R.id.btnRestore).performClick()
        assertTrue(BaseVpnActivity.isPremium)
        assertTrue(AppPreferences(app).isVipUpdate)
        assertEquals(SplashActivity::class.java.name, nextStartedClass())
    }

    @Test
    fun loadErrorShownAndTapRetriesBillingKeepingAConnectedClient() {
        // The next Firestore load fails with this message, and the error layout must show it word
        // for word.
        com.google.firebase.firestore.StandIn.nextError = IllegalStateException("Service unavailable")
        val screen = openPurchase()
        assertEquals("Service unavailable", screen.findViewById<TextView>(R.id.tvErrorMessage).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layoutError).visibility)
        // Tapping the message retries. An existing client must be kept, not replaced, which is
        // checked by identity.
        val connected = billing
        screen.findViewById<View>(R.id.tvErrorMessage).performClick()
        assertSame(connected, BaseVpnActivity.billingClient)

        // With the client cleared, the same tap must create a new one.
        BaseVpnActivity.billingClient = null
        screen.findViewById<View>(R.id.tvErrorMessage).performClick()
        assertNotNull(BaseVpnActivity.billingClient)
    }

    @Test
    fun backOpensMainUnlessItIsRunning() {
        val screen = openPurchase()
        // MainActivity is not running, so Back starts it before the purchase screen finishes.
        screen.onBackPressed()
        assertEquals(MainActivity::class.java.name, nextStartedClass())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun purchaseHistoryOnMainSetsVipAcknowledgesAndShowsCrown() {
        // Purchase history read when main starts is enough for VIP. The acknowledgement uses the
        // purchase token, here token-vip_1_month.
        BaseVpnActivity.billingClient = PlayStoreBilling(history = listOf(record("vip_1_month")))
        val main = launchToMain()
        assertTrue(BaseVpnActivity.isPremium)
        assertTrue(AppPreferences(app).isVipUpdate)
        assertEquals(listOf("token-vip_1_month"), billing.acknowledged)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ivCrown).visibility)
    }

    @Test
    fun noPurchasesClearsVipAndLoadsAds() {
        // VIP starts as true, so the assertions show that an empty purchase check clears it and
        // fills the rectangle slot with an ad.
        AppPreferences(app).setVipUpdate(true)
        val main = launchToMain()
        assertFalse(BaseVpnActivity.isPremium)
        assertFalse(AppPreferences(app).isVipUpdate)
        assertEquals(View.GONE, main.findViewById<View>(R.id.ivCrown).visibility)
        assertTrue(main.findViewById<android.widget.FrameLayout>(R.id.adRectangle).getChildAt(0) is com.facebook.ads.AdView)
    }

    @Test
    fun completedPurchaseSetsVipAcknowledgesAndRestartsAtSplash() {
        val main = launchToMain()
        nextStarted()
        // Passes a successful billing result straight to main's purchase listener, as the billing
        // client would after a flow.
        main.onPurchasesUpdated(PlayStoreBilling.ok, mutableListOf(purchase("vip_1_month")))
        assertTrue(BaseVpnActivity.isPremium)
        assertTrue(AppPreferences(app).isVipUpdate)
        assertEquals(listOf("token-vip_1_month"), billing.acknowledged)
        assertEquals(SplashActivity::class.java.name, nextStartedClass())
        assertTrue(main.isFinishing)
    }

    @Test
    fun mainOffersPurchaseEveryThreeDaysUnlessVipOrAsked() {
        launchToMain()
        // The first main launch starts PurchaseActivity and records the current time, which must
        // be less than a minute old.
        assertEquals(PurchaseActivity::class.java.name, nextStartedClass())
        val preferences = AppPreferences(app)
        assertTrue(System.currentTimeMillis() - preferences.purchasesAppearTime < 60_000)

        // A second launch within the interval starts nothing.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(nextStarted())

        // 259_900_001 ms is more than the 259_200_000 ms in three days, so the interval has
        // passed. The VIP flag set next must still suppress the offer.
        preferences.setPurchasesAppearTime(System.currentTimeMillis() - 259_900_001L)
        preferences.setVipUpdate(true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(nextStarted())

        // The bundle_for_purchase extra forces the offer even though VIP is set.
        val asked = Intent(app, MainActivity::class.java).putExtra("bundle_for_purchase", true)
        Robolectric.buildActivity(MainActivity::class.java, asked).setup()
        assertEquals(PurchaseActivity::class.java.name, nextStartedClass())
    }
}
