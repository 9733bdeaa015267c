package com.lordanor.firevpn

import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import app.ui.base.BaseVpnActivity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.lordanor.firevpn.application.MainApplication
import com.lordanor.firevpn.ui.activity.main.MainActivity
import com.lordanor.firevpn.ui.activity.purchase.PurchaseActivity
import com.lordanor.firevpn.ui.activity.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import playstore.PlayStoreBilling
import java.io.File
import java.time.Duration
import java.util.Locale

/**
 * Runs each test on a fresh device: stand-ins seeded from stubs/seed.json, app flags cleared, and a
 * connected Play billing client with no purchases, as a device with Play gives.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: MainApplication get() = RuntimeEnvironment.getApplication() as MainApplication

    @Before
    fun freshDevice() {
        com.anchorfree.sdk.StandIn.reset()
        com.google.firebase.firestore.StandIn.clear()
        com.google.firebase.firestore.StandIn.nextError = null
        com.facebook.ads.StandIn.failLoads = false
        com.facebook.ads.StandIn.interstitialsShown = 0
        com.startapp.sdk.StandIn.failLoads = false
        com.startapp.sdk.StandIn.adsShown = 0
        BaseVpnActivity.isPremium = false
        BaseVpnActivity.billingClient = PlayStoreBilling()
        BaseVpnActivity.setConnected(false)
        BaseVpnActivity.setConnecting(false)
        MainApplication.processTag = ""
        for (screen in listOf(MainActivity::class.java, PurchaseActivity::class.java)) {
            screen.getDeclaredField("running").apply { isAccessible = true }.setBoolean(null, false)
        }
        Locale.setDefault(Locale.US)
        seed()
    }

    /** Runs what is due on the main looper, and what falls due within [millis]. */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The next activity the app started, from any context. */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** The class name of the next activity the app started. */
    fun nextStartedClass(): String? = nextStarted()?.component?.className

    /** Signs the current VPN client in, as the app's anonymous sign-in does. */
    fun signIn() {
        com.anchorfree.sdk.n6.c().b().f(com.anchorfree.partner.api.d.a.a(), object : e.b.i.m.b<com.anchorfree.partner.api.i.f_2> {
            override fun b(value: com.anchorfree.partner.api.i.f_2) {}
            override fun a(e: e.b.i.p.o) = throw e
        })
        idle()
    }

    /** The ads in one of the main screen's ad boxes. */
    fun MainActivity.ads(id: Int) = findViewById<FrameLayout>(id).let { box -> (0 until box.childCount).map { box.getChildAt(it) } }

    /** Launches the app as the launcher does and follows the splash into the main screen. */
    fun launchToMain(): MainActivity {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        Robolectric.buildActivity(SplashActivity::class.java, launcher).setup()
        idle(1000)
        val next = nextStarted()!!
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get().also { idle() }
    }

    companion object {
        /** The harness's billing client. */
        val billing: PlayStoreBilling get() = BaseVpnActivity.billingClient as PlayStoreBilling

        /** A purchase as Play's JSON gives it (state 0 purchased, 4 pending). */
        fun purchase(sku: String, state: Int = 0) = Purchase(
            """{"productId":"$sku","purchaseToken":"token-$sku","purchaseState":$state,"acknowledged":false}""", "signature"
        )

        fun record(sku: String) = PurchaseHistoryRecord("""{"productId":"$sku","purchaseToken":"token-$sku"}""", "signature")

        /** The stand-in servers' data: stubs/seed.json. */
        fun seed() {
            val json = org.json.JSONObject(File("stubs/seed.json").readText())
            val countries = json.getJSONArray("countries")
            for (i in 0 until countries.length()) com.anchorfree.sdk.StandIn.countries.add(countries.getString(i))
            val purchases = json.getJSONArray("purchases")
            for (i in 0 until purchases.length()) {
                val item = purchases.getJSONObject(i)
                com.google.firebase.firestore.StandIn.add("purchases", item.keys().asSequence().associateWith { item.get(it) })
            }
        }
    }
}
