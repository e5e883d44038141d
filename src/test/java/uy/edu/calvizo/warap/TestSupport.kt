package uy.edu.calvizo.warap

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.RequestQueue
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.Writer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.Warap
import uy.edu.calvizo.warap.ui.LoginActivity

/** Runs the stand-in of the school's server (stubs/server) for the tests and the launcher. */
object StubServer {
    private lateinit var control: Writer
    private lateinit var replies: BufferedReader

    private fun command(line: String): String {
        if (!::control.isInitialized) {
            val process = ProcessBuilder("python3", "stubs/server/server.py", System.getProperty("stub.tls.dir"))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            control = process.outputStream.writer()
            replies = BufferedReader(InputStreamReader(process.inputStream))
            check(replies.readLine() == "ready") { "the stand-in server did not start" }
        }
        control.write(line + "\n")
        control.flush()
        return replies.readLine()
    }

    /** Starts the server if needed, with its data as data.json gives it and no sessions. */
    fun reset() = command("reset")

    /** The next call of path (under /services/sd/) is answered with an error and no data. */
    fun failNext(path: String) = command("fail $path")

    /** The server's sessions: token -> {UsuarioNombre, FCMToken}. */
    fun sessions() = JSONObject(command("state"))
}

val app: Context get() = RuntimeEnvironment.getApplication()

fun prefs(): SharedPreferences =
    app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)

/** Runs the main looper until the condition holds, as Volley's answers arrive on it. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Holds once that many requests whose URL ends with path have been answered and handled. */
fun handled(path: String, times: Int = 1): () -> Boolean {
    var done = 0
    Warap.queue.addRequestEventListener { request, event ->
        if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.url.endsWith(path)) done++
    }
    return { done >= times }
}

/**
 * Each test starts with the stand-in's data as data.json gives it, and ends by dropping the app's
 * answers still to come, so that none reaches the next test's fresh app.
 */
abstract class AppTest {
    @Before
    fun resetServer() {
        StubServer.reset()
    }

    @After
    fun dropAnswersLeft() {
        Warap.queue.cancelAll(RequestQueue.RequestFilter { true })
    }
}

/** The request threads running: one queue's worth however many calls the app has made. */
fun requestThreads() = Thread.getAllStackTraces().keys.count { it is com.android.volley.NetworkDispatcher }

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun text(id: Int) = app.getString(id)

/** The activity that the app started last, with the class expected. */
fun nextStarted(expected: Class<out Activity>): Intent {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(expected.name, intent?.component?.className)
    return intent
}

fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T =
    Robolectric.buildActivity(type, intent).setup().get()

/** Types the user and the password into LoginActivity and presses its button. */
fun press(login: LoginActivity, user: String, password: String) {
    login.findViewById<android.widget.EditText>(R.id.etUsuario).setText(user)
    login.findViewById<android.widget.EditText>(R.id.etContrasena).setText(password)
    login.findViewById<View>(R.id.login_button).performClick()
}

/** Signs in through LoginActivity as the user does, and returns the MainActivity it opens. */
fun signIn(user: String = "familia", password: String = "clave123"): MainActivity {
    val login = open(LoginActivity::class.java)
    press(login, user, password)
    waitUntil { login.isFinishing }
    return open(MainActivity::class.java, nextStarted(MainActivity::class.java))
}

/** The texts of a list's rows, each row's TextViews joined by " | ". */
fun rows(list: RecyclerView): List<String> = (0 until list.childCount).map { i ->
    texts(list.getChildAt(i)).joinToString(" | ")
}

/** The texts that a view shows, a hint in brackets where a field is empty. */
fun texts(view: View): List<String> = if (view.visibility != View.VISIBLE) listOf() else when (view) {
    is android.widget.TextView -> listOf(if (view.text.isEmpty() && view.hint != null) "(${view.hint})" else view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> listOf()
}
