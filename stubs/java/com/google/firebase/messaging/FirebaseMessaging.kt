// Stand-in for Firebase Cloud Messaging's client, which needs Google Play services and Google's
// servers: the push token is made once on this device and kept in a private preference file.
package com.google.firebase.messaging

import android.app.ActivityThread
import android.content.Context
import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {
    val token: Task<String>
        get() {
            val prefs = ActivityThread.currentApplication()
                .getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
            var token = prefs.getString("token", null)
            if (token == null) {
                token = UUID.randomUUID().toString()
                prefs.edit().putString("token", token).commit()
            }
            return Task(token)
        }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
