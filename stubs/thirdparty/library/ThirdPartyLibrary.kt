// Stand-in for the unnamed third-party library that MainApplication starts: remembers that it was.
package thirdparty.library

import android.content.Context

object ThirdPartyLibrary {
    var initialized = false
        private set

    fun initialize(context: Context) {
        initialized = true
    }
}
