/*
 * Checks the app's helper functions under Robolectric: country and language lookup, opening the
 * store, intent flags, reading the layout annotation, preference persistence and the VPN state
 * callback. Each test sets up shadowed platform state (TelephonyManager, PackageManager, the
 * activities the application starts), calls one helper and asserts on what it returns or starts.
 * The `app`, `nextStarted` and `launchToMain` members come from the AppTest base.
 */
package com.lordanor.firevpn

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.telephony.TelephonyManager
import app.locale.LocaleHelper
import com.anchorfree.vpnsdk.vpnservice.r2
import com.lordanor.firevpn.application.AppPreferences
import com.lordanor.firevpn.application.util.addClearFlags
import com.lordanor.firevpn.application.util.getCountryRegionFromPhone
import com.lordanor.firevpn.application.util.getLayoutRes
import com.lordanor.firevpn.application.util.getSystemLanguage
import com.lordanor.firevpn.application.util.openStore
import com.lordanor.firevpn.ui.activity.about.AboutActivity
import com.lordanor.firevpn.ui.activity.main.MainActivity
import com.lordanor.firevpn.ui.activity.main.VpnStateCallback
import com.vpnmaster.hotvpn.serveronline.R
import e.b.i.m.b
import e.b.i.p.o
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

class HelpersTest : AppTest() {
    @Test
    fun countryRegionComesFromNetworkThenSimThenLocaleInUpperCase() {
        // The shadow lets the test set both ISO codes. The helper must prefer the network code,
        // then the SIM code, then the locale, and return the result in upper case.
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        telephony.setNetworkCountryIso("us")
        telephony.setSimCountryIso("de")
        assertEquals("US", app.getCountryRegionFromPhone())
        // An empty network code counts as absent, so the SIM's "de" is used and upper-cased to DE.
        telephony.setNetworkCountryIso("")
        assertEquals("DE", app.getCountryRegionFromPhone())
        telephony.setSimCountryIso("")
        // With both ISO codes empty, the region comes from the resource qualifier fr-rFR, which
        // gives FR.
        RuntimeEnvironment.setQualifiers("fr-rFR")
        assertEquals("FR", app.getCountryRegionFromPhone())
    }

    @Test
    fun systemLanguageIgnoresTheAppsLanguage() {
        // The app locale becomes Arabic, but getSystemLanguage still returns Robolectric's default
        // "en". So it must not read the app's own configuration.
        LocaleHelper.setLocale(app, Locale("ar"))
        assertEquals("en", getSystemLanguage())
    }

    @Test
    fun openStoreFallsBackToTheWebStore() {
        // setup() drives the activity to resumed, so openStore runs on a live activity.
        val screen = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        screen.openStore()
        // By default Robolectric does not check whether anything resolves an intent, so the
        // market: intent is recorded as started.
        assertEquals("market://details?id=com.vpnmaster.hotvpn.serveronline", nextStarted()!!.dataString)

        val web = "https://play.google.com/store/apps/details?id=com.vpnmaster.hotvpn.serveronline"
        // checkActivities(true) makes startActivity throw for intents that nothing resolves. The
        // market: intent now fails, and openStore must fall back to the web URL, which the browser
        // entry below resolves.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse(web)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } },
        )
        screen.openStore()
        assertEquals(web, nextStarted()!!.dataString)
    }

    @Test
    fun addClearFlagsStartsANewTaskAndClearsTop() {
        val flags = Intent().addClearFlags().flags
        // The result must be exactly these two flags; any extra flag changes the int and fails the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, flags)
    }

    @Test
    fun layoutResReadsTheAnnotationOrThrows() {
        // Without setup() the activity is never created, so getLayoutRes reads only the class
        // annotation. AboutActivity declares no menu, which reads back as 0.
        val about = Robolectric.buildActivity(AboutActivity::class.java).get().getLayoutRes()
        assertEquals(R.layout.activity_about to 0, about.layout to about.menu)
        assertEquals(R.menu.menu_main, Robolectric.buildActivity(MainActivity::class.java).get().getLayoutRes().menu)
        // A plain Activity has no annotation, so the helper must throw IllegalStateException
        // instead of returning a default.
        assertThrows(IllegalStateException::class.java) { Robolectric.buildActivity(Activity::class.java).get().getLayoutRes() }
    }

    @Test
    fun appPreferencesPersistInTheirOwnFile() {
        AppPreferences(app).apply {
            setRateBefore(true)
            setPurchasesAppearTime(42)
        }
        // A fresh instance reads back what the first one wrote, so the values live in storage and
        // not in the object. isVipUpdate was never set, so it stays false.
        val again = AppPreferences(app)
        assertTrue(again.isRateBefore)
        assertEquals(42, again.purchasesAppearTime)
        assertFalse(again.isVipUpdate)
        // The key is missing from app.appPreferences, which shows that AppPreferences writes to a
        // separate file.
        assertFalse(app.appPreferences.contains("pref_is_rate_before"))
    }

    @Test
    fun vpnStateCallbackIsTrueOnlyWhenConnectedAndPassesErrors() {
        val seen = mutableListOf<Any>()
        val callback = VpnStateCallback(object : b<Boolean> {
            override fun b(value: Boolean) { seen.add(value) }
            override fun a(e: o) { seen.add(e) }
        })
        val error = o("lost")
        // Every r2 value is passed to callback.b in declaration order. The expected list maps each
        // one to true only for CONNECTED, then appends the error.
        r2.values().forEach(callback::b)
        callback.a(error)
        assertEquals(r2.values().map { it == r2.CONNECTED } + error, seen)
        // assertEquals alone would accept an equal copy; assertSame proves the very same error
        // object is forwarded.
        assertSame(error, seen.last())
    }
}
