/*
 * Reads and updates the user's MisDatos record on the server. get issues a GET and parses the
 * Datos object, with its Telefonos and Emails arrays, into a MisDatos. It reports the result
 * through res as (success, error message, data). A 403, whether it arrives in the JSON body or as
 * the HTTP status, goes to SecurityService.Handle403, and res is then not called. setNotifications
 * POSTs the RecibePush flag.
 */
package uy.edu.calvizo.warap.services

import com.android.volley.Request
import com.android.volley.Response
import org.json.JSONException
import org.json.JSONObject
import unnamed.Warap
import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.models.Email
import uy.edu.calvizo.warap.models.MisDatos
import uy.edu.calvizo.warap.models.Telefono

class MisDatosService {
    @Suppress("UNUSED_VARIABLE")
    companion object {
        /**
         * Whenever res is called it receives a non-null MisDatos. On success that is the parsed
         * record with an empty message; on failure it is a fresh MisDatos with the error_server
         * string.
         */
        fun get(res: (Boolean, String, MisDatos) -> Unit) {
            val queue = Warap.queue
            val url = "https://school.example/services/sd/misdatos/"
            val jsonObjReq = HeadersJsonObjectRequest(
                Request.Method.GET, url, null,
                Response.Listener { response ->
                    if(response.has("Datos"))
                    {
                        // getInt, getString, getBoolean and getJSONArray throw JSONException when
                        // a field is missing or has another type, so every field read here must be
                        // present.
                        val datosJson = response.getJSONObject("Datos")
                        val datos = MisDatos()
                        datos.familiarId = datosJson.getInt("FamiliarId")
                        datos.familiarDocumento = datosJson.getString("FamiliarDocumento")
                        datos.familiarNombres = datosJson.getString("FamiliarNombres")
                        datos.familiarApellidos = datosJson.getString("FamiliarApellidos")
                        datos.familiarDocumentoTipo = datosJson.getString("FamiliarDocumentoTipo")
                        datos.familiarDireccion = datosJson.getString("FamiliarDireccion")
                        datos.familiarLugarTrabajo = datosJson.getString("FamiliarLugarTrabajo")
                        datos.familiarOcupacion = datosJson.getString("FamiliarOcupacion")
                        datos.recibePush = datosJson.getBoolean("RecibePush")

                        // Leo los telefonos
                        val telefonosJson = datosJson.getJSONArray("Telefonos")
                        // Entries are copied into model objects and added in array order; an empty
                        // array adds nothing.
                        for (j in 0 until telefonosJson.length()) {
                            val tp = telefonosJson.getJSONObject(j)
                            val telefono = Telefono()
                            telefono.familiarId = tp.getInt("FamiliarId")
                            telefono.telefonoId = tp.getInt("TelefonoId")
                            telefono.telefonoNumero = tp.getString("TelefonoNumero")
                            telefono.telefonoReferencia = tp.getString("TelefonoReferencia")
                            datos.AddTelefono(telefono)
                        }

                        // Leo los emails
                        val emailsJson = datosJson.getJSONArray("Emails")
                        for (j in 0 until emailsJson.length()) {
                            val em = emailsJson.getJSONObject(j)
                            val email = Email()
                            email.familiarId = em.getInt("FamiliarId")
                            email.emailId = em.getInt("EmailId")
                            email.emailDireccion = em.getString("EmailDireccion")
                            datos.AddEmail(email)
                        }

                        res(true,"", datos)
                    }
                    else {
                        // optInt gives 0 when http_code is absent, so a body with neither Datos
                        // nor a 403 code ends in the generic server error. For example,
                        // {"http_code":403} runs Handle403 and res is never called.
                        if(response.optInt("http_code") == 403) {
                            SecurityService.Handle403()
                        } else {
                            res(false, Warap.appContext.getString(R.string.error_server), MisDatos())
                        }
                    }
                },
                Response.ErrorListener { error ->
                    if(error != null) {
                        // networkResponse is null when no HTTP reply arrived, such as on a timeout
                        // or with no connection. Those cases, and any status other than 403, fall
                        // through to the generic error.
                        if(error.networkResponse != null) {
                            if(error.networkResponse.statusCode == 403)
                            {
                                SecurityService.Handle403()
                                // Returning skips res, matching the body-level 403 branch above.
                                return@ErrorListener
                            }
                        }
                    }
                    res(false, Warap.appContext.getString(R.string.error_server), MisDatos())
                }
            )
            queue.add(jsonObjReq)
        }

        /**
         * The flag is the only body field. Neither the reply's State value nor an error is passed
         * back to the caller.
         */
        fun setNotifications(enabled: Boolean) {
            val queue = Warap.queue
            val url = "https://school.example/services/sd/misdatos/setpush"
            val jsonBody = JSONObject()

            try {
                jsonBody.put("RecibePush", enabled)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val postRequest = HeadersJsonObjectRequest(
                Request.Method.POST, url, jsonBody,
                Response.Listener { response ->
                    val state: Boolean = response.getBoolean("State")
                },
                Response.ErrorListener { error ->

                }
            )

            // The request runs asynchronously on the app's one request queue.
            queue.add(postRequest)
        }
    }
}
