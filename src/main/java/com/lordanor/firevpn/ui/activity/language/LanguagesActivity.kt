/*
 * Shows the app's languages as a single-choice list, with the row matching the activity's current
 * language checked. A tap stores the code in the app preferences and in LocaleHelper, then starts
 * SplashActivity on top of a cleared task.
 */
package com.lordanor.firevpn.ui.activity.language

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import app.locale.LocaleHelper
import app.ui.base.BaseVpnActivity
import com.vpnmaster.hotvpn.serveronline.R
import com.lordanor.firevpn.application.MainApplication
import com.lordanor.firevpn.ui.activity.splash.SplashActivity
import core.base.app.annotation.ActivityLayoutConfig
import java.util.Locale

/**
 * Lists the languages the app carries text for, each named in itself, with the current one checked.
 * A choice is saved as pref_current_language, which SplashActivity applies, and the app restarts
 * there.
 */
@ActivityLayoutConfig(layout = R.layout.activity_languages)
class LanguagesActivity : BaseVpnActivity() {

    /**
     * Row positions are indexes into this list, so the adapter labels, the checked row and the
     * click listener all depend on its order.
     */
    private val languages = listOf("en", "ar")

    override fun initContent(savedInstanceState: Bundle?) {
        setupToolbar()

        val listView = findViewById<ListView>(R.id.lvLanguages)
        listView.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_single_choice,
            languages.map { Locale(it).getDisplayLanguage(Locale(it)) }
        )
        // indexOf gives -1 when the current language is neither code.
        listView.setItemChecked(languages.indexOf(locale.language), true)
        listView.setOnItemClickListener { _, _, position, _ -> chooseLanguage(languages[position]) }
    }

    private fun chooseLanguage(language: String) {
        MainApplication.instance!!.appPreferences.edit().putString("pref_current_language", language).apply()
        // The locale is saved and applied to the default Locale and to this activity's and the
        // application's resources before SplashActivity starts, so the new screen resolves its
        // text in the chosen language.
        LocaleHelper.setLocale(this, Locale(language))
        startActivity(Intent(this, SplashActivity::class.java))
        // finishAffinity closes this screen and those below it in the task, leaving only the new
        // SplashActivity.
        finishAffinity()
    }

    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
    }
}
