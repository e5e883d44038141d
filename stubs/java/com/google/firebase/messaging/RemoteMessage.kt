// Stand-in for Firebase Cloud Messaging's push message, which needs Google Play services and
// Google's servers: made from a Bundle whose "notification.title" and "notification.body" are
// its notification part; without either, the message is data only.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val bundle: Bundle) {
    val notification: Notification?
        get() = if (bundle.containsKey("notification.title") || bundle.containsKey("notification.body"))
            Notification(bundle.getString("notification.title"), bundle.getString("notification.body"))
        else null

    class Notification(val title: String?, val body: String?)
}
