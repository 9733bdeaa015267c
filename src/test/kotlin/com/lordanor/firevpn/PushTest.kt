/*
 * Tests push handling from start to finish. Incoming notifications go through a filter and a
 * styling extender before they are shown, and opened notifications route to a screen by their
 * "type" field. In-app message clicks route by a string id, and outcome reports go to the
 * measure_sources endpoint. Pushes are driven through StandIn.receive and StandIn.open with an
 * OSNotification whose additional data is the given JSON string, or none. `receive` also asserts
 * that the job completed, so every push must be finished, whether it is shown or dropped.
 */
package com.lordanor.firevpn

import android.app.NotificationManager
import android.content.Intent
import app.locale.LocaleHelper
import com.lordanor.firevpn.application.AppPreferences
import com.lordanor.firevpn.ui.activity.purchase.PurchaseActivity
import com.lordanor.firevpn.ui.activity.splash.SplashActivity
import com.onesignal.OSNotification
import com.onesignal.StandIn
import com.onesignal.j2
import com.onesignal.l2
import com.onesignal.u3.a.j_2
import com.vpnmaster.hotvpn.serveronline.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Locale

class PushTest : AppTest() {
    private val market = "market://details?id=com.vpnmaster.hotvpn.serveronline"

    /**
     * Null data gives a notification with no additional-data JSON.
     */
    private fun notification(data: String?) = OSNotification("Title", "Body", data?.let { JSONObject(it) })

    private fun receive(data: String?) = StandIn.receive(app, notification(data)).also { assertTrue(it.completed) }

    @Test
    fun receivedPushIsShownStyledByTheExtender() {
        // Version 20 passes the filter. The extender applies the primary color and the default
        // small icon, and exactly one notification is posted.
        val shown = receive("""{"title":"Offer","message":"Half price","version":20}""").shown!!
        assertEquals(app.getColor(R.color.colorPrimary), shown.color)
        assertEquals(R.drawable.ic_stat_onesignal_default, shown.smallIcon.resId)
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager::class.java)).size())
    }

    @Test
    fun filterDropsOldVersionsAndVipOffersAndReadsTheAppLanguagesKeys() {
        // Version 19 is dropped while 20 passes. A push with no data, or with no version, is kept.
        assertNull(receive("""{"title":"t","message":"m","version":19}""").shown)
        assertNotNull(receive(null).shown)
        // A type 2 offer is shown until isVipUpdate is set, and is dropped after that.
        assertNotNull(receive("""{"title":"t","message":"m","type":2}""").shown)
        AppPreferences(app).setVipUpdate(true)
        assertNull(receive("""{"title":"t","message":"m","type":2}""").shown)

        // With Arabic as the app language, title_ar and message_ar are read. A push with only the
        // plain keys is still shown, but one with no text and version 19 is not.
        LocaleHelper.setLocale(app, Locale("ar"))
        assertNotNull(receive("""{"title_ar":"عرض","message_ar":"نصف السعر"}""").shown)
        assertNotNull(receive("""{"title":"t","message":"m"}""").shown)
        assertNull(receive("""{"version":19}""").shown)
    }

    @Test
    fun openedPushIsRoutedByType() {
        val splash = SplashActivity::class.java.name
        // Maps each data string to the expected screen. Type 2 opens the purchase screen whether
        // it is a number or a string. Type 7, a non-numeric type, type 4 without a url, and
        // missing data all fall back to splash.
        val routes = mapOf(
            """{"type":1}""" to splash, """{"type":"2"}""" to PurchaseActivity::class.java.name,
            """{"type":7}""" to splash, """{"type":"soon"}""" to splash, """{"type":4}""" to splash, null to splash,
        )
        for ((data, screen) in routes) {
            StandIn.open(notification(data))
            val intent = nextStarted()!!
            assertEquals(data, screen, intent.component?.className)
            // Opened pushes start the activity from outside any activity, so NEW_TASK must be set.
            assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        }
        // Type 3 opens the store page; type 4 with a url opens that link.
        StandIn.open(notification("""{"type":3}"""))
        assertEquals(market, nextStarted()!!.dataString)
        StandIn.open(notification("""{"type":4,"url":"https://example.com/news"}"""))
        assertEquals("https://example.com/news", nextStarted()!!.dataString)
    }

    @Test
    fun inAppClicksOpenTheStoreOrThePurchaseScreenUnlessItIsOpen() {
        // For in-app click ids, 3 opens the store, 2 opens the purchase screen and 1 starts
        // nothing.
        StandIn.click("3")
        assertEquals(market, nextStarted()!!.dataString)
        StandIn.click("2")
        assertEquals(PurchaseActivity::class.java.name, nextStartedClass())
        StandIn.click("1")
        assertNull(nextStarted())

        // While PurchaseActivity is running, click 2 must not start another copy.
        Robolectric.buildActivity(PurchaseActivity::class.java).setup()
        nextStarted()
        StandIn.click("2")
        assertNull(nextStarted())
    }

    @Test
    fun outcomeGoesToMeasureSourcesUnchanged() {
        val client = j2()
        val payload = JSONObject("""{"id":"outcome-1","weight":2}""")
        val handler = object : l2 {}
        // Exactly one request must reach outcomes/measure_sources, carrying the caller's payload
        // and handler by identity.
        j_2(client).a(payload, handler)
        val request = client.requests.single()
        assertEquals("outcomes/measure_sources", request.path)
        assertSame(payload, request.json)
        assertSame(handler, request.handler)
    }
}
