/*
 * Checks what MainApplication sets up at start: VPN client host and carrier, transport order,
 * notification channel and title, crash reporting on and the StartApp splash off. It then checks
 * that saveServerConfig stores or removes the host and carrier keys and rebuilds the client.
 */
package com.lordanor.firevpn

import android.app.NotificationManager
import com.anchorfree.sdk.n6
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.onesignal.i2
import com.startapp.sdk.adsbase.StartAppAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ApplicationTest : AppTest() {
    @Test
    fun startUpSetsUpVpnClientChannelReportsAdsAndPushes() {
        assertEquals("https://vpn-api.example", app.vpnClient!!.clientInfo.host)
        assertEquals("YOUR_CARRIER_ID", app.vpnClient!!.clientInfo.carrierId)
        // Transports are compared by name, in this order.
        assertEquals(listOf("hydra", "openvpn_tcp", "openvpn_udp"), n6.transports.map { it.name })
        assertEquals("HOT VPN", n6.notificationConfig!!.title)
        assertEquals("vpn", n6.notificationConfig!!.channelId)
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("vpn"))
        assertTrue(FirebaseCrashlytics.getInstance().collectionEnabled)
        assertFalse(StartAppAd.splashEnabled)
        assertNotNull(i2.V()?.a())
    }

    @Test
    fun saveServerConfigStoresOrClearsHostAndCarrierAndRebuildsClient() {
        app.saveServerConfig("https://backend.example", "carrier-1")
        assertEquals("https://backend.example", app.appPreferences.getString("hotvpn.STORED_HOST_KEY", null))
        assertEquals("carrier-1", app.vpnClient!!.clientInfo.carrierId)
        // After a save, the rebuilt client is the one the SDK returns.
        assertEquals(app.vpnClient, n6.c())

        // An empty host and a null carrier remove both keys, and the client falls back to the
        // default host.
        app.saveServerConfig("", null)
        assertFalse(app.appPreferences.contains("hotvpn.STORED_HOST_KEY"))
        assertFalse(app.appPreferences.contains("hotvpn.CARRIER_ID_KEY"))
        assertEquals("https://vpn-api.example", app.vpnClient!!.clientInfo.host)
    }
}
