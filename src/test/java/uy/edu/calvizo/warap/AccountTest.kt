/*
 * Robolectric tests of the account screens against StubServer: the notifications list with its
 * read marking, the home badge and deleting one or all, the error view when a reply carries no
 * data, the personal data screen with its push setting, and the password change. Each test signs
 * in through signIn, opens screens with open, and uses waitUntil to run the main looper so that
 * Volley's answers are delivered. AppTest resets StubServer before each test, so the counts and
 * rows asserted here come from its starting data.
 */
package uy.edu.calvizo.warap

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uy.edu.calvizo.warap.ui.CambiarContrasenaActivity
import uy.edu.calvizo.warap.ui.MisDatosActivity
import uy.edu.calvizo.warap.ui.NotificacionsActivity

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {
    @Test
    fun notificationsAreMarkedReadDeletedOneThenAll() {
        signIn()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A lambda rather than a value, so each call looks the badge up again; the safe call gives
        // null instead of failing while home has no badge view yet.
        val badge = { home.get().findViewById<TextView>(R.id.notification_badge)?.visibility }
        // The badge must first be seen visible, so that its later change to GONE shows the unread
        // state was cleared.
        waitUntil { badge() == View.VISIBLE }
        val screen = open(NotificacionsActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rvNotifications)
        // Rows are bound only after the answer arrives on the main looper; three is the number of
        // notifications the server starts with.
        waitUntil { list.childCount == 3 }
        // The first row begins with the unread label, the last has none; rows joins each row's
        // visible TextViews with " | ".
        assertEquals("Nueva | Reunión de padres | El jueves a las 18 h en el salón de actos | 15/12/2026 09:30", rows(list)[0])
        assertEquals("Fin de cursos | La fiesta de fin de cursos será el 20 de diciembre | 01/12/2026 08:00", rows(list)[2])

        // The read marking is not seen at once, so each pass opens a fresh screen, lets its list
        // fill to three rows, and holds only when no row starts with the unread label.
        waitUntil {
            val again = open(NotificacionsActivity::class.java).findViewById<RecyclerView>(R.id.rvNotifications)
            waitUntil { again.childCount == 3 }
            rows(again).none { it.startsWith("Nueva |") }
        }
        // The test relies on the pause and resume cycle for home to refresh its badge, which must
        // then hide.
        home.pause().resume()
        waitUntil { badge() == View.GONE }

        // Deleting the first row leaves two, with the former second row, an invoice notification,
        // now on top.
        list.getChildAt(0).findViewById<View>(R.id.deleteNotification).performClick()
        waitUntil { list.childCount == 2 && rows(list)[0].startsWith("Nueva factura") }
        // The menu's delete-all item empties the list, after which the screen shows its
        // no-notifications view.
        shadowOf(screen).clickMenuItem(R.id.deleteAll)
        waitUntil { screen.findViewById<View>(R.id.llNoNotifications).visibility == View.VISIBLE }
        // Many screens and requests were made above, yet only four NetworkDispatcher threads run,
        // the pool of a single Volley RequestQueue, so the screens share one queue.
        assertEquals(4, requestThreads())
    }

    @Test
    fun aReplyWithoutDataShowsTheErrorView() {
        // failNext spends itself on the next call to that path only; handled is registered before
        // signIn so it counts both count requests that follow, the failed one included, and the
        // test goes on only after both have finished.
        StubServer.failNext("notificacion/count")
        val counts = handled("notificacion/count", 2)
        signIn()
        waitUntil(counts)
        // Each failure is armed just before the screen that makes that call, so no earlier request
        // uses it up.
        StubServer.failNext("misdatos")
        val datos = open(MisDatosActivity::class.java)
        // incError is the error layout, made visible when the reply has no data.
        waitUntil { datos.findViewById<View>(R.id.incError).visibility == View.VISIBLE }
        StubServer.failNext("notificacion")
        val notifications = open(NotificacionsActivity::class.java)
        waitUntil { notifications.findViewById<View>(R.id.incError).visibility == View.VISIBLE }
    }

    @Test
    fun misDatosShowsTheDataAndChangesThePushSetting() {
        signIn()
        val datos = open(MisDatosActivity::class.java)
        // The scroll view with the data becomes visible only once the answer has been bound.
        waitUntil { datos.findViewById<View>(R.id.svDatosMisDatos).visibility == View.VISIBLE }
        fun shown(id: Int) = datos.findViewById<TextView>(id).text.toString()
        assertEquals("Laura", shown(R.id.tvMisDatosNombresEdit))
        assertEquals("3.456.789-0", shown(R.id.tvMisDatosDocumentoEdit))
        assertEquals("Av. Italia 1234", shown(R.id.tvMisDatosDomicilioEdit))
        assertEquals("Enfermera", shown(R.id.tvMisDatosOcupacionEdit))
        // Several e-mail addresses are joined by ", ", while phones take one line each, with a
        // trailing newline.
        assertEquals("laura@correo.example, lfernandez@trabajo.example", shown(R.id.tvMisDatosEmailsEdit))
        assertEquals("099123456 Celular\n24871234 Trabajo\n", shown(R.id.tvMisDatosTelefonosEdit))
        val push = datos.findViewById<CheckBox>(R.id.cbRecibirNotificaciones)
        assertTrue(push.isChecked)
        // Clicking the box sends the new setting to the server; the box alone proves nothing, so
        // the next loop reads the value back through fresh screens.
        push.performClick()

        // Reopened until a screen filled from the server shows the box unchecked, which shows the
        // change was stored there.
        waitUntil {
            val again = open(MisDatosActivity::class.java)
            waitUntil { again.findViewById<View>(R.id.svDatosMisDatos).visibility == View.VISIBLE }
            !again.findViewById<CheckBox>(R.id.cbRecibirNotificaciones).isChecked
        }
        // Still one queue's threads, after every reopened screen.
        assertEquals(4, requestThreads())
    }

    @Test
    fun passwordChangeChecksItsFieldsThenTheServer() {
        signIn()
        val screen = open(CambiarContrasenaActivity::class.java)
        // The fields are the current password, the new one and its confirmation, in the order
        // change fills them.
        val fields = listOf(R.id.etCurrentPassword, R.id.etPassword, R.id.etConfirmPassword).map { screen.findViewById<EditText>(it) }
        // zip pairs fields with values, so passing fewer values leaves the remaining fields as
        // they were.
        fun change(vararg values: String) {
            fields.zip(values).forEach { (field, value) -> field.setText(value) }
            screen.findViewById<View>(R.id.btnConfirm).performClick()
        }
        // The two local checks answer at once, without waitUntil: an empty field, then a
        // confirmation that differs from the new password.
        change("clave123", "nueva123", "")
        assertEquals(text(R.string.no_empty_fields), toast())
        change("clave123", "nueva123", "nueva124")
        assertEquals(text(R.string.passwords_doesnt_fatch), toast())
        // A wrong current password passes the local checks; the refusal text comes from the
        // server's reply and the screen stays open.
        change("otra", "nueva123", "nueva123")
        waitUntil { toast() == "La contraseña actual no es correcta" }
        assertFalse(screen.isFinishing)
        // With the right values the screen finishes and shows the success text.
        change("clave123", "nueva123", "nueva123")
        waitUntil { screen.isFinishing }
        assertEquals(text(R.string.password_change_success), toast())

        // Clearing the preferences drops the stored session so signIn goes through the login
        // screen again; signing in with the new password shows the server kept it.
        prefs().edit().clear().commit()
        signIn("familia", "nueva123")
    }
}
