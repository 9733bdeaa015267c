/*
 * Intercepts each incoming OneSignal push before it is shown and decides whether to drop it or
 * style it. The handler reads the payload's additional data. A low version number ends the event
 * with null, so nothing is displayed, and so does a type of 2 while the stored VIP update flag is
 * set. Otherwise it attaches NotificationBuilderExtender to a mutable copy, which applies the
 * app's accent color and status bar icon when the notification is built. Every path calls complete
 * exactly once and returns right after.
 */
package com.lordanor.firevpn.application.notification

import android.content.Context
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.locale.LocaleHelper
import com.onesignal.OSMutableNotification
import com.onesignal.OSNotification
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal
import com.vpnmaster.hotvpn.serveronline.R
import com.lordanor.firevpn.application.AppPreferences
import com.lordanor.firevpn.application.MainApplication

class NotificationServiceExtension : OneSignal.OSRemoteNotificationReceivedHandler {

    /**
     * Evaluated on every access.
     */
    private val isArabicLocale: Boolean
        get() {
            // Uses the application-wide locale rather than the context passed to the handler, and
            // throws if MainApplication.instance is still null.
            val locale = LocaleHelper.getLocale(MainApplication.instance!!)
            return locale.language.equals("ar", ignoreCase = true)
        }

    override fun remoteNotificationReceived(
        context: Context,
        notificationReceivedEvent: OSNotificationReceivedEvent
    ) {
        val notification: OSNotification = notificationReceivedEvent.getNotification()
        Log.d(TAG, "title: ${notification.title}")
        val additionalData = notification.additionalData

        // With no additional data, every filter is skipped and the notification is always shown.
        if (additionalData != null) {
            val title: String
            val message: String

            // A missing key for the chosen language reads as empty, so the filters below still run.
            if (isArabicLocale) {
                title = additionalData.optString("title_ar")
                message = additionalData.optString("message_ar")
            } else {
                title = additionalData.optString("title")
                message = additionalData.optString("message")
            }

            // has() guards getInt, which would throw on a missing key. Version 19 gives 19 >= 19
            // and is dropped, while version 20 is shown.
            if (additionalData.has("version") && 19 >= additionalData.getInt(
                    "version"
                )
            ) {
                notificationReceivedEvent.complete(null)
                return
            }

            // Only type 2 with the flag set is dropped, and every other type falls through to
            // display.
            if (additionalData.has("type") && additionalData.getInt("type") == 2) {
                val appPreferences = AppPreferences(MainApplication.instance!!)

                if (appPreferences.isVipUpdate) {
                    notificationReceivedEvent.complete(null)
                    return
                }
            }

        }

        val extender = NotificationBuilderExtender(context)
        val mutableNotification: OSMutableNotification = notification.mutableCopy()
        mutableNotification.setExtender(extender)
        notificationReceivedEvent.complete(mutableNotification)
    }

    internal class NotificationBuilderExtender(private val context: Context) :
        NotificationCompat.Extender {
        override fun extend(builder: NotificationCompat.Builder): NotificationCompat.Builder {
            // Sets the notification accent color to the primary color.
            builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            // Sets the status bar icon
            builder.setSmallIcon(R.drawable.ic_stat_onesignal_default)

            return builder
        }
    }

    companion object {
        private const val TAG = "NotificationServiceExtension"
    }
}
