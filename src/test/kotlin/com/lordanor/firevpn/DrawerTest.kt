/*
 * Tests MainActivity's navigation drawer and the info screens it opens. The menu icon opens the
 * drawer and back closes it without finishing the activity. Each entry starts its screen and
 * closes the drawer. Share and the social link send the expected intents. Rate us opens the store
 * and its entries are hidden afterwards. About, Contact us and Privacy show their title and text,
 * and their toolbar arrow closes them.
 */
package com.lordanor.firevpn

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.view.GravityCompat
import com.lordanor.firevpn.ui.activity.about.AboutActivity
import com.lordanor.firevpn.ui.activity.contact.ContactUsActivity
import com.lordanor.firevpn.ui.activity.country.ChooseCountryActivity
import com.lordanor.firevpn.ui.activity.language.LanguagesActivity
import com.lordanor.firevpn.ui.activity.main.MainActivity
import com.lordanor.firevpn.ui.activity.privacy.PrivacyActivity
import com.lordanor.firevpn.ui.activity.purchase.PurchaseActivity
import com.vpnmaster.hotvpn.serveronline.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DrawerTest : AppTest() {
    /**
     * Share text must contain this store address.
     */
    private val store = "https://play.google.com/store/apps/details?id=com.vpnmaster.hotvpn.serveronline"

    /**
     * nextStarted drops the first-run purchase offer, so later nextStarted calls see only what the
     * test clicked.
     */
    private fun main(): MainActivity = launchToMain().also { nextStarted() }

    private fun MainActivity.drawerOpen() =
        findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)

    /** Lets the drawer's slide run to its end: the host draws no frames, so the test draws them. */
    private fun MainActivity.settle() = repeat(40) {
        // A 1×1 bitmap is enough to make draw advance the drawer's slide. Forty rounds of 20 ms
        // give 800 ms of looper time.
        window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        idle(20)
    }

    private fun MainActivity.openDrawer() {
        findViewById<View>(R.id.ivMenu).performClick()
        settle()
    }

    @Test
    fun menuIconOpensDrawerAndBackClosesIt() {
        val main = main()
        main.openDrawer()
        assertTrue(main.drawerOpen())
        // Back with the drawer open must close it and must not finish the activity.
        main.onBackPressed()
        main.settle()
        assertFalse(main.drawerOpen())
        assertFalse(main.isFinishing)
        assertEquals("1.1.5", main.findViewById<TextView>(R.id.tvAppVersion).text.toString())
    }

    @Test
    fun entriesOpenTheirScreensAndCloseTheDrawer() {
        val main = main()
        val screens = mapOf(
            R.id.tvBuyVip to PurchaseActivity::class, R.id.ivBuyVip to PurchaseActivity::class,
            R.id.btnBuyVip to PurchaseActivity::class, R.id.tvAbout to AboutActivity::class,
            R.id.ivContactUs to ContactUsActivity::class, R.id.tvPrivacy to PrivacyActivity::class,
            R.id.tvLanguages to LanguagesActivity::class,
        )
        // Each entry is tapped on a freshly opened drawer, and it must both start its screen and
        // close the drawer.
        for ((entry, screen) in screens) {
            main.openDrawer()
            main.findViewById<View>(entry).performClick()
            assertEquals(screen.java.name, nextStartedClass())
            main.settle()
            assertFalse(main.drawerOpen())
        }

        // Share sends an ACTION_SEND intent whose text holds the store address.
        main.findViewById<View>(R.id.tvShare).performClick()
        val share = nextStarted()!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(store))

        main.findViewById<View>(R.id.ivFacebook).performClick()
        assertEquals("https://www.facebook.com/examplepage", nextStarted()!!.dataString)

        // The action bar item opens the same country picker as the main screen's background area.
        shadowOf(main).clickMenuItem(R.id.action_countries)
        assertEquals(ChooseCountryActivity::class.java.name, nextStartedClass())
    }

    @Test
    fun rateUsOpensStoreThenRateEntriesHide() {
        // Built without launchToMain, so nothing from the splash is queued ahead of the store
        // intent.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.findViewById<View>(R.id.tvRateUsDesc).performClick()
        assertEquals("market://details?id=com.vpnmaster.hotvpn.serveronline", nextStarted()!!.dataString)
        // Stopping and starting again after the store opened is what must hide all three rate
        // entries.
        controller.pause().stop().start()
        for (id in listOf(R.id.tvRateUs, R.id.tvRateUsDesc, R.id.ivRateUs)) {
            assertEquals(View.GONE, main.findViewById<View>(id).visibility)
        }
    }

    @Test
    fun infoScreensShowTheirTitleAndTextAndBackArrowCloses() {
        val texts = mapOf(
            AboutActivity::class.java to Triple("About us", R.id.tvAbout, "HOT VPN - Free VPN Proxy"),
            ContactUsActivity::class.java to Triple("Contact us", R.id.tvContactUs, "Contact Us"),
            PrivacyActivity::class.java to Triple("Privacy Policy", R.id.tvPrivacy, "We keep no logs"),
        )
        for ((screen, text) in texts) {
            val activity: Activity = Robolectric.buildActivity(screen).setup().get()
            assertTrue(activity.findViewById<TextView>(text.second).text.toString().contains(text.third))
            // ContactUsActivity has toolbarContactUs instead of toolbar, so as? gives null there
            // and the lookup falls back to that id.
            val toolbar = activity.findViewById<View>(R.id.toolbar) as? Toolbar
                ?: activity.findViewById(R.id.toolbarContactUs)
            assertEquals(text.first, toolbar.title.toString())
            (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
            // The toolbar's only ImageButton is its navigation arrow, and clicking it must finish
            // the screen.
            assertTrue(activity.isFinishing)
        }
    }
}
