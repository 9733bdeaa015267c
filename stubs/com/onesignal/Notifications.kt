// Stand-in for OneSignal's notification types (a push service: no server behind it).
package com.onesignal

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import org.json.JSONObject

open class OSNotification(val title: String?, private val body: String?, val additionalData: JSONObject?) {
    /** The body text. */
    fun d(): String? = body

    fun mutableCopy(): OSMutableNotification = OSMutableNotification(title, body, additionalData)
}

class OSMutableNotification(title: String?, body: String?, additionalData: JSONObject?) :
    OSNotification(title, body, additionalData) {
    var extender: NotificationCompat.Extender? = null
        private set

    fun setExtender(extender: NotificationCompat.Extender?) {
        this.extender = extender
    }
}

/** A push as it arrives; what `complete` gets decides it: null drops it, a notification is shown. */
class OSNotificationReceivedEvent(private val context: Context, private val notification: OSNotification) {
    var completed = false
        private set
    var shown: android.app.Notification? = null
        private set

    fun getNotification(): OSNotification = notification

    fun complete(result: OSMutableNotification?) {
        check(!completed) { "complete was already called" }
        completed = true
        if (result == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // The stub posts only the title, body and app icon on its own channel, whereas OneSignal's
        // own processing also applies the push's other fields.
        var builder = NotificationCompat.Builder(context, CHANNEL)
            .setContentTitle(result.title)
            .setContentText(result.d())
            .setSmallIcon(context.applicationInfo.icon)
        result.extender?.let { builder = it.extend(builder) }
        shown = builder.build().also {
            NotificationManagerCompat.from(context).notify(System.identityHashCode(this), it)
        }
    }

    companion object {
        private const val CHANNEL = "onesignal_push"
    }
}

class OSNotificationOpenedResult(val notification: OSNotification)

class OSInAppMessageAction(val clickName: String?)
