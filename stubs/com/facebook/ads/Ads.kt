// Stand-in for Facebook Audience Network ads (an ad service: no network behind it). Each ad loads a
// blank ad and reports it later, on the main looper, unless the host's part (StandIn) makes loads fail.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

object StandIn {
    /** When set, every load reports an error instead. */
    var failLoads = false

    /** How many interstitials have been shown. */
    var interstitialsShown = 0

    internal fun load(ad: Ad, listener: AdListener?, loaded: () -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (failLoads) listener?.onError(ad, AdError("No fill"))
            else {
                loaded()
                listener?.onAdLoaded(ad)
            }
        }
    }
}

/** An ad, as listeners see it. */
interface Ad

class AdError(val errorMessage: String) {
    override fun toString() = errorMessage
}

interface AdListener {
    fun onError(ad: Ad?, adError: AdError?)
    fun onAdLoaded(ad: Ad?)
    fun onAdClicked(ad: Ad?)
    fun onLoggingImpression(ad: Ad?)
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad?)
    fun onInterstitialDismissed(ad: Ad?)
}

class AdSize private constructor(val height: Int) {
    companion object {
        @JvmField val BANNER_HEIGHT_50 = AdSize(50)
        @JvmField val RECTANGLE_HEIGHT_250 = AdSize(250)
    }
}

/** A load configuration: the listener that hears the outcome. */
class LoadConfig<L : AdListener> internal constructor(val listener: L?) {
    class Builder<L : AdListener> internal constructor() {
        private var listener: L? = null
        fun withAdListener(listener: L) = apply { this.listener = listener }
        fun build() = LoadConfig(listener)
    }
}

/** A banner or rectangle: a blank view of the ad's height. */
class AdView(context: Context, val placementId: String, val size: AdSize) : View(context), Ad {
    init {
        setBackgroundColor(0xFFEEEEEE.toInt())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(
        getDefaultSize(0, widthMeasureSpec), (size.height * resources.displayMetrics.density).toInt()
    )

    fun buildLoadAdConfig() = LoadConfig.Builder<AdListener>()

    fun loadAd(config: LoadConfig<AdListener>?) = StandIn.load(this, config?.listener) {}

    /** A blank ad holds nothing beyond its view. */
    fun destroy() {}
}

class InterstitialAd(private val context: Context, val placementId: String) : Ad {
    private var listener: InterstitialAdListener? = null
    var isAdLoaded = false
        private set

    fun buildLoadAdConfig() = LoadConfig.Builder<InterstitialAdListener>()

    fun loadAd(config: LoadConfig<InterstitialAdListener>?) {
        listener = config?.listener
        StandIn.load(this, listener) { isAdLoaded = true }
    }

    /** Shows a loaded ad; a shown ad is used up. */
    fun show(): Boolean {
        if (!isAdLoaded) return false
        isAdLoaded = false
        StandIn.interstitialsShown++
        listener?.onInterstitialDisplayed(this)
        return true
    }

    fun destroy() {
        isAdLoaded = false
        listener = null
    }
}
