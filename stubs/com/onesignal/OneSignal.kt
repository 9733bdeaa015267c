// Stand-in for the OneSignal push SDK (a push service: no server behind it). It keeps what the app
// hands it; the push service's part (StandIn: the start command, a test) delivers a push through the
// class that the manifest's meta-data names, and opens or clicks through the handlers the app set.
package com.onesignal

import android.content.Context
import java.util.UUID

object OneSignal {
    enum class LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    interface OSNotificationOpenedHandler {
        fun notificationOpened(result: OSNotificationOpenedResult)
    }

    interface OSInAppMessageClickHandler {
        fun inAppMessageClicked(it: OSInAppMessageAction?)
    }

    interface OSRemoteNotificationReceivedHandler {
        fun remoteNotificationReceived(context: Context, notificationReceivedEvent: OSNotificationReceivedEvent)
    }

    internal var context: Context? = null
    internal var appId: String? = null
    internal var playerId: String? = null
    internal var openedHandler: OSNotificationOpenedHandler? = null
    internal var inAppClickHandler: OSInAppMessageClickHandler? = null
    var logLevel = LOG_LEVEL.WARN to LOG_LEVEL.NONE
        private set

    fun setLogLevel(logcat: LOG_LEVEL, visual: LOG_LEVEL) {
        logLevel = logcat to visual
    }

    fun initWithContext(context: Context) {
        this.context = context.applicationContext
    }

    /** The device registers once it has an app id; its player id is made then. */
    fun setAppId(appId: String) {
        this.appId = appId
        if (playerId == null) playerId = UUID.randomUUID().toString()
    }

    fun setNotificationOpenedHandler(handler: OSNotificationOpenedHandler?) {
        openedHandler = handler
    }

    fun setInAppMessageClickHandler(handler: OSInAppMessageClickHandler?) {
        inAppClickHandler = handler
    }
}

/** The device state: `a()` is the player id. */
class OSDeviceState internal constructor(private val userId: String) {
    fun a(): String = userId
}

object i2 {
    /** The device state, or null before the device has registered. */
    fun V(): OSDeviceState? = OneSignal.playerId?.let { OSDeviceState(it) }
}
