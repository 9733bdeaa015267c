/*
 * Abstract base screen that sets up locale and layout, tracks premium status through Play Billing,
 * and loads or hides ads to match. onCreate applies the locale, sets the layout from getLayoutRes,
 * seeds isPremium from AppPreferences and calls the subclass's initContent. Only in MainActivity
 * does it then connect to billing or query it again. Purchase results write the premium flag both
 * to preferences and to the shared companion isPremium, which every ad loader checks first.
 * Facebook banner, rectangle and interstitial ads fall back to StartApp ads when loading fails.
 * Facebook ad views are kept so onDestroy can destroy them.
 */
package app.ui.base

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatImageView
import app.locale.LocaleHelper
import app.locale2.LocaleActivity
import app.util.network.NetworkUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.ads.banner.BannerListener
import com.startapp.sdk.ads.banner.Mrec
import com.startapp.sdk.adsbase.StartAppAd
import com.vpnmaster.hotvpn.serveronline.R
import com.lordanor.firevpn.application.AppPreferences
import com.lordanor.firevpn.application.util.getLayoutRes
import com.lordanor.firevpn.ui.activity.main.MainActivity
import com.lordanor.firevpn.ui.activity.purchase.PurchaseActivity
import com.lordanor.firevpn.ui.activity.splash.SplashActivity
import java.util.Locale

/**
 * Base activity handling billing, ads and the layout/menu setup.
 */
abstract class BaseVpnActivity : LocaleActivity(), PurchasesUpdatedListener {

