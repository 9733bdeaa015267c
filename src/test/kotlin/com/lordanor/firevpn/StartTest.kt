/*
 * Smoke test: launching from the launcher through splash reaches main, with the Connect button
 * idle.
 */
package com.lordanor.firevpn

import android.widget.Button
import com.vpnmaster.hotvpn.serveronline.R
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun splashOpensMainScreenWithIdleConnectButton() {
        val main = launchToMain()
        assertEquals("Connect", main.findViewById<Button>(R.id.btnConnect).text.toString())
    }
}
