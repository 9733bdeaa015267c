package core.base.app.annotation

/**
 * The layout an activity shows and the menu its action bar inflates (0: none). Read at run time by
 * getLayoutRes.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ActivityLayoutConfig(val layout: Int, val menu: Int = 0)
