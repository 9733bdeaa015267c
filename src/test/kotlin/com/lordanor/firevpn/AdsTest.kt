/*
 * Robolectric tests of ads on the main and country screens. Banner and rectangle come from
 * com.facebook.ads, and from StartApp once failLoads is set. Interstitials appear on a return to
 * the foreground only after five minutes, and not while PurchaseActivity runs. Premium users get
 * no ads. AppTest resets the failure flags and shown counters before each test, so every count
 * starts at zero.
 */
package com.lordanor.firevpn

import android.view.View
import android.widget.FrameLayout
import app.ui.base.BaseVpnActivity
import com.facebook.ads.AdView
import com.lordanor.firevpn.ui.activity.country.ChooseCountryActivity
import com.lordanor.firevpn.ui.activity.main.MainActivity
import com.lordanor.firevpn.ui.activity.purchase.PurchaseActivity
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.ads.banner.Mrec
import com.vpnmaster.hotvpn.serveronline.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import playstore.PlayStoreBilling

// MainActivity's clock is the test's, so that its 5-minute interstitial rule can be played.
@Config(instrumentedPackages = ["com.lordanor.firevpn.ui.activity.main"])
class AdsTest : AppTest() {
    /**
     * setup runs create through resume; the idle after it lets posted ad loads finish before the
     * ad boxes are read.
     */
    private fun mainWithHistory(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    @Test
    fun bannerAndRectangleLoadForNonVipAndFallBackWhenFacebookFails() {
        val main = mainWithHistory().get()
        assertTrue(main.ads(R.id.adContainer).single() is AdView)
        assertTrue(main.ads(R.id.adRectangle).single() is AdView)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.adContainer).visibility)

        // This is set after the first screen is built, so only the second MainActivity and the
        // picker see failing loads. The fallback is expected as the box's last child, or at index
        // 1 in the picker.
        com.facebook.ads.StandIn.failLoads = true
        val fallback = mainWithHistory().get()
        assertTrue(fallback.ads(R.id.adContainer).last() is Banner)
        assertTrue(fallback.ads(R.id.adRectangle).last() is Mrec)
        val picker = Robolectric.buildActivity(ChooseCountryActivity::class.java).setup().get()
        idle()
        assertTrue(picker.findViewById<FrameLayout>(R.id.adMobViewContainer).getChildAt(1) is Banner)
    }

    @Test
    fun interstitialShowsAtMostEveryFiveMinutesAndNotOverPurchase() {
        val controller = mainWithHistory()
        // A return to the foreground straight after launch shows nothing, since five minutes have
        // not yet passed.
        controller.pause().stop().start().resume()
        assertEquals(0, com.facebook.ads.StandIn.interstitialsShown)

        // Five minutes of looper time make the next resume eligible, which shows the first
        // interstitial.
        idle(5 * 60 * 1000)
        controller.pause().stop().start().resume()
        assertEquals(1, com.facebook.ads.StandIn.interstitialsShown)

        // With PurchaseActivity running, a resume another five minutes later must still leave the
        // count at 1; destroy ends it after the check.
        val purchase = Robolectric.buildActivity(PurchaseActivity::class.java).setup()
        idle(5 * 60 * 1000)
        controller.pause().stop().start().resume()
        idle()
        assertEquals(1, com.facebook.ads.StandIn.interstitialsShown)
        purchase.destroy()
    }

    @Test
    fun failedInterstitialFallsBackToStartApp() {
        // With loads failing, the interstitial due after five minutes must come from StartApp,
        // counted by adsShown.
        com.facebook.ads.StandIn.failLoads = true
        val controller = mainWithHistory()
        idle(5 * 60 * 1000)
        controller.pause().stop().start().resume()
        idle()
        assertEquals(1, com.startapp.sdk.StandIn.adsShown)
    }

    @Test
    fun vipGetsNoAds() {
        // Premium is set in three places: isPremium, the stored VIP flag and a billing history
        // holding vip_1_month.
        BaseVpnActivity.isPremium = true
        com.lordanor.firevpn.application.AppPreferences(app).setVipUpdate(true)
        BaseVpnActivity.billingClient = PlayStoreBilling(history = listOf(record("vip_1_month")))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(5 * 60 * 1000)
        controller.pause().stop().start().resume()
        val main = controller.get()
        // The banner box is hidden and empty, and neither SDK showed an interstitial, even after
        // five minutes and a resume.
        assertEquals(View.GONE, main.findViewById<View>(R.id.adContainer).visibility)
        assertTrue(main.ads(R.id.adContainer).isEmpty())
        assertEquals(0, com.facebook.ads.StandIn.interstitialsShown + com.startapp.sdk.StandIn.adsShown)
    }
}
