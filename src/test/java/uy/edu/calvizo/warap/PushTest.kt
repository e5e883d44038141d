/*
 * Robolectric tests of push messaging: FcmMessagingService showing a notification, storing and
 * sending a new token, the token sent at sign-in, and the notification extras that LoginActivity
 * turns into the screen to open. The service is built with Robolectric and its callbacks are
 * called directly, as the messaging layer would. StubServer's sessions report the token each
 * session holds.
 */
package uy.edu.calvizo.warap

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uy.edu.calvizo.warap.services.FcmMessagingService
import uy.edu.calvizo.warap.ui.LoginActivity
import uy.edu.calvizo.warap.ui.NotificacionsActivity
import uy.edu.calvizo.warap.ui.comunicados.ComunicadoActivity

@RunWith(RobolectricTestRunner::class)
class PushTest : AppTest() {
    /**
     * A getter, so each read takes the current shadow of the notification manager.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * The FCM token of the server's first session; keys().next() throws if there is no session.
     */
    private fun sessionFcmToken() = StubServer.sessions().let { it.getJSONObject(it.keys().next()).getString("FCMToken") }

    @Test
    fun pushMessageIsShownAndOpensNotificationsUntilHomeClearsIt() {
        val service = Robolectric.buildService(FcmMessagingService::class.java).create().get()
        // A data-only message of type Programada shows no notification.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("TipoNotificacion", "Programada") }))
        assertEquals(0, notifications.size())
        // A message with a title and body shows exactly one notification, and tapping it opens the
        // notifications screen.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("notification.title", "Reunión de padres")
            putString("notification.body", "El jueves a las 18 h")
        }))
        val shown = notifications.allNotifications.single()
        assertEquals("Reunión de padres", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("El jueves a las 18 h", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(NotificacionsActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)

        // Signing in, which opens home, clears the shown notification.
        signIn()
        assertEquals(0, notifications.size())
    }

    @Test
    fun newTokenIsStoredAndSentForTheSession() {
        signIn()
        // onNewToken stores the token in the preferences at once and sends it for the current
        // session, which the server gets later.
        Robolectric.buildService(FcmMessagingService::class.java).create().get().onNewToken("token-nuevo")
        assertEquals("token-nuevo", prefs().getString("FCMToken", ""))
        waitUntil { sessionFcmToken() == "token-nuevo" }
    }

    @Test
    fun signInSendsTheTokenThatLoginActivityIsGiven() {
        // The token is read first; it is made once and kept, so signIn must send the same one.
        val token = FirebaseMessaging.getInstance().token.result
        signIn()
        assertEquals(token, prefs().getString("FCMToken", ""))
        assertEquals(token, sessionFcmToken())
    }

    @Test
    fun notificationExtrasOpenTheirScreen() {
        signIn()
        // With a stored session, extras given to the login screen pick the next screen: Programada
        // opens the notifications.
        val programada = Intent(app, LoginActivity::class.java).putExtra("TipoNotificacion", "Programada")
        open(LoginActivity::class.java, programada)
        nextStarted(NotificacionsActivity::class.java)

        // A Comunicado type with its id as a String opens that comunicado, whose title comes from
        // the server.
        val comunicado = Intent(app, LoginActivity::class.java)
            .putExtra("TipoNotificacion", "Comunicado").putExtra("ComunicadoId", "3")
        open(LoginActivity::class.java, comunicado)
        val screen = open(ComunicadoActivity::class.java, nextStarted(ComunicadoActivity::class.java))
        waitUntil { screen.supportActionBar!!.title.toString() == "Jornada de vacunación" }

        // Here the id is put as an Int, and a failed load of the comunicado makes the screen
        // finish.
        StubServer.failNext("comunicado/3")
        val failed = open(ComunicadoActivity::class.java, Intent(app, ComunicadoActivity::class.java).putExtra("ComunicadoId", 3))
        waitUntil { failed.isFinishing }
    }
}
