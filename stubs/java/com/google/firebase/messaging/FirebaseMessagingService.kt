// Stand-in for Firebase Cloud Messaging's service, which needs Google Play services and Google's
// servers: Android creates it from the manifest, and whoever delivers a push message or a new
// token calls onMessageReceived or onNewToken.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
