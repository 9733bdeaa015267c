/*
 * Declares two callbacks, one for a locale change and one for a reset.
 */
package app.locale

interface LocaleListener {
    fun onLocaleChanged()
    fun onLocaleReset()
}
