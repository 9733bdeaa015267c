package app.locale

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import java.util.Locale

/**
 * Keeps the app's chosen locale. The statics save it and apply it to resources and the default
 * Locale; an instance serves one LocaleActivity, and recreates it on resume when the locale changed
 * since it was created.
 */
class LocaleHelper(private val activity: Activity) {

    /** The locale the activity was created in; null until attachBaseContext. */
    private var createdLocale: Locale? = null

    fun getLocale(context: Context): Locale = Companion.getLocale(context)

    fun createOverrideConfiguration(context: Context): Configuration {
        val locale = getLocale(context).also { createdLocale = it }
        return Configuration().apply { setLocale(locale) }
    }

    fun wrapBaseContext(context: Context): Context {
        createdLocale = getLocale(context)
        return LocaleContextWrapper(context)
    }

    /** The context itself when its resources already show the locale, else a wrapper that does. */
    fun wrapContext(context: Context): Context =
        if (localeOf(context.resources) == getLocale(context)) context else LocaleContextWrapper(context)

    fun updateResources(resources: Resources) {
        val locale = createdLocale ?: return
        if (localeOf(resources) != locale) apply(resources, locale)
    }

    fun onActivityCreate(activity: Activity) {
        createdLocale = getLocale(activity)
    }

    fun applyLocale() {
        val locale = getLocale(activity)
        Locale.setDefault(locale)
        apply(activity.application.resources, locale)
    }

    fun onActivityResume(activity: Activity) {
        val locale = getLocale(activity)
        if (createdLocale != null && locale != createdLocale) {
            createdLocale = locale
            (activity as? LocaleListener)?.onLocaleChanged()
            activity.recreate()
        }
    }

    companion object {
        private const val PREFERENCES = "app_locale"
        private const val KEY_LOCALE = "locale"

        /** The saved locale, or [default] when none is saved. */
        fun getLocale(context: Context, default: Locale): Locale =
            preferences(context).getString(KEY_LOCALE, null)?.let { Locale.forLanguageTag(it) } ?: default

        fun getLocale(context: Context): Locale = getLocale(context, getDefaultLocale(context))

        /** The system's primary locale, which applies until one is chosen. */
        fun getDefaultLocale(context: Context): Locale = localeOf(Resources.getSystem())

        /** Saves the locale and applies it to the default Locale and the context's resources. */
        fun setLocale(context: Context, locale: Locale) {
            preferences(context).edit().putString(KEY_LOCALE, locale.toLanguageTag()).apply()
            Locale.setDefault(locale)
            apply(context.resources, locale)
            apply(((context as? Activity)?.application ?: context.applicationContext).resources, locale)
        }

        private fun preferences(context: Context) =
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

        private fun localeOf(resources: Resources): Locale =
            ConfigurationCompat.getLocales(resources.configuration)[0] ?: Locale.getDefault()

        @Suppress("DEPRECATION")
        private fun apply(resources: Resources, locale: Locale) {
            val config = Configuration(resources.configuration)
            config.setLocale(locale)
            resources.updateConfiguration(config, resources.displayMetrics)
        }
    }
}
