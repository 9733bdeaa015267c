/*
 * Tests MainActivity's connect button end to end. Its text passes through Connecting…, Connected,
 * Disconnecting… and Connect. The country chosen in MainApplication.processTag is used for the
 * session and restored by polling. A client that is not signed in is signed in first. Each error
 * kind gives its own toast, and the country label and notification title follow the running
 * session.
 */
package com.lordanor.firevpn

import android.widget.Button
import android.widget.TextView
import app.ui.base.BaseVpnActivity
import com.anchorfree.sdk.StandIn
import com.anchorfree.sdk.n6
import com.anchorfree.vpnsdk.transporthydra.j_2
import com.lordanor.firevpn.application.MainApplication
import com.lordanor.firevpn.ui.activity.main.MainActivity
import com.vpnmaster.hotvpn.serveronline.R
import e.b.i.p.i_2
import e.b.i.p.p
import e.b.i.p.r
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class ConnectTest : AppTest() {
    private fun MainActivity.button() = findViewById<Button>(R.id.btnConnect)
    private fun MainActivity.server() = findViewById<TextView>(R.id.tvCountryName).text.toString()

    @Test
    fun tapConnectsWithChosenCountryPollsThenSecondTapDisconnects() {
        MainApplication.processTag = "de"
        val main = launchToMain()
        main.button().performClick()
        assertEquals("Connecting…", main.button().text.toString())
        idle()
        assertEquals("Connected", main.button().text.toString())
        assertTrue(BaseVpnActivity.isConnected())

        // Polling refreshes the server from the running session every 10 s while connected.
        MainApplication.processTag = ""
        // processTag was cleared just before, so the ten-second tick is what writes de back from
        // the session.
        idle(10_000)
        assertEquals("de", MainApplication.processTag)

        main.button().performClick()
        assertEquals("Disconnecting…", main.button().text.toString())
        idle()
        assertEquals("Connect", main.button().text.toString())
        assertFalse(BaseVpnActivity.isConnected() || BaseVpnActivity.isConnecting())
        // Clearing again and waiting one period shows that polling stops once disconnected, since
        // the tag stays empty.
        MainApplication.processTag = ""
        idle(10_000)
        assertEquals("", MainApplication.processTag)
    }

    @Test
    fun tapSignsInFirstWhenTheClientIsNotSignedIn() {
        val main = launchToMain()
        // Saving the config rebuilds the client, so the tap meets a client that is not signed in
        // and must sign in before it connects.
        app.saveServerConfig(null, null)
        main.button().performClick()
        idle()
        assertTrue(n6.c().b().a())
        assertEquals("Connected", main.button().text.toString())
    }

    @Test
    fun failedStartShowsItsErrorAndReturnsToIdle() {
        val main = launchToMain()
        // The next start fails with this error; the toast must appear and the button must return
        // to Connect and stay clickable.
        StandIn.nextError = i_2()
        main.button().performClick()
        idle()
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast())
        assertEquals("Connect", main.button().text.toString())
        assertTrue(main.button().isClickable)
    }

    @Test
    fun eachErrorKindShowsItsToast() {
        val main = launchToMain()
        val toasts = mapOf(
            i_2() to "Check your internet connection",
            p() to "VPN permission was cancelled",
            r() to "VPN permission was revoked",
            j_2(181) to "VPN connection lost",
            j_2(191) to "Traffic limit exceeded",
            j_2(500) to "VPN transport error",
        )
        // showError is called directly for each error, and each must replace the latest toast with
        // its own text, so codes 181, 191 and 500 give three different texts.
        for ((error, text) in toasts) {
            main.showError(error)
            assertEquals(text, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun serverShownFollowsChosenCountryAndRunningSession() {
        // With gb chosen before launch, both the label and the notification title read United
        // Kingdom.
        MainApplication.processTag = "gb"
        val main = launchToMain()
        assertEquals("United Kingdom", main.server())
        assertEquals("United Kingdom", n6.notificationConfig!!.title)
        main.button().performClick()
        idle()

        // A new main screen shows the running session's country, whatever the stored one says.
        MainApplication.processTag = ""
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertEquals("United Kingdom", again.server())

        again.button().performClick()
        idle()
        MainApplication.processTag = ""
        // After disconnecting, an empty processTag makes a new screen and the notification show
        // Fastest server.
        val idleMain = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertEquals("Fastest server", idleMain.server())
        assertEquals("Fastest server", n6.notificationConfig!!.title)
    }
}
