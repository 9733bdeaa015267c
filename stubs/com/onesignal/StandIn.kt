// Stand-in for the OneSignal push service's side: it delivers pushes, opens them and clicks in-app
// messages, as the service would, through what the app registered.
package com.onesignal

import android.content.Context
import android.content.pm.PackageManager

object StandIn {
    /** A push arrives: handed to the class that the manifest meta-data names. */
    fun receive(context: Context, notification: OSNotification): OSNotificationReceivedEvent {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val name = info.metaData?.getString("com.onesignal.NotificationServiceExtension")
            ?: throw IllegalStateException("no NotificationServiceExtension meta-data")
        val extension = Class.forName(name).getDeclaredConstructor().newInstance()
            as OneSignal.OSRemoteNotificationReceivedHandler
        return OSNotificationReceivedEvent(context, notification).also {
            extension.remoteNotificationReceived(context, it)
        }
    }

    /** The user opens a notification. */
    fun open(notification: OSNotification) {
        OneSignal.openedHandler?.notificationOpened(OSNotificationOpenedResult(notification))
    }

    /** The user clicks an in-app message button. */
    fun click(clickName: String?) {
        OneSignal.inAppClickHandler?.inAppMessageClicked(OSInAppMessageAction(clickName))
    }
}
