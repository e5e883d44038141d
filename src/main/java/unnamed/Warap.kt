package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class Warap : Application ()
{
    override fun onCreate ()
    {
        super.onCreate()
        appContext = applicationContext
    }

    companion object
    {
        lateinit var appContext: Context
        // The one request queue of the app: its dispatcher threads start on the first call.
        val queue: RequestQueue by lazy { Volley.newRequestQueue(appContext) }
        // Assigned in MainActivity.onCreate; reading it earlier throws
        // UninitializedPropertyAccessException.
        lateinit var appActivity: Activity
    }
}
