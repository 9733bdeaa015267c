// Stand-in for the StartApp ad SDK's banners (an ad service: no network behind it): blank views.
package com.startapp.sdk.ads.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.startapp.sdk.StandIn

interface BannerListener {
    fun onReceiveAd(banner: View?)
    fun onFailedToReceiveAd(banner: View?)
    fun onImpression(banner: View?)
    fun onClick(banner: View?)
}

open class Banner(context: Context) : View(context) {
    private var listener: BannerListener? = null

    fun setBannerListener(listener: BannerListener?) {
        this.listener = listener
    }

    /** Answers later, to the listener set by then. */
    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            if (StandIn.failLoads) listener?.onFailedToReceiveAd(this) else listener?.onReceiveAd(this)
        }
    }
}

class Mrec(context: Context) : Banner(context)
