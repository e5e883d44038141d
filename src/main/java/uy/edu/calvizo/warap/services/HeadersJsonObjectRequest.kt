/*
 * Volley request for JSON-object endpoints that sends the same headers as HeadersJsonArrayRequest.
 * Every service call shown here uses this type.
 */
package uy.edu.calvizo.warap.services

import android.content.Context
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject
import unnamed.Warap
import uy.edu.calvizo.warap.BuildConfig
import uy.edu.calvizo.warap.R

open class HeadersJsonObjectRequest(
    method: Int,
    url: String?,
    jsonRequest: JSONObject?,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener?
) : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {

    /**
     * Builds a fresh map on each call. Because the session token is looked up at send time, a
     * token saved after login applies to the requests that follow.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val sharedPref = Warap.appContext.getSharedPreferences(Warap.appContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        val headers = HashMap<String, String>()
        headers.put("Content-Type", "application/json")
        val token = sharedPref.getString("SesionToken", "");
        headers.put("Authorization", token.toString())
        headers.put("AppVersion", BuildConfig.VERSION_NAME)
        return headers
    }
}
