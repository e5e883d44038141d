/*
 * Robolectric tests of LoginActivity: the launcher entry, the checks made before any call, the
 * stored session, and the server's answers. press types the user and password and clicks the
 * button. A good sign-in stores IsLogged, UsuarioNombre and SesionToken in the preferences, and a
 * user whose password has expired goes through ContrasenaVencidaActivity first.
 */
package uy.edu.calvizo.warap

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uy.edu.calvizo.warap.ui.ContrasenaVencidaActivity
import uy.edu.calvizo.warap.ui.LoginActivity

@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTest() {
    @Test
    fun launcherIsTheLoginScreenAndAnEmptyPasswordIsRefused() {
        // The launch intent, resolved from the manifest as the launcher would, must name
        // LoginActivity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        press(login, "familia", "")
        // An empty password is refused with a toast at once, so no waitUntil is needed.
        assertEquals(text(R.string.no_empty_fields), toast())
    }

    @Test
    fun withoutConnectionAToastIsShown() {
        val login = open(LoginActivity::class.java)
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the login is refused before any request.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        press(login, "familia", "clave123")
        assertEquals(text(R.string.no_internet_conection), toast())
    }

    @Test
    fun rightPasswordOpensHomeWithTheSessionStored() {
        signIn()
        assertTrue(prefs().getBoolean("IsLogged", false))
        assertEquals("familia", prefs().getString("UsuarioNombre", ""))
        // The stored token is the key of the server's only session.
        assertEquals(prefs().getString("SesionToken", ""), StubServer.sessions().keys().next())
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val login = open(LoginActivity::class.java)
        press(login, "familia", "otra")
        // The server's refusal arrives on the main looper; its text is shown as sent, and the
        // login stays open with nothing stored.
        waitUntil { toast() != null }
        assertEquals("Usuario o contraseña incorrectos", toast())
        assertFalse(login.isFinishing)
        assertFalse(prefs().getBoolean("IsLogged", false))
    }

    @Test
    fun storedSessionGoesStraightOn() {
        // With the logged-in flag set, the login screen finishes at once and starts home; with the
        // expired flag also set, it starts the password change instead.
        prefs().edit().putBoolean("IsLogged", true).commit()
        assertTrue(open(LoginActivity::class.java).isFinishing)
        nextStarted(MainActivity::class.java)
        prefs().edit().putBoolean("UsuarioContrasenaVencida", true).commit()
        open(LoginActivity::class.java)
        nextStarted(ContrasenaVencidaActivity::class.java)
    }

    @Test
    fun expiredPasswordIsChangedThenSignsIn() {
        val login = open(LoginActivity::class.java)
        // The server answers this user's sign-in with an expired password.
        press(login, "vencido", "clave456")
        waitUntil { login.isFinishing }
        val change = open(ContrasenaVencidaActivity::class.java, nextStarted(ContrasenaVencidaActivity::class.java))
        val first = change.findViewById<EditText>(R.id.etContrasena)
        val second = change.findViewById<EditText>(R.id.etContrasenaConfirm)
        val button = change.findViewById<View>(R.id.changepassword_button)
        first.setText("nueva456")
        second.setText("nueva457")
        button.performClick()
        // Entries that differ are refused locally.
        assertEquals(text(R.string.passwords_doesnt_fatch), toast())
        second.setText("nueva456")
        button.performClick()
        waitUntil { change.isFinishing }
        nextStarted(MainActivity::class.java)
        // After the change the expired flag is cleared and home starts.
        assertFalse(prefs().getBoolean("UsuarioContrasenaVencida", true))

        // Signing in again with the new password must start nothing more: signIn already took
        // home's intent, so any pending password-change intent would still be there.
        prefs().edit().clear().commit()
        signIn("vencido", "nueva456")
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
