/*
 * Tests ChooseCountryActivity. It checks the route from the main screen and the rows: an empty
 * first entry, then free and premium countries from stubs/seed.json. It also checks the code
 * returned to MainActivity, which then connects, and that premium rows open PurchaseActivity for
 * non-VIP users. Finally it checks that picks are refused while connecting and that Try again
 * recovers from a failed sign-in or list load.
 */
package com.lordanor.firevpn

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseVpnActivity
import com.anchorfree.sdk.StandIn
import com.lordanor.firevpn.application.MainApplication
import com.lordanor.firevpn.ui.activity.country.ChooseCountryActivity
import com.lordanor.firevpn.ui.activity.purchase.PurchaseActivity
import com.vpnmaster.hotvpn.serveronline.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CountryTest : AppTest() {
    /**
     * 100 ms of looper time let the list load posted during setup complete.
     */
    private fun openPicker(intent: Intent? = null): ChooseCountryActivity =
        Robolectric.buildActivity(ChooseCountryActivity::class.java, intent).setup().get().also { idle(100) }

    private fun ChooseCountryActivity.clickRow(position: Int): Boolean {
        // Scrolling first makes RecyclerView bind the row, since findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        val list = findViewById<RecyclerView>(R.id.rvCountries).apply { scrollToPosition(position) }
        idle(100)
        return list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun pickingFreeCountryReturnsItsCodeAndMainConnectsThere() {
        val main = launchToMain()
        // Drops the first-run purchase offer, so the next started activity is the picker.
        nextStarted() // the first-run purchase offer
        main.findViewById<View>(R.id.viewBg).performClick()
        val request = nextStarted()!!
        assertEquals(ChooseCountryActivity::class.java.name, request.component!!.className)

        val picker = openPicker(request)
        assertEquals("Choose country", picker.findViewById<Toolbar>(R.id.toolbarCountry).title.toString())
        // Row 1 is the first country after the empty entry: de in the seeded order.
        picker.clickRow(1)
        val result = shadowOf(picker).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals("de", result.getStringExtra("code"))
        assertTrue(picker.isFinishing)

        // Handing the result back makes MainActivity show Germany and then connect there.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result)
        assertEquals("Germany", main.findViewById<TextView>(R.id.tvCountryName).text.toString())
        idle()
        assertEquals("Connected", main.findViewById<Button>(R.id.btnConnect).text.toString())
    }

    @Test
    fun listSkipsEntryZeroThenFiveFreeAndTheRestPremium() {
        signIn()
        val rows = openPicker().getCountries()
        assertNull(rows[0].country)
        // Eight countries in seed order. The premium flags put jp, sg and au (rows 6 to 8) behind
        // purchase, leaving the first five countries free. With no country stored, row 0 is the
        // selected one.
        assertEquals(listOf("de", "gb", "nl", "fr", "ca", "jp", "sg", "au"), rows.drop(1).map { it.country!!.a() })
        assertEquals(listOf(false, false, false, false, false, false, true, true, true), rows.map { it.premium })
        assertEquals(listOf(true) + List(8) { false }, rows.map { it.selected })
    }

    @Test
    fun premiumRowOpensPurchaseWithoutVipAndReturnsItWithVip() {
        signIn()
        val picker = openPicker()
        picker.clickRow(6)
        assertEquals(PurchaseActivity::class.java.name, nextStartedClass())
        assertFalse(picker.isFinishing)

        // Once isPremium is set, the same row returns jp and also stores it in processTag.
        BaseVpnActivity.isPremium = true
        picker.clickRow(6)
        assertEquals("jp", shadowOf(picker).resultIntent.getStringExtra("code"))
        assertEquals("jp", MainApplication.processTag)

        val again = openPicker()
        // Row 0 returns an empty code, and a fresh picker then marks row 0 as selected.
        again.clickRow(0)
        assertEquals("", shadowOf(again).resultIntent.getStringExtra("code"))
        assertTrue(openPicker().getCountries()[0].selected!!)
    }

    @Test
    fun pickerAndItsResultAreRefusedWhileConnecting() {
        val main = launchToMain()
        nextStarted()
        main.findViewById<View>(R.id.viewBg).performClick()
        val request = nextStarted()!!
        // While connecting, a second tap starts nothing and the earlier request's result leaves
        // processTag empty.
        BaseVpnActivity.setConnecting(true)
        main.findViewById<View>(R.id.viewBg).performClick()
        assertNull(nextStarted())

        shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("code", "de"))
        assertEquals("", MainApplication.processTag)
    }

    @Test
    fun failedSignInOrListShowsErrorAndTryAgainLoadsIt() {
        repeat(2) { // first the anonymous sign-in fails, then (signed in by that retry) the list
            StandIn.nextError = e.b.i.p.i_2()
            val picker = openPicker()
            assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.layoutError).visibility)

            // Try again reloads with no error queued. It must hide the error layout and show 9
            // rows: the empty entry plus eight countries.
            picker.findViewById<View>(R.id.tvTryAgain).performClick()
            idle(100)
            assertEquals(View.GONE, picker.findViewById<View>(R.id.layoutError).visibility)
            assertEquals(9, picker.findViewById<RecyclerView>(R.id.rvCountries).adapter!!.itemCount)
        }
    }
}
