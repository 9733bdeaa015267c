// Stand-in for Firebase Crashlytics (a crash-report service): keeps the collection switch only.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    var collectionEnabled = false
        private set

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    companion object {
        private val crashlytics by lazy { FirebaseCrashlytics() }
        fun getInstance(): FirebaseCrashlytics = crashlytics
    }
}
