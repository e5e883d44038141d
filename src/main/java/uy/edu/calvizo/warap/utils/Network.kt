/*
 * Reports whether the activity's connectivity manager has an active network that is connected;
 * having no active network counts as offline.
 */
package uy.edu.calvizo.warap.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager

object Network {

    fun HaveConnection(act: Activity): Boolean {
        val connectivityManager = act.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isConnected
    }

}
