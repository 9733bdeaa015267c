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

/** A blank ad of the given height (dp). */
open class Banner(context: Context, private val heightDp: Int = 50) : View(context) {
    private var listener: BannerListener? = null

    init {
        setBackgroundColor(0xFFE0E0E0.toInt())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(
        getDefaultSize(0, widthMeasureSpec), (heightDp * resources.displayMetrics.density).toInt()
    )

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

class Mrec(context: Context) : Banner(context, 250)
