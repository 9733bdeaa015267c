// Stand-in for the StartApp ad SDK (an ad service: no network behind it). Banners load a blank ad and
// report it later, on the main looper, unless the host's part (StandIn) makes loads fail.
package com.startapp.sdk

object StandIn {
    /** When set, every load reports a failure instead. */
    var failLoads = false

    /** How many full-screen ads have been shown. */
    var adsShown = 0
}
