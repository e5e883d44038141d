/*
 * Sends password change, expired-password change, login and logout requests to a remote security
 * service through the shared Volley queue held by Warap, and reports each outcome through a
 * callback rather than a return value. Login stores the session token, user fields and the
 * expired-password flag in the app's private shared preferences. Logout reads that token to build
 * its URL and clears it once the server answers. Handle403 clears the same keys locally and sends
 * the user back to LoginActivity. Each callback runs later, when the queue delivers the response,
 * so callers must not expect a result when the method returns.
 */
package uy.edu.calvizo.warap.services

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest

import org.json.JSONException
import org.json.JSONObject

import unnamed.Warap

import uy.edu.calvizo.warap.BuildConfig
import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.ui.LoginActivity
import uy.edu.calvizo.warap.utils.Algoritms

class SecurityService{

    companion object {

        /**
         * Both passwords are hashed with Algoritms.getMD5 before sending. The callback gets (true,
         * "") when the response's State is true, or false with the server's Message otherwise. On
         * a network or HTTP error it gets false with the localized error_server text. A null
         * password throws at the !! before anything is queued.
         */
        fun ChangePassword(oldPass: String?, newPass: String?, res: (Boolean, String) -> Unit){

            val queue = Warap.queue
            val parameters = JSONObject()
            // A JSONException is only printed, so the request is still sent with whatever fields
            // were put before it.
            try {
                parameters.put("OldPass", Algoritms.getMD5(oldPass!!))
                parameters.put("NewPass", Algoritms.getMD5(newPass!!))
            } catch (e: JSONException) {
                e.printStackTrace()
            }


            val req = HeadersJsonObjectRequest(Request.Method.POST,
                                               "https://portal.example/services/sd/security/changepassword",
                                                parameters,
                    Response.Listener<JSONObject> { response ->
                        if(response.getBoolean("State")){
                            res(true, "")
                        }
                        else{
                            var message = response.getString("Message")
                            res(false, message)
                        }
                    },
                    Response.ErrorListener {
                        val message = Warap.appContext.getString(R.string.error_server)
                        res(false, message)
                    })

            queue.add(req)
        }

        /**
         * Only the new password's hash is sent. On success the stored UsuarioContrasenaVencida
         * flag is cleared before the callback runs, so later reads of that flag see the password
         * as current.
         */
        fun ChangePasswordExpired(newPass: String?, res: (Boolean, String) -> Unit){

            val sharedPref = Warap.appContext.getSharedPreferences(Warap.appContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
            val queue = Warap.queue
            val parameters = JSONObject()
            try {
                parameters.put("NewPass", Algoritms.getMD5(newPass!!))
            } catch (e: JSONException) {
                e.printStackTrace()
            }


            val req = HeadersJsonObjectRequest(Request.Method.POST,
                                               "https://portal.example/services/sd/security/changeexpiredpassword",
                                               parameters,
                    Response.Listener<JSONObject> { response ->

                        Log.d("RESPONSE: ", response.toString())

                        if(response.getBoolean("State")){

                            with (sharedPref.edit()) {
                                putBoolean("UsuarioContrasenaVencida", false)
                                // commit() writes synchronously, so the cleared flag is already
                                // stored when res is called.
                                commit()
                            }

                            res(true, "")
                        }
                        else{
                            var message = response.getString("Message")
                            res(false, message)
                        }
                    },
                    Response.ErrorListener { error ->
                        Log.println(Log.ERROR, "SERVER ERROR", error?.message.toString() )
                        val message = Warap.appContext.getString(R.string.error_server)
                        res(false, message)
                    })

            queue.add(req)
        }

        /**
         * The callback receives (success, passwordExpired, message). For example, State true with
         * UsuarioContrasenaVencida true in the response yields res(true, true, ""). Every failure
         * path passes false for passwordExpired, so callers should check success first.
         */
        fun Login(username: String?, password: String?, res: (Boolean, Boolean, String) -> Unit){

            val sharedPref = Warap.appContext.getSharedPreferences(Warap.appContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
            // If no FCM token has been stored yet, this is "", and the request sends an empty
            // FCMToken field rather than omitting it.
            val token = sharedPref.getString("FCMToken", "")
            val queue = Warap.queue
            val parameters = JSONObject()
            try {
                parameters.put("UsuarioNombre", username)
                // A null password throws here before the request is built, the same as in the
                // password-change methods.
                parameters.put("UsuarioContrasena", Algoritms.getMD5(password!!))
                parameters.put("OS", "Android")
                parameters.put("OSVersion", Build.VERSION.RELEASE)
                parameters.put("Fabricante", Build.MANUFACTURER)
                parameters.put("Modelo", Build.MODEL)
                parameters.put("FCMToken", token)
                parameters.put("AppVersion", BuildConfig.VERSION_NAME)
            } catch (e: JSONException) {
                e.printStackTrace()
            }


            val req = JsonObjectRequest(Request.Method.POST,
                                        "https://portal.example/services/sd/security/login",
                                        parameters,
                    Response.Listener<JSONObject> { response ->

                        if(response.getBoolean("State")){

                            // Declared outside the with block so the value read from the response
                            // can still be passed to res after the edit is committed.
                            val passwordExpired: Boolean
                            // Every value is read from the Sesion object. If any key is missing,
                            // getJSONObject, getString or getBoolean throws before commit(), so
                            // none of this batch is saved.
                            with (sharedPref.edit()) {
                                putString("SesionToken", response.getJSONObject("Sesion").getString("SesionToken"))
                                putString("UsuarioNombre", response.getJSONObject("Sesion").getJSONObject("Usuario").getString("UsuarioNombre"))
                                putString("UsuarioNombres", response.getJSONObject("Sesion").getJSONObject("Usuario").getString("UsuarioNombres"))
                                putString("IdFamiliar", response.getJSONObject("Sesion").getJSONObject("Usuario").getJSONObject("ExtraData").getString("IdFamiliar"))
                                passwordExpired = response.getJSONObject("Sesion").getJSONObject("Usuario").getBoolean("UsuarioContrasenaVencida")
                                putBoolean("UsuarioContrasenaVencida", passwordExpired)
                                putBoolean("IsLogged", true)
                                commit()
                            }

                            res(true, passwordExpired, "")
                        }
                        else{
                            var message = response.getString("Message")
                            res(false, false, message)
                        }
                    },
                    Response.ErrorListener { error ->
                        Log.println(Log.ERROR, "SERVER ERROR", error?.message.toString() )
                        val message = Warap.appContext.getString(R.string.error_server)
                        res(false, false, message)
                    })

            queue.add(req)
        }


        /**
         * The stored session token is appended to the URL path. With no token stored, the path
         * simply ends in "logout/". The response body is ignored. Stored keys are removed only
         * when the request succeeds; on an error the session stays stored and res(false) is
         * called.
         */
        fun Logout(res: (Boolean) -> Unit){

            val sharedPref = Warap.appContext.getSharedPreferences(Warap.appContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
            val queue = Warap.queue

            val req = StringRequest(Request.Method.GET,
                                    "https://portal.example/services/sd/security/logout/" + sharedPref.getString("SesionToken", ""),
                Response.Listener<String> { response ->

                    with (sharedPref.edit()) {
                        // Only SesionToken and IsLogged are removed. UsuarioNombre, IdFamiliar and
                        // the other login fields remain in preferences.
                        remove("SesionToken")
                        remove("IsLogged")
                        commit()
                    }

                    res(true)
                },
                Response.ErrorListener {
                    res(false)
                })

            queue.add(req)
        }

        /**
         * Ends the session locally without contacting the server. It removes the same two keys as
         * Logout, shows a toast, starts LoginActivity and finishes Warap.appActivity.
         */
        fun Handle403(){
            val sharedPref = Warap.appContext.getSharedPreferences(Warap.appContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE)

            with (sharedPref.edit()) {
                remove("SesionToken")
                remove("IsLogged")
                commit()
            }

            val intent = Intent(Warap.appContext, LoginActivity::class.java)
            // NEW_TASK allows starting an activity from a context that is not an Activity.
            // CLEAR_TOP removes activities above an existing LoginActivity in its task.
            intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            Toast.makeText(Warap.appContext, Warap.appContext.getString(R.string.sesion_closed_403), Toast.LENGTH_LONG).show()
            Warap.appContext.startActivity(intent)
            // The current activity is finished after LoginActivity is started, so the user cannot
            // navigate back into the screen that received the 403.
            Warap.appActivity.finish()
        }

    }

}
