/*
 * Tests language switching end to end. Picking a row in LanguagesActivity saves the language code,
 * finishes the list and restarts at SplashActivity; activities built after that use the chosen
 * locale and layout direction. Lower-level tests check three more things. The saved locale wins
 * over a default passed to LocaleHelper, LocaleContextWrapper forces the saved locale onto a
 * context, and the resume check tells a LocaleListener once and recreates the activity after a
 * change. LocaleHelper.setLocale saves to app preferences, so later steps in a test see earlier
 * choices.
 */
package com.lordanor.firevpn

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.locale.LocaleContextWrapper
import app.locale.LocaleHelper
import app.locale.LocaleListener
import com.lordanor.firevpn.ui.activity.about.AboutActivity
import com.lordanor.firevpn.ui.activity.contact.ContactUsActivity
import com.lordanor.firevpn.ui.activity.language.LanguagesActivity
import com.lordanor.firevpn.ui.activity.splash.SplashActivity
import com.vpnmaster.hotvpn.serveronline.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Locale

class LanguageTest : AppTest() {
    /**
     * A bare activity that counts onLocaleChanged calls, so the test can see how often the helper
     * reports a change.
     */
    class Probe : Activity(), LocaleListener {
        var changes = 0
        override fun onLocaleChanged() {
            changes++
        }
        override fun onLocaleReset() {}
    }

    /**
     * Opens the language list and checks its title, its two rows and the currently checked row,
     * which is `checked`. It then clicks `position` and expects a restart at SplashActivity with
     * the list finishing. For example, choose(1, checked = 0) switches from English to Arabic.
     */
    private fun choose(position: Int, checked: Int) {
        val screen = Robolectric.buildActivity(LanguagesActivity::class.java).setup().get()
        assertEquals("Languages", screen.findViewById<Toolbar>(R.id.toolbar).title.toString())
        val list = screen.findViewById<ListView>(R.id.lvLanguages)
        assertEquals(listOf("English", "العربية"), (0 until list.count).map { list.adapter.getItem(it) })
        assertEquals(checked, list.checkedItemPosition)
        shadowOf(list).performItemClick(position)
        assertEquals(SplashActivity::class.java.name, nextStartedClass())
        assertTrue(screen.isFinishing)
    }

    /**
     * Builds the contact screen fresh each time, so its text is resolved in whatever locale is
     * current.
     */
    private fun contactText() = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        .findViewById<TextView>(R.id.tvContactUs).text.toString()

    @Test
    fun choosingALanguageSavesItAndRestartsTheAppInIt() {
        choose(1, checked = 0)
        // Arabic is row 1, so clicking it stores "ar" under pref_current_language.
        assertEquals("ar", app.appPreferences.getString("pref_current_language", null))
        val main = launchToMain()
        nextStarted()
        assertEquals("ar", main.resources.configuration.locales[0].language)
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.resources.configuration.layoutDirection)
        // The JVM default locale changes too, so display names follow the app language and Germany
        // is named in Arabic.
        assertEquals("ألمانيا", Locale("", "de").displayCountry)
        assertTrue(contactText().contains("اتصل بنا"))

        // Arabic is now the checked row 1; clicking row 0 returns to English and left-to-right
        // layout.
        choose(0, checked = 1)
        val english = launchToMain()
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.resources.configuration.layoutDirection)
        assertEquals("Germany", Locale("", "de").displayCountry)
        assertTrue(contactText().contains("Contact Us"))
    }

    @Test
    fun savedLocaleWinsOverTheDefault() {
        // With nothing saved, getLocale returns the default passed in.
        assertEquals(Locale.FRENCH, LocaleHelper.getLocale(app, Locale.FRENCH))
        assertEquals(LocaleHelper.getDefaultLocale(app), LocaleHelper.getLocale(app))
        LocaleHelper.setLocale(app, Locale("ar"))
        assertEquals("ar", LocaleHelper.getLocale(app, Locale.FRENCH).language)
        // setLocale updates the application resources' configuration at once.
        assertEquals("ar", app.resources.configuration.locales[0].language)

        val english = app.createConfigurationContext(Configuration().apply { setLocale(Locale.ENGLISH) })
        // The wrapper replaces the English context's locale with the saved Arabic one, while the
        // unwrapped context keeps "en".
        assertEquals("ar", LocaleContextWrapper(english).resources.configuration.locales[0].language)
        assertEquals("en", english.resources.configuration.locales[0].language)
    }

    @Test
    fun activityResumedAfterALocaleChangeIsToldAndRecreated() {
        val probe = Robolectric.buildActivity(Probe::class.java).setup().get()
        val helper = LocaleHelper(probe)
        helper.onActivityCreate(probe)
        // The first resume after create reports nothing, because the locale matches the one at
        // creation.
        helper.onActivityResume(probe)
        assertEquals(0, probe.changes)
        LocaleHelper.setLocale(app, Locale("ar"))
        // One change followed by two resumes must give exactly one callback, so the helper has to
        // remember that it already reported the change.
        helper.onActivityResume(probe)
        helper.onActivityResume(probe)
        assertEquals(1, probe.changes)

        val about = Robolectric.buildActivity(AboutActivity::class.java).setup()
        val first = about.get()
        LocaleHelper.setLocale(app, Locale.ENGLISH)
        // Pausing and resuming after the switch to English recreates AboutActivity. idle() runs
        // the queued recreation so get() returns a new instance.
        about.pause().resume()
        idle()
        assertNotSame(first, about.get())
    }
}
