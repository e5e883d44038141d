/*
 * Robolectric tests of the home screen reached through signIn: the toolbar title following the
 * bottom navigation, the notification badge, the menu entries that start other screens, sign-out,
 * and a stored session that the server answers with 403. The shown fragment is read from the
 * NavHostFragment's primary navigation fragment, and started screens are checked with nextStarted,
 * which takes Robolectric's record of started activities in order.
 */
package uy.edu.calvizo.warap

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uy.edu.calvizo.warap.ui.CambiarContrasenaActivity
import uy.edu.calvizo.warap.ui.LoginActivity
import uy.edu.calvizo.warap.ui.MisDatosActivity
import uy.edu.calvizo.warap.ui.NotificacionsActivity
import uy.edu.calvizo.warap.ui.alumnos.AlumnoFragment
import uy.edu.calvizo.warap.ui.comunicados.ComunicadosFragment
import uy.edu.calvizo.warap.ui.facturas.FacturasFragment

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {
    /**
     * The fragment the navigation host shows now; null while the host has none.
     */
    private fun shown(main: MainActivity): Fragment? {
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment
    }

    @Test
    fun toolbarBottomNavigationAndBadge() {
        val main = signIn()
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Alumnos", toolbar.title.toString())
        // Alumnos is the start destination, so it is shown without waiting.
        assertTrue(shown(main) is AlumnoFragment)
        val navigation = main.findViewById<BottomNavigationView>(R.id.nav_view)
        // The fragment change arrives through the main looper, hence the wait after each
        // selection.
        navigation.selectedItemId = R.id.navigation_comunicados
        waitUntil { shown(main) is ComunicadosFragment }
        assertEquals("Comunicados", toolbar.title.toString())
        navigation.selectedItemId = R.id.navigation_facturas
        waitUntil { shown(main) is FacturasFragment }

        val badge = main.findViewById<TextView>(R.id.notification_badge)
        waitUntil { badge.visibility == View.VISIBLE }
        // The server starts with two unread notifications.
        assertEquals("2", badge.text.toString())
    }

    @Test
    fun menuOpensNotificationsDataAndPasswordChange() {
        val main = signIn()
        // The badge view exists only once the toolbar menu has been built; the test then clicks
        // its parent, the clickable container, to open the notifications screen.
        waitUntil { main.findViewById<View>(R.id.notification_badge) != null }
        main.findViewById<View>(R.id.notification_badge).parent.let { (it as View).performClick() }
        nextStarted(NotificacionsActivity::class.java)
        // Each nextStarted takes one started intent, so the checks must follow the clicks in the
        // same order.
        shadowOf(main).clickMenuItem(R.id.menu_mydata)
        nextStarted(MisDatosActivity::class.java)
        shadowOf(main).clickMenuItem(R.id.menu_change_password)
        nextStarted(CambiarContrasenaActivity::class.java)
    }

    @Test
    fun signOutEndsTheSessionOnTheServerAndHere() {
        val main = signIn()
        // Sign-out ends the session on the server before home finishes and the login screen
        // starts.
        shadowOf(main).clickMenuItem(R.id.menu_logout)
        waitUntil { main.isFinishing }
        nextStarted(LoginActivity::class.java)
        // No session is left on the server, and both the token and the logged-in flag are gone
        // from the preferences.
        assertEquals(0, StubServer.sessions().length())
        assertFalse(prefs().contains("SesionToken"))
        assertFalse(prefs().getBoolean("IsLogged", false))
    }

    @Test
    fun aCallAnswered403EndsTheSession() {
        // The flag says logged in, but the token is not one StubServer issued, so home's first
        // call is answered 403.
        prefs().edit().putBoolean("IsLogged", true).putString("SesionToken", "terminada").commit()
        val main = open(MainActivity::class.java)
        // A 403 answer ends the session: home finishes, the login screen starts with the
        // session-closed toast, and the stored session is cleared.
        waitUntil { main.isFinishing }
        nextStarted(LoginActivity::class.java)
        assertEquals(text(R.string.sesion_closed_403), toast())
        assertFalse(prefs().getBoolean("IsLogged", false))
        assertFalse(prefs().contains("SesionToken"))
    }
}