    /**
     * Assigned in onCreate before initContent and before billing is started, so billing callbacks
     * and subclass setup can use it. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sharedPrefManager: AppPreferences

    /**
     * At most one interstitial is held at a time. loadInterstitial destroys the previous instance
     * before replacing it, and dismissal clears the field and requests a new one.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Facebook banner and rectangle views added by this activity, all destroyed in onDestroy.
     * StartApp banners and medium rectangles are not tracked here.
     */
    private val adViews = mutableListOf<AdView>()
    lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Requests the subscription purchase history and sorts the answer into three outcomes. OK with
     * records grants premium. OK with an empty or null list, or any code not listed, clears
     * premium. Timeout, generic error and unavailable service leave isPremium untouched. Example:
     * FEATURE_NOT_SUPPORTED reaches the final else and removes premium.
     */
    private fun queryPurchases() {
        billingClient?.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS,
            object : PurchaseHistoryResponseListener {
                override fun onPurchaseHistoryResponse(
                    responseCode: BillingResult,
                    list: List<PurchaseHistoryRecord>?
                ) {
                    Log.d(
                        "BaseActivity",
                        "responseCode: ${responseCode.responseCode}, result: $list"
                    )
                    if (responseCode.responseCode == BillingResponseCode.OK && list != null) {
                        if (list.size > 0) {
                            handlePurchaseHistory(list)
                        } else {
                            handleNoPurchases()
                        }
                    } else if (responseCode.responseCode == BillingResponseCode.SERVICE_TIMEOUT ||
                        responseCode.responseCode == BillingResponseCode.ERROR ||
                        responseCode.responseCode == BillingResponseCode.SERVICE_UNAVAILABLE
                    ) {
                        // these codes keep the current premium state
                    } else {
                        handleNoPurchases()
                    }
                }
            })
    }

    /**
     * Revokes premium in preferences and in the shared flag first, because the ad loaders called
     * next return early while isPremium is true. It then fills adRectangle if the layout has one,
     * creates an interstitial only when none exists, and hides the crown icon. findViewById
     * returns null on layouts without these ids, which is why each one is checked.
     */
    private fun handleNoPurchases() {
        sharedPrefManager.setVipUpdate(false)
        isPremium = false
        if (findViewById<FrameLayout>(R.id.adRectangle)!=null){
            loadFacebookRectangle(findViewById<FrameLayout>(R.id.adRectangle))
        }
        if (interstitialAd == null) loadInterstitial()

        if (findViewById<AppCompatImageView>(R.id.ivCrown)!=null){
            findViewById<AppCompatImageView>(R.id.ivCrown).visibility = View.GONE
        }
    }

    /**
     * Any non-empty history counts as premium. Each record's token is then sent for
     * acknowledgement, and the result is only logged. The crown icon is shown when the layout
     * contains it.
     */
    private fun handlePurchaseHistory(list: List<PurchaseHistoryRecord>) {
        sharedPrefManager.setVipUpdate(true)
        isPremium = true
        // Processing purchases
        for (purchase in list) {
            // acknowledge purchase
            val ackParams =
                AcknowledgePurchaseParams.newBuilder()
            ackParams.setPurchaseToken(purchase.purchaseToken)
            billingClient?.acknowledgePurchase(ackParams.build()) { result ->
                Log.d(
                    "BaseActivity",
                    "acknowledgePurchase: ${result.responseCode}"
                )
            }
        }
        if (findViewById<AppCompatImageView>(R.id.ivCrown)!=null){
            findViewById<AppCompatImageView>(R.id.ivCrown).visibility = View.VISIBLE
        }
    }

    /**
     * Returns without building a client when there is no network, so isPremium keeps the value
     * read from preferences. Otherwise it builds a client with pending purchases enabled and this
     * activity as the purchase listener, and stores it in the shared companion field. Purchases
     * are queried only after setup reports OK. A disconnect is logged but not retried.
     */
    private fun connectBilling() {
        if (!NetworkUtils.isNetworkAvailable()) return
        billingClient = BillingClient.newBuilder(this).apply {
            enablePendingPurchases()
            setListener(this@BaseVpnActivity)
        }.build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResponseCode: BillingResult) {
                Log.d("BaseActivity", "responseCode: $billingResponseCode")
                if (billingResponseCode.responseCode == BillingResponseCode.OK) {
                    queryPurchases()
                    Log.d("BaseActivity", "Connection OK")
                } else {
                    Log.d("BaseActivity", "Connection $billingResponseCode")
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.d("BaseActivity", "Connection DISCONNECTED")
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate, because LocaleActivity.onCreate applies the helper's
        // locale before the framework does. Only the language is kept, so a Portuguese locale with
        // a Brazil country code becomes a plain Portuguese one.
        LocaleHelper.setLocale(this, Locale(locale.language))

        // On API 24 and below, Arabic and Farsi force a right-to-left layout on the window's decor
        // view. The comparison ignores case, so "AR" also matches.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            if (locale.language.equals("ar", true) ||
                locale.language.equals("fa", true)
            ) {
                window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
            }
        }

        super.onCreate(savedInstanceState)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // getLayoutRes supplies both the layout id and the menu id for each activity. The layout
        // has to be set before initContent looks up views.
        setContentView(getLayoutRes().layout)


        firebaseAnalytics = FirebaseAnalytics.getInstance(this)


        sharedPrefManager = AppPreferences(this)
        // The cached preference stands as the premium state until billing answers, so ads
        // requested in initContent follow the last known status.
        isPremium = sharedPrefManager.isVipUpdate

        initContent(savedInstanceState)

        // Only MainActivity talks to billing. A shared client that is still ready from an earlier
        // instance is reused instead of opening a new connection.
        if (this is MainActivity) {
            if (billingClient?.isReady ?: false) {
                queryPurchases()
            } else {
                connectBilling()
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        // A menu id of 0 means the screen has no options menu. Subclasses add to the inflated menu
        // through onMenuCreatedExtra.
        if (getLayoutRes().menu != 0) {
            menuInflater.inflate(getLayoutRes().menu, menu)
            onMenuCreatedExtra(menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The action bar's home arrow acts as back and consumes the event. Every other item
            // goes to handleMenuItem, and then to the framework's default handling regardless of
            // what the hook did.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> {
                handleMenuItem(item, item.itemId)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    open fun onMenuCreatedExtra(menu: Menu?) {

    }

    open fun handleMenuItem(item: MenuItem?, itemId: Int) {

    }

    /**
     * Premium users get the container hidden with GONE. Otherwise the container is made visible
     * and a StartApp medium rectangle is requested. The view is added only once an ad is received,
     * so a failed request leaves the container visible but empty.
     */
    fun loadStartAppMrec(layout: FrameLayout?) {
        if (layout == null)
            return
        if (isPremium) {
            layout.visibility = View.GONE
            return
        } else {
            layout.visibility = View.VISIBLE
        }

        val mrec = Mrec(this)

        mrec.loadAd()


        mrec.setBannerListener(object : BannerListener {
            override fun onReceiveAd(banner: View?) {
                Log.e("BaseActivity", "startApp: onReceiveAd")
                layout.addView(mrec)
            }

            override fun onFailedToReceiveAd(banner: View?) {
                Log.e("BaseActivity", "startApp: onFailedToReceiveAd")
            }

            override fun onImpression(banner: View?) {
                Log.e("BaseActivity", "startApp: onImpression")
            }

            override fun onClick(banner: View?) {
                Log.e("BaseActivity", "startApp: onClick")
            }
        })
    }

    /**
     * Returns early if the container already has a child, so repeated calls (for example from
     * handleNoPurchases after initContent) don't stack ads. For premium users the container is set
     * to INVISIBLE, which keeps its space, unlike the banner's GONE. The Facebook view is added
     * and tracked before the request. On a load error a StartApp medium rectangle is requested for
     * the same container.
     */
    fun loadFacebookRectangle(layout: FrameLayout?) {
        if (layout == null)
            return
        if (layout.childCount > 0) {
            return
        }

        if (isPremium) {
            layout.visibility = View.INVISIBLE

            return
        }

        val adview = AdView(
            this,
            getString(R.string.place_id_rectangle), AdSize.RECTANGLE_HEIGHT_250
        )

        // Create a load listener
        val adListener = object : AdListener {
            override fun onError(ad: Ad?, adError: AdError?) {
                Log.e("BaseActivity", "onError: $adError")
                loadStartAppMrec(layout)
            }

            override fun onAdLoaded(ad: Ad?) {
                layout.visibility = View.VISIBLE
                Log.e("BaseActivity", "onAdLoaded")
            }

            override fun onAdClicked(ad: Ad?) {
                Log.e("BaseActivity", "onAdClicked")
            }

            override fun onLoggingImpression(ad: Ad?) {
                Log.e("BaseActivity", "onLoggingImpression")
            }
        }

        val loadAdConfig = adview.buildLoadAdConfig()
            ?.withAdListener(adListener)?.build()

        // Add the ad view to your activity layout
        layout.addView(adview)
        adViews.add(adview)

        // Request an ad
        adview.loadAd(loadAdConfig)

    }

    private fun showStartAppAds() {
        if (isPremium) return
        StartAppAd.showAd(this);
        StartAppAd.disableSplash()
        StartAppAd.disableAutoInterstitial()
    }

    /**
     * Builds a fresh Facebook interstitial, destroying any existing one first. With isShow true
     * the ad is shown as soon as it loads, or a StartApp ad is shown on error. With the default
     * false it is only preloaded, and errors are just logged.
     */
    fun loadInterstitial(isShow: Boolean = false) {
        if (isPremium) return
        if (interstitialAd != null) {
            interstitialAd?.destroy()
            interstitialAd = null
        }
        interstitialAd = InterstitialAd(this, getString(R.string.place_id_interstitial))

        val interstitialAdListener: InterstitialAdListener = object :
            InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad?) {
                Log.e("BaseActivity", "onInterstitialDisplayed")
            }

            // The reload uses the default isShow of false, so the next ad is preloaded for
            // showInterstitialIfReady rather than shown straight away.
            override fun onInterstitialDismissed(ad: Ad?) {
                Log.e("BaseActivity", "onInterstitialDismissed")
                interstitialAd?.destroy()
                interstitialAd = null
                loadInterstitial()
            }



            override fun onError(ad: Ad?, adError: AdError?) {
                Log.e("BaseActivity", "onError: $adError")

                if (isShow) {
                    showStartAppAds()
                }
            }

            override fun onAdLoaded(ad: Ad?) {
                Log.e("BaseActivity", "onAdLoaded")
                if (isShow) {
                    interstitialAd?.show()
                }

            }

            override fun onAdClicked(ad: Ad?) {
                Log.e("BaseActivity", "onAdClicked")
            }

            override fun onLoggingImpression(ad: Ad?) {
                Log.e("BaseActivity", "onLoggingImpression")
            }
        }

        interstitialAd?.loadAd(
            interstitialAd?.buildLoadAdConfig()?.withAdListener(interstitialAdListener)?.build()
        );
    }

    /**
     * StartApp banner used as the Facebook banner's fallback. As with the medium rectangle, the
     * view is added only when an ad arrives, and premium hides the container with GONE.
     */
    fun loadBannerAd(layout: FrameLayout?) {
        if (layout == null)
            return
        if (isPremium) {
            layout.visibility = View.GONE
            return
        } else
            layout.visibility = View.VISIBLE

        val banner = Banner(this)
        banner.loadAd()
        banner.setBannerListener(object : BannerListener {
            override fun onReceiveAd(view: View?) {
                Log.e("BaseActivity", "startApp: onReceiveAd")
                layout.addView(banner)
            }

            override fun onFailedToReceiveAd(view: View?) {
                Log.e("BaseActivity", "startApp: onFailedToReceiveAd")
            }

            override fun onImpression(view: View?) {
                Log.e("BaseActivity", "startApp: onImpression")
            }

            override fun onClick(view: View?) {
                Log.e("BaseActivity", "startApp: onClick")
            }
        })
    }

    /**
     * Checks the same guards in the same order as loadFacebookRectangle: null, already filled,
     * then premium, which hides the container with GONE. A Facebook banner 50 dp high is added and
     * tracked before it loads. On error, loadBannerAd requests a StartApp banner for the same
     * container.
     */
    fun loadFacebookBanner(layout: FrameLayout?) {

        if (layout == null)
            return
        if (layout.childCount > 0) {
            return
        }

        if (isPremium) {
            layout.visibility = View.GONE
            return
        }
        val adView: AdView =
            AdView(this, getString(R.string.place_id_banner), AdSize.BANNER_HEIGHT_50)

        // Create a load listener
        val adListener = object : AdListener {
            override fun onError(ad: Ad?, adError: AdError?) {
                Log.e("BaseActivity", "onError: ${adError?.errorMessage}")
                loadBannerAd(layout)
            }

            override fun onAdLoaded(ad: Ad?) {
                layout.visibility = View.VISIBLE
                Log.e("BaseActivity", "onAdLoaded")
            }

            override fun onAdClicked(ad: Ad?) {
                Log.e("BaseActivity", "onAdClicked")
            }

            override fun onLoggingImpression(ad: Ad?) {
                Log.e("BaseActivity", "onLoggingImpression")
            }
        }

        val loadAdConfig = adView.buildLoadAdConfig()
            ?.withAdListener(adListener)?.build()

        // Add the ad view to your activity layout
        layout.addView(adView)
        adViews.add(adView)

        // Request an ad
        adView.loadAd(loadAdConfig)
    }

    /**
     * Destroys the interstitial and every tracked Facebook view after the framework's own
     * teardown.
     */
    override fun onDestroy() {
        super.onDestroy()

        interstitialAd?.destroy()
        adViews.forEach { it.destroy() }
    }

    override fun setTitle(title: CharSequence?) {

        super.setTitle(title)
    }

    /**
     * Subclass setup, called in onCreate after the layout is set and isPremium is seeded from
     * preferences, but before billing starts.
     */
    abstract fun initContent(savedInstanceState: Bundle?)

    /**
     * Only purchases in the PURCHASED state count. With OK and at least one such purchase, it logs
     * an analytics event, grants premium, acknowledges the purchases not yet acknowledged, closes
     * the loading dialog and restarts at SplashActivity. finishAffinity closes this activity and
     * the ones below it in the task. OK with only other states just closes the dialog, and a null
     * list or any other code does nothing. Example: a single PENDING purchase with OK dismisses
     * the dialog without granting premium.
     */
    override fun onPurchasesUpdated(responseCode: BillingResult, purchases: MutableList<Purchase>?) {
        if (purchases != null) {
            val completedPurchases =
                purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            if (responseCode.responseCode == BillingResponseCode.OK && completedPurchases.isNotEmpty()) {

                Log.d("BaseActivity", responseCode.toString())
                Log.d("BaseActivity", purchases.toString())
                val bundle = Bundle()
                firebaseAnalytics.logEvent("purchase_success", bundle)
                Log.d(
                    "BaseActivity",
                    "purchase success"
                )
                sharedPrefManager.setVipUpdate(true)
                isPremium = true
                for (purchase in completedPurchases) { // if item is purchased

                    if (!purchase.isAcknowledged) {
                        // acknowledge purchase
                        val ackPurchase =
                            AcknowledgePurchaseParams.newBuilder()
                        ackPurchase.setPurchaseToken(
                            purchase.purchaseToken
                        )

                        billingClient?.acknowledgePurchase(ackPurchase.build()) { result ->
                            Log.d("BaseActivity", "acknowledgePurchase: ${result.responseCode}")

                        }
                    }
                }
                // loadingDialog is lazy, so this access creates the dialog if it was never shown.
                loadingDialog.dismiss()


                val intent = Intent(this, SplashActivity::class.java)
                startActivity(intent)
                finishAffinity()
            } else if (responseCode.responseCode == BillingResponseCode.OK && purchases.size > 0) {
                loadingDialog.dismiss()
            }
        }
    }

    /**
     * Acts only for non-premium users, only once an interstitial has been created, and only while
     * the purchase screen is not running. A loaded ad is shown at once. Otherwise a new one is
     * requested with isShow true, so it appears when it loads, or a StartApp ad appears if loading
     * fails.
     */
    fun showInterstitialIfReady() {
        if (!isPremium && interstitialAd != null && !PurchaseActivity.isRunning()) {
            if (interstitialAd!!.isAdLoaded) {
                interstitialAd?.show()
            } else {
                loadInterstitial(true)
            }
        }
    }

    /**
     * Non-cancelable dialog built on first access. Its window spans the full width and has a
     * transparent background, so only the dialog_loading layout shows.
     */
    val loadingDialog: Dialog by lazy {
        val dialog = Dialog(this).apply {
            setCancelable(false)
            setContentView(R.layout.dialog_loading)
        }

        dialog.window?.let { window ->
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(Color.TRANSPARENT))
        }

        dialog
    }

    /**
     * Process-wide state shared by every subclass instance, which outlives any single activity.
     * isPremium is written by billing results and read by every ad loader, and billingClient lets
     * a later MainActivity reuse a ready connection. The VPN connection flags are private and
     * change only through their setters.
     */
    companion object {
        var billingClient: BillingClient? = null
        var isPremium: Boolean = false
        var isAdsPaused: Boolean = false
        var sharedFlag: Boolean = false
        private var vpnConnected = false
        private var vpnConnecting = false

        fun isConnected(): Boolean = vpnConnected
        fun isConnecting(): Boolean = vpnConnecting
        fun setConnected(connected: Boolean) {
            vpnConnected = connected
        }
        fun setConnecting(connecting: Boolean) {
            vpnConnecting = connecting
        }
    }
}
