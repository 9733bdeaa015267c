/*
 * Wraps a Context so that resources fetched through it use the locale LocaleHelper returns, with
 * LocaleHelper's default locale passed as the fallback.
 */
package app.locale

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.util.DisplayMetrics
import java.util.Locale

@Suppress("DEPRECATION")
class LocaleContextWrapper(base: Context) : ContextWrapper(base) {
    override fun getResources(): Resources {
        val locale = LocaleHelper.getLocale(this, LocaleHelper.getDefaultLocale(this))
        // Works on a copy of the base configuration, so the base context's own Resources stay
        // unchanged.
        val config = Configuration(super.getResources().configuration)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            config.setLocales(LocaleList(locale))
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale)
        } else {
            config.locale = locale
        }

        // A new Resources object is built on every call, sharing the base assets and display
        // metrics.
        return Resources(assets, super.getResources().displayMetrics, config)
    }
}
