/*
 * Wraps the server's notification endpoints as callbacks on the class. Each method queues one
 * Volley request on the shared Warap.queue and reports the result later through its res lambda, so
 * nothing is known when the call returns. Reads count as successful only when the reply has the
 * expected key (Count or Data), while writes succeed whenever the success listener fires. A 403,
 * sent either as the HTTP status or as an http_code field in the body, goes to
 * SecurityService.Handle403, and res is not called in that case.
 */
package uy.edu.calvizo.warap.services

import android.content.Context
import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import org.json.JSONException
import org.json.JSONObject
import unnamed.Warap
import uy.edu.calvizo.warap.models.Notificacion
import java.util.ArrayList

/**
 * Clase utilizada para interactuar con la aplicación web
 */
class NotificacionService {
    /**
     * Everything lives in the companion so callers use NotificacionService.GetCount(...) without
     * an instance; no state is kept between calls.
     */
    companion object {
        fun GetCount(context: Context, res: (Boolean, Int) -> Unit) {
            // Every call goes through the app's one request queue.
            val queue = Warap.queue
            val url = "https://app-server.example/services/sd/notificacion/count"
            queue.add(HeadersJsonObjectRequest(Request.Method.GET, url, null,
                Response.Listener {
                    // Success is decided by the key alone, e.g. {"Count": 3} gives res(true, 3).
                    if (it.has("Count")) {
                        val count = it.getInt("Count")
                        res(true, count)
                    } else {
                        // optInt yields 0 when http_code is absent or not numeric, so only an
                        // explicit 403 in the body reaches Handle403 and any other body reports
                        // (false, 0).
                        if (it.optInt("http_code") == 403) {
                            SecurityService.Handle403()
                        } else {
                            res(false, 0)
                        }
                    }
                },
                Response.ErrorListener {
                    Log.e("NotificationError", it.toString())
                    // The ?. chain turns a missing networkResponse, as when no reply arrived, into
                    // null, which falls through to res(false, 0).
                    if (it?.networkResponse?.statusCode == 403) {
                        SecurityService.Handle403()
                    } else {
                        res(false, 0)
                    }
                }))
        }

        fun GetNotifications(res: (Boolean, ArrayList<Notificacion>) -> Unit) {
            val queue = Warap.queue
            val url = "https://app-server.example/services/sd/notificacion/"
            queue.add(
                HeadersJsonObjectRequest(Request.Method.GET, url, null,
                    Response.Listener { response ->
                        val notificaciones = ArrayList<Notificacion>()
                        // Each element must carry all six fields, since getInt, getString and
                        // getBoolean throw JSONException on a missing or mistyped key.
                        if (response.has("Data")) {
                            val data = response.getJSONArray("Data")
                            for (i in 0 until data.length()) {
                                val notificacionJson = data.getJSONObject(i)
                                val notificacion = Notificacion()
                                notificacion.notificacionId = notificacionJson.getInt("NotificacionId")
                                // The date is stored as the server's preformatted text and is not
                                // parsed here.
                                notificacion.notificacionFecha = notificacionJson.getString("NotificacionFechaFormat")
                                notificacion.notificacionIcono = notificacionJson.getString("NotificacionIcono")
                                notificacion.notificacionTitulo = notificacionJson.getString("NotificacionTitulo")
                                notificacion.notificacionDescripcion = notificacionJson.getString("NotificacionDescripcion")
                                notificacion.notificacionLeida = notificacionJson.getBoolean("NotificacionLeida")
                                notificaciones.add(notificacion)
                            }
                            res(true, notificaciones)
                        } else {
                            if (response.optInt("http_code") == 403) {
                                SecurityService.Handle403()
                            } else {
                                // Failure passes an empty list rather than null, so callers can
                                // iterate the result in every reported case.
                                res(false, ArrayList<Notificacion>())
                            }
                        }
                    },
                    Response.ErrorListener {
                        if (it?.networkResponse?.statusCode == 403) {
                            SecurityService.Handle403()
                        } else {
                            res(false, ArrayList<Notificacion>())
                        }
                    }))


        }

        fun MarkAllAsRead(res: (Boolean) -> Unit) {
            val queue = Warap.queue
            val url = "https://app-server.example/services/sd/notificacion/read"
            val jsonBody = JSONObject()
            try {
                // The request body is {"Id": "All"}, one JSON object built before queuing.
                jsonBody.put("Id", "All")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            queue.add(HeadersJsonObjectRequest(Request.Method.POST, url, jsonBody,
                Response.Listener {
                    // The response body is ignored; any reply that reaches this listener counts as
                    // success.
                    res(true)
                },
                Response.ErrorListener {
                    if (it?.networkResponse?.statusCode == 403) {
                        SecurityService.Handle403()
                    } else {
                        res(false)
                    }
                }))
        }

        fun DeleteNotification(id: Int?, res: (Boolean) -> Unit) {
            val queue = Warap.queue
            // The id becomes the last path segment, e.g. 42 targets notificacion/42.
            val url = "https://app-server.example/services/sd/notificacion/$id"
            queue.add(HeadersJsonObjectRequest(Request.Method.DELETE, url, null,
                Response.Listener {
                    res(true)
                },
                Response.ErrorListener {
                    if (it?.networkResponse?.statusCode == 403) {
                        SecurityService.Handle403()
                    } else {
                        res(false)
                    }
                }))
        }

        fun DeleteAll(res: (Boolean) -> Unit) {
            val queue = Warap.queue
            // This uses the same path as GetNotifications, so only the DELETE method tells the two
            // requests apart.
            val url = "https://app-server.example/services/sd/notificacion/"

            queue.add(HeadersJsonObjectRequest(Request.Method.DELETE, url, null,
                Response.Listener {
                    res(true)
                },
                Response.ErrorListener {
                    if (it?.networkResponse?.statusCode == 403) {
                        SecurityService.Handle403()
                    } else {
                        res(false)
                    }
                }))
        }
    }
}
