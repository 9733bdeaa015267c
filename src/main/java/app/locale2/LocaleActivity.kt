/*
 * Base activity that sends its locale handling through one lazily built LocaleHelper.
 * attachBaseContext installs the locale in a way that depends on the API level, the context and
 * resource getters pass their results through the helper, and onCreate and onResume notify the
 * helper before and after the framework work.
 */
package app.locale2

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.locale.LocaleHelper
import app.locale.LocaleListener
import java.util.Locale

abstract class LocaleActivity : AppCompatActivity() , LocaleListener {

    private val localeHelper by lazy { LocaleHelper(this) }

    val locale: Locale get() = localeHelper.getLocale(this)

    override fun onLocaleChanged() {}
    override fun onLocaleReset() {}

    override fun attachBaseContext(newBase: Context) {
        // From API 17 on, the override configuration has to be applied before
        // super.attachBaseContext. Older releases instead give super a context wrapped by the
        // helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applyOverrideConfiguration(localeHelper.createOverrideConfiguration(newBase))
            super.attachBaseContext(newBase)
        } else {
            super.attachBaseContext(localeHelper.wrapBaseContext(newBase))
        }
    }

    override fun getApplicationContext(): Context {
        return localeHelper.wrapContext(super.getApplicationContext())
    }

    override fun getBaseContext(): Context {
        return localeHelper.wrapContext(super.getBaseContext())
    }

    override fun getResources(): Resources {
        val resources = super.getResources()
        localeHelper.updateResources(resources)
        return resources
    }

    /**
     * The helper runs before super.onCreate, so the locale is already set by the time a subclass
     * inflates views after calling super.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        localeHelper.onActivityCreate(this)
        localeHelper.applyLocale()

        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        localeHelper.onActivityResume(this)
    }
}
