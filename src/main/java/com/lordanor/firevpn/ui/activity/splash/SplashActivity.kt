/*
 * Chooses how the splash screen moves on to MainActivity. With no VPN client, or when the client's
 * b().a() call returns true, it waits one second. Otherwise it saves a server config and starts an
 * anonymous sign-in call first. Every path reads the stored language preference, applies it
 * through LocaleHelper, starts MainActivity and finishes.
 */
package com.lordanor.firevpn.ui.activity.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import core.base.app.annotation.ActivityLayoutConfig
import app.ui.base.BaseVpnActivity
import app.locale.LocaleHelper
import com.anchorfree.partner.api.i.f_2
import com.anchorfree.sdk.n6
import com.vpnmaster.hotvpn.serveronline.R
import com.lordanor.firevpn.application.MainApplication
import com.lordanor.firevpn.application.util.getSystemLanguage
import com.lordanor.firevpn.ui.activity.main.MainActivity
import e.b.i.m.b
import e.b.i.p.o
import java.util.Locale

@ActivityLayoutConfig(layout = R.layout.activity_splash)
class SplashActivity : BaseVpnActivity() {

    override fun initContent(savedInstanceState: Bundle?) {
        // instance is force-unwrapped, so a null application instance throws here; a null
        // vpnClient is handled by the else branch.
        val unifiedSdk = MainApplication.instance!!.vpnClient
        if (unifiedSdk != null) {
            if (unifiedSdk.b().a()) {
                // The lambda runs after 1000 ms on the looper of the thread that created this
                // Handler.
                Handler().postDelayed({
                    //change app lang
                    val languageToLoad: String? = MainApplication.instance!!.appPreferences.getString(
                        "pref_current_language", getSystemLanguage())
                    // If the preference lookup returns null, the language of locale is used
                    // instead.
                    LocaleHelper.setLocale(this@SplashActivity, Locale(languageToLoad ?: locale.language))
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    // finishAffinity also closes the activities below this one in the task that
                    // share its affinity, so Back cannot return to the splash. The sign-in
                    // callbacks call finish() instead.
                    finishAffinity()
                }
                    , 1000)
            } else {
                signInAnonymously()
            }

        } else {
            // This is the same delayed locale-and-launch step as above, taken when there is no VPN
            // client.
            Handler().postDelayed({
                //change app lang
                val languageToLoad: String? = MainApplication.instance!!.appPreferences.getString(
                    "pref_current_language", getSystemLanguage())
                LocaleHelper.setLocale(this@SplashActivity, Locale(languageToLoad ?: locale.language))
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finishAffinity()
            }
                , 1000)
        }

    }


    private fun signInAnonymously() {
        (application as MainApplication).saveServerConfig("https://backend.example", "YOUR_CARRIER_ID")
        val authMethod = com.anchorfree.partner.api.d.a.a()
        // Both overrides, b receiving f_2 and a receiving o, run identical work, so MainActivity
        // opens whichever of them the call invokes.
        n6.c().b().f(authMethod, object : b<f_2> {
            override fun b(userProfile: f_2) {
                //change app lang
                val languageToLoad: String? = MainApplication.instance!!.appPreferences.getString(
                    "pref_current_language", getSystemLanguage())
                LocaleHelper.setLocale(this@SplashActivity, Locale(languageToLoad ?: locale.language))
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            }

            override fun a(vpnException: o) {
                //change app lang
                val languageToLoad: String? = MainApplication.instance!!.appPreferences.getString(
                    "pref_current_language", getSystemLanguage())
                LocaleHelper.setLocale(this@SplashActivity, Locale(languageToLoad ?: locale.language))
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            }
        })
    }
}
