/*
 * Sets up the process at start: the VPN client and notification, a third-party library,
 * Crashlytics, StartApp ads and OneSignal push handling. VPN setup reads a host and carrier id
 * from shared preferences, or uses defaults when they are absent. It builds client info and a list
 * of three transports and keeps the returned client in vpnClient. saveServerConfig rewrites those
 * keys and reruns the setup so the new values apply. OneSignal handlers map push payload types and
 * in-app click names to the splash screen, the purchase screen, the store page or a URL.
 */
package com.lordanor.firevpn.application

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView

import com.anchorfree.partner.api.ClientInfo
import com.anchorfree.sdk.HydraTransportConfig
import com.anchorfree.sdk.NotificationConfig
import com.anchorfree.sdk.UnifiedSDKConfig
import com.anchorfree.sdk.m6
import com.anchorfree.sdk.n6
import com.anchorfree.sdk.p6
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.northghost.caketube.OpenVpnTransportConfig
import com.onesignal.OSInAppMessageAction
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK
import com.vpnmaster.hotvpn.serveronline.R
import com.lordanor.firevpn.application.util.addClearFlags
import com.lordanor.firevpn.ui.activity.purchase.PurchaseActivity
import com.lordanor.firevpn.ui.activity.splash.SplashActivity

import thirdparty.library.ThirdPartyLibrary
import vpn.sdk.core.callbacks.VpnCompletionCallback

import org.json.JSONException
import org.json.JSONObject

class MainApplication : Application() {

    companion object {
        /**
         * The getter is synchronized. After onCreate it returns the system-created app. A read
         * before that stores and returns a freshly constructed MainApplication, so the getter
         * never yields null.
         */
        @get:Synchronized
        var instance: MainApplication? = null
            get() {
                if (field == null) {
                    field = MainApplication()
                }
                return field!!

            }
            /**
             * Only this class assigns instance, which onCreate does.
             */
            private set

        var processTag = ""
    }

    /**
     * Replaced each time initVpnSdk runs, including after saveServerConfig.
     */
    var vpnClient: p6? = null
        private set

    /**
     * Opens a different file from the one AppPreferences uses, and looks it up again on every
     * access.
     */
    val appPreferences: SharedPreferences
        get() = getSharedPreferences("HOTVPN_SHAREDPREFS", Context.MODE_PRIVATE)

