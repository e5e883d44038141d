package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context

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
        // Assigned in MainActivity.onCreate; reading it earlier throws
        // UninitializedPropertyAccessException.
        lateinit var appActivity: Activity
    }
}
