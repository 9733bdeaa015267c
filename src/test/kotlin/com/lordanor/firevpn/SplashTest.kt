/*
 * Checks the splash screen's sign-in path. Without a session it signs in anonymously, builds the
 * VPN client for the backend host, then opens MainActivity and finishes, whether sign-in succeeds
 * or fails. A user who is already signed in goes to main only after a one-second delay.
 */
package com.lordanor.firevpn

import android.content.Intent
import com.anchorfree.sdk.n6
import com.lordanor.firevpn.ui.activity.main.MainActivity
import com.lordanor.firevpn.ui.activity.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SplashTest : AppTest() {
    private fun launchSplash() = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()

    @Test
    fun signsInAnonymouslyThenOpensMain() {
        val splash = launchSplash()
        idle()
        assertTrue(n6.c().b().a())
        assertEquals("https://backend.example", app.vpnClient!!.clientInfo.host)
        assertEquals(MainActivity::class.java.name, nextStartedClass())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun signedInOpensMainAfterOneSecond() {
        signIn()
        launchSplash()
        // Nothing has started at 900 ms; the extra 100 ms reaches the one-second delay.
        idle(900)
        assertNull(nextStarted())
        idle(100)
        assertEquals(MainActivity::class.java.name, nextStartedClass())
    }

    @Test
    fun failedSignInStillOpensMain() {
        // The next SDK call fails, and splash must still reach main.
        com.anchorfree.sdk.StandIn.nextError = e.b.i.p.i_2()
        launchSplash()
        idle()
        assertEquals(MainActivity::class.java.name, nextStartedClass())
    }
}