    /**
     * A null or empty argument removes its key, so the next setup falls back to the default host
     * or carrier id.
     */
    fun saveServerConfig(host: String?, carrierId: String?) {
        if (TextUtils.isEmpty(host)) {
            appPreferences.edit().remove("hotvpn.STORED_HOST_KEY").apply()
        } else {
            appPreferences.edit().putString("hotvpn.STORED_HOST_KEY", host).apply()
        }

        if (TextUtils.isEmpty(carrierId)) {
            appPreferences.edit().remove("hotvpn.CARRIER_ID_KEY").apply()
        } else {
            appPreferences.edit().putString("hotvpn.CARRIER_ID_KEY", carrierId).apply()
        }

        // Values written by apply are visible in memory at once, so this rerun reads the new host
        // and carrier id even before they reach disk.
        initVpnSdk()

    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before the inits run, so code reaching the companion during startup gets this
        // object.
        instance = this

        // From API 28, WebView data directories cannot be shared between processes, so each
        // process gets its own suffix. Any Throwable, such as the error raised once a WebView is
        // already in use, is ignored so startup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            try {
                WebView.setDataDirectorySuffix(processName)
            } catch (ignore: Throwable) {
            }
        }

        // onCreate runs in every process of the app, so all five inits repeat in each one.
        initVpnSdk()
        initThirdPartyLibrary()
        initCrashlytics()
        initStartApp()
        initOneSignal()
    }

    private fun createVpnNotificationChannel() {
        // Notification channels exist only from API 26. Recreating the existing "vpn" id on later
        // setup runs updates the channel rather than duplicating it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Rocket VPN"
            val descriptionText = "VPN notification"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("vpn", name, importance).apply {
                description = descriptionText
            }

            // Register the channel with the system
            val notificationManager: NotificationManager =
                getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun initStartApp() {
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false)
        // With the splash ad and automatic interstitials off, StartApp shows ads only where code
        // asks for them.
        StartAppAd.disableSplash()
        StartAppAd.disableAutoInterstitial()
    }

    private fun initCrashlytics(){
        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    private fun initVpnSdk() {
        // Created first because the notification config built below names channel "vpn".
        createVpnNotificationChannel()
        val clientInfoBuilder = ClientInfo.newBuilder()

        // getString returns the default when the key is missing, so the non-null assertion holds.
        val host =
            appPreferences.getString("hotvpn.STORED_HOST_KEY", "https://vpn-api.example")!!
        clientInfoBuilder.c(host)

        val carrierId = appPreferences.getString("hotvpn.CARRIER_ID_KEY", "YOUR_CARRIER_ID")!!
        clientInfoBuilder.e(carrierId)

        val clientInfo = clientInfoBuilder.build()
        // Three transports are passed in order: Hydra, then OpenVPN over TCP, then OpenVPN over
        // UDP.
        val networks: MutableList<m6> = ArrayList()
        networks.add(HydraTransportConfig.create())
        networks.add(OpenVpnTransportConfig.tcp())
        networks.add(OpenVpnTransportConfig.udp())

        n6.n(
            networks,
            VpnCompletionCallback.INSTANCE
        )

        val sdkConfigBuilder = UnifiedSDKConfig.newBuilder()
        sdkConfigBuilder.b(false)

        val holderConfig = sdkConfigBuilder.build()
        vpnClient = n6.d(clientInfo, holderConfig)

        // The title comes from the app name, and the channel id matches the one created in
        // createVpnNotificationChannel.
        val notificationConfig: NotificationConfig =
            NotificationConfig.newBuilder().title(resources.getString(R.string.app_name))
                .channelId("vpn").build()

        n6.m(notificationConfig)
        n6.l(2)

    }

    private fun initThirdPartyLibrary() {
        ThirdPartyLibrary.initialize(this)
    }

    private fun initOneSignal() {
        // Logs at DEBUG level to logcat and shows no on-screen log alerts.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.NONE)
        OneSignal.initWithContext(this)
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID")
        // Reads the integer "type" from the payload: 1 opens the splash screen, 2 the purchase
        // screen, 3 the store page, and 4 the payload "url". Any other number opens the splash
        // screen.
        OneSignal.setNotificationOpenedHandler(object : OneSignal.OSNotificationOpenedHandler {
            override fun notificationOpened(result: OSNotificationOpenedResult) {
                Log.d("OneSignalTag", "setNotificationOpenedHandler...")
                val data: JSONObject? = result.notification.additionalData
                try {
                    if (data != null) {
                        when (data.getInt("type")) {
                            1 -> {
                                startActivity(
                                    Intent(
                                        this@MainApplication,
                                        SplashActivity::class.java
                                    ).addClearFlags()
                                )
                            }
                            2 -> {
                                startActivity(
                                    Intent(
                                        this@MainApplication,
                                        PurchaseActivity::class.java
                                    ).addClearFlags()
                                )
                            }
                            3 -> {
                                openAppStore()
                            }
                            4 -> {
                                // Only a missing handler app is caught here, and it does nothing.
                                // A payload {"type":4} with no "url" throws JSONException from
                                // getString, which the outer catch turns into a splash launch.
                                try {
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(data.getString("url"))
                                        ).addClearFlags()
                                    )
                                } catch (e: ActivityNotFoundException) {
                                }
                            }
                            else -> startActivity(
                                Intent(
                                    this@MainApplication,
                                    SplashActivity::class.java
                                ).addClearFlags()
                            )
                        }
                    }
                    // A notification without additional data still opens the app at the splash
                    // screen.
                    if (null == data) {
                        startActivity(
                            Intent(
                                this@MainApplication,
                                SplashActivity::class.java
                            ).addClearFlags()
                        )
                    }
                } catch (e: JSONException) {
                    // For example, {"type":"x"} makes getInt throw, and the user lands on the
                    // splash screen.
                    e.printStackTrace()
                    startActivity(
                        Intent(
                            this@MainApplication,
                            SplashActivity::class.java
                        ).addClearFlags()
                    )
                }
            }
        })

        // Only click names "3" (store) and "2" (purchase) act. A null action or any other name is
        // ignored.
        OneSignal.setInAppMessageClickHandler(object : OneSignal.OSInAppMessageClickHandler {
            override fun inAppMessageClicked(action: OSInAppMessageAction?) {
                if (action != null) {
                    val clickName = action.clickName
                    Log.d("OneSignalTag", "clickName: $clickName")
                    when (clickName) {
                        "3" -> {
                            openAppStore()
                        }
                        "2" -> {
                            // Skips the launch when the purchase screen is already running, so a
                            // second copy is not stacked.
                            if (!PurchaseActivity.isRunning()) {
                                startActivity(
                                    Intent(
                                        this@MainApplication,
                                        PurchaseActivity::class.java
                                    ).addClearFlags()
                                )
                            }
                        }
                    }
                }
            }
        })
    }

    // Method to redirect to play market
    private fun openAppStore() {
        val appPackageName: String = getPackageName()
        // Tries the market: scheme first. If no app handles it, it opens the web store page for
        // the same package, and a failure there is not caught.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                ).addClearFlags()
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                ).addClearFlags()
            )
        }
    }
}
