package uy.edu.calvizo.warap

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as Android does, with the stand-in server running: Robolectric creates the
 * manifest's Application, then the activity that the MAIN/LAUNCHER intent resolves to, and this
 * prints what its screen shows. Not part of the tests: README says how to run it.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        StubServer.reset()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        waitUntil { true }
        println("${type.simpleName} shows:")
        texts(activity.window.decorView).forEach { println("  $it") }
    }
}
