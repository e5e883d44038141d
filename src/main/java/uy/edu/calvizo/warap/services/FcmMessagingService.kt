/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications and reports new FCM
 * registration tokens to the server. onMessageReceived hands each message to sendNotification.
 * That method builds a notification from the message's title and body, and tapping it opens
 * NotificacionsActivity. From API 26 the sound, vibration and lights are configured on a
 * notification channel; below that they are set on the builder. onNewToken goes through the
 * companion sendRegistrationToServer, which saves the token in shared preferences and POSTs it,
 * with the stored session token, on the shared Volley queue.
 */
package uy.edu.calvizo.warap.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.android.volley.Request
import com.android.volley.Response
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONException
import org.json.JSONObject
import unnamed.Warap
import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.ui.NotificacionsActivity

public class FcmMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        sendNotification(remoteMessage)
    }

    // Metodo que permite crear y enviar las notificaciones
    private fun sendNotification(remoteMessage: RemoteMessage) {
        // The id stays 0 and notify uses the same tag every time, so a new notification replaces
        // the one still shown instead of stacking beside it.
        var notifyId = 0

        // Al hacer click en una notificacion se abre NotificacionsActivity
        val intent = Intent(this, NotificacionsActivity::class.java)
        // If NotificacionsActivity is already in the task, the activities above it are finished
        // rather than another copy being stacked over them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val channelId = getString(R.string.notifications_channel_id)
        val channelName = getString(R.string.notifications_channel_name)
        // A data-only message has a null notification payload, so nothing is built or shown for
        // it.
        remoteMessage.notification?.let {
            val notifyTitle = it.title
            val text = it.body

            val notification: Notification.Builder
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = Notification.Builder(this, channelId)
            } else {
                notification = Notification.Builder(this)
            }

            // set notification their description title.
            notification.setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(notifyTitle)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

            // From API 26, importance, sound, vibration and lights belong to the channel.
            // Re-creating a channel with an existing id does not change these settings, so they
            // apply only when the channel is first created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Configure the notification channel.
                val chann = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
                chann.setSound(defaultSoundUri, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build())
                chann.enableVibration(true)
                // The pattern alternates off and on times in milliseconds, starting with a delay:
                // wait 100, vibrate 200, pause 200, vibrate 50.
                chann.vibrationPattern = longArrayOf(100, 200, 200, 50)
                chann.enableLights(true)
                chann.lightColor = Color.YELLOW
                notificationManager.createNotificationChannel(chann)
                notification.setChannelId(channelId)
            }
            else {
                // Without channels, colour, priority, sound and lights go on each notification;
                // the light flashes yellow for 1000 ms on and 1000 ms off.
                notification.setColor(ContextCompat.getColor(applicationContext, R.color.primaryColor));
                notification.setPriority(Notification.PRIORITY_HIGH)
                notification.setSound(defaultSoundUri)
                notification.setLights(Color.YELLOW, 1000, 1000)
            }

            notificationManager.notify("", notifyId, notification.build())
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        sendRegistrationToServer(token)
    }

    companion object {
        /**
         * Living in the companion, this can be called without a service instance. commit writes
         * the FCM token synchronously before the request is built, and the session token goes both
         * in the body and, through HeadersJsonObjectRequest, in the Authorization header. The
         * POST's outcome is not reported back.
         */
        fun sendRegistrationToServer(token: String) {
            val sharedPref = Warap.appContext.getSharedPreferences(Warap.appContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
            val sesionToken = sharedPref.getString("SesionToken", "");
            with (sharedPref.edit()) {
                putString("FCMToken", token)
                commit()
            }

            val queue = Warap.queue
            val url = "https://school.example/services/sd/security/updatefcm"
            val jsonBody = JSONObject()

            try {
                jsonBody.put("SesionToken", sesionToken)
                jsonBody.put("FCMToken", token)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val postRequest = HeadersJsonObjectRequest(
                Request.Method.POST, url, jsonBody,
                Response.Listener { response ->
                },
                Response.ErrorListener { error ->
                    // Error al enviar el POST
                }
            )
            queue.add(postRequest)
        }
    }
}
