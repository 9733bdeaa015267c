// Stand-in for the StartApp ad SDK's set-up and full-screen ads (an ad service: no network behind it).
package com.startapp.sdk.adsbase

import android.content.Context
import com.startapp.sdk.StandIn

object StartAppSDK {
    var appId: String? = null
        private set

    fun init(context: Context, appId: String, returnAdsEnabled: Boolean) {
        this.appId = appId
    }
}

object StartAppAd {
    var splashEnabled = true
        private set
    var autoInterstitialEnabled = true
        private set

    fun showAd(context: Context) {
        StandIn.adsShown++
    }

    fun disableSplash() {
        splashEnabled = false
    }

    fun disableAutoInterstitial() {
        autoInterstitialEnabled = false
    }
}
