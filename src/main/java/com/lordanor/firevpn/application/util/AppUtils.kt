package com.lordanor.firevpn.application.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.os.ConfigurationCompat
import core.base.app.annotation.ActivityLayoutConfig
import java.util.Locale

/**
 * NEW_TASK lets this intent start from a non-Activity context. CLEAR_TOP removes any activities
 * above an existing instance of the target.
 */
fun Intent.addClearFlags(): Intent = this
    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

/**
 * Tries the network operator's country, then the SIM's country, then the first configured locale.
 * The first non-empty one is returned in upper case, e.g. "us" becomes "US".
 */
fun Context.getCountryRegionFromPhone(): String {
    val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // Returns the ISO country code equivalent of the current registered
    // operator's MCC (Mobile Country Code)
    var regionId = telephonyManager.networkCountryIso
    // If the value is null or empty
    // Returns the ISO country code equivalent of the SIM provider's country code
    if (regionId.isNullOrEmpty()) {
        regionId = telephonyManager.simCountryIso
    }
    // If all is null or empty, use the first locale of the resources configuration
    if (regionId.isNullOrEmpty()) {
        val localListCompat = ConfigurationCompat.getLocales(resources.configuration)
        // Throws if the configuration has no locales.
        val locale: Locale = localListCompat.get(0)!!
        regionId = locale.country
    }
    // An empty result is possible only when all three sources are empty.
    return regionId?.uppercase(Locale.getDefault()) ?: ""
}

/**
 * Reads the annotation from the activity's runtime class and throws when it is absent.
 */
fun Activity.getLayoutRes(): ActivityLayoutConfig =
    this.javaClass.annotations.filterIsInstance<ActivityLayoutConfig>().firstOrNull()
            ?: throw IllegalStateException("Please add the LayoutRes annotation at the top of the class")

/**
 * Returns the language of the system's primary locale
 */
fun getSystemLanguage(): String {
    // The locale list exists from API 24. Earlier versions only have the single locale field. This
    // is the system locale, not any locale set for the app.
    val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Resources.getSystem().configuration.locales[0]
    } else {
        Resources.getSystem().configuration.locale
    }

    return locale.language
}


fun Context.openStore() {
    try {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + this.packageName)
            )
        )
    } catch (anfe: ActivityNotFoundException) {
        // An ActivityNotFoundException thrown here is not caught and reaches the caller.
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + this.packageName)
            )
        )
    }
}
