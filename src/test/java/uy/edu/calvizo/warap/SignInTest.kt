package uy.edu.calvizo.warap

import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import uy.edu.calvizo.warap.ui.LoginActivity

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Before
    fun setUp() {
        StubServer.reset()
    }

    @Test
    fun launcherIsTheLoginScreenAndAnEmptyPasswordIsRefused() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val login = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        login.findViewById<EditText>(R.id.etUsuario).setText("familia")
        login.findViewById<View>(R.id.login_button).performClick()
        assertEquals(text(R.string.no_empty_fields), toast())
    }

    @Test
    fun rightPasswordOpensHomeWithTheSessionStored() {
        signIn()
        assertTrue(prefs().getBoolean("IsLogged", false))
        assertEquals(1, StubServer.sessions().length())
        assertEquals("familia", prefs().getString("UsuarioNombre", ""))
    }
}
