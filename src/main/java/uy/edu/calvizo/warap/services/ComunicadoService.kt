package uy.edu.calvizo.warap.services

import com.android.volley.Request
import com.android.volley.Response
import org.json.JSONException
import unnamed.Warap
import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.models.Comunicado

class ComunicadoService{
    companion object{
        /**
         * page goes after comunicado/p/ in the path, and a null is sent as "null". The
         * error string uses Warap.appContext.
         */
        fun GetPage(page: Int?, res: (res: Boolean,
                                      message: String,
                                      pages: Int,
                                      data: ArrayList<Comunicado>) -> Unit){

            // La cola de requests es la única de la app
            val queue = Warap.queue

            val request =
                HeadersJsonObjectRequest(
                Request.Method.GET, "https://school.example/services/sd/comunicado/p/" + page, null, Response.Listener { response ->

                    // Tratamiento de la respuesta
                    var output = ArrayList<Comunicado>()
                    // If Data is missing and http_code is not 403 (or absent), res gets the
                    // generic error.
                    if(response.has("Data")) {
                        var data = response.getJSONArray("Data")
                        var pageCount = response.getInt("PageCount")

                        // For an empty Data array the loop is skipped, and res gets true, the
                        // server's PageCount and an empty list.
                        for(i in 0..(data.length()-1)){
                            val row = data.getJSONObject(i)

                            val loopComunicado = Comunicado()
                            loopComunicado.comunicadoId = row.getInt("ComunicadoId")
                            loopComunicado.setcomunicadoNombre(row.getString("ComunicadoNombre"))
                            loopComunicado.setcomunicadoContenido(row.getString("ComunicadoContenido"))
                            loopComunicado.setcomunicadoFecha(row.getString("ComunicadoFecha"))

                            output.add(loopComunicado)
                        }
                        res(true, "", pageCount, output)
                    }else if(response.optInt("http_code") == 403){
                        SecurityService.Handle403()
                    }else{
                        res(false, Warap.appContext.getString(R.string.error_server), 0, ArrayList<Comunicado>())
                    }

                }, Response.ErrorListener { e ->
                    // Manejo del código 403
                    if(e?.networkResponse?.statusCode == 403){
                        // A 403 is checked before the generic message, so the caller's res is not
                        // invoked for it.
                        SecurityService.Handle403()
                    }else{
                        // Ocurrió un error, por defecto usar el mensaje pre-configurado del sistema
                        res(false, Warap.appContext.getString(R.string.error_server), 0, ArrayList<Comunicado>())
                    }
                })

            // Add the request to the RequestQueue.
            queue.add(request)
        }

        /**
         * Unlike GetPage, the fields are read from the top-level object, with no Data wrapper and
         * no http_code check.
         */
        fun getById(comunicadoId: Int?, res: (res: Boolean,
                                               message: String,
                                               data: Comunicado) -> Unit){
            // La cola de requests es la única de la app
            val queue = Warap.queue

            val request =
                HeadersJsonObjectRequest(
                    Request.Method.GET, "https://school.example/services/sd/comunicado/" + comunicadoId, null, Response.Listener { response ->
                        // Tratamiento de la respuesta
                        val loopComunicado = Comunicado()
                        // If any of these keys is missing, getInt or getString throws and res gets
                        // the generic error.
                        try {
                            loopComunicado.comunicadoId = response.getInt("ComunicadoId")
                            loopComunicado.setcomunicadoNombre(response.getString("ComunicadoNombre"))
                            loopComunicado.setcomunicadoContenido(response.getString("ComunicadoContenido"))
                            loopComunicado.setcomunicadoFecha(response.getString("ComunicadoFecha"))
                        } catch (e: JSONException) {
                            res(false, Warap.appContext.getString(R.string.error_server), Comunicado())
                            return@Listener
                        }

                        res(true, "", loopComunicado)

                    }, Response.ErrorListener { e ->

                        // Manejo del código 403
                        if(e?.networkResponse?.statusCode == 403){
                            // On other errors the caller receives a new Comunicado() instead of
                            // null, so data always has a value.
                            SecurityService.Handle403()
                        }else{
                            // Ocurrió un error, por defecto usar el mensaje pre-configurado del sistema
                            res(false, Warap.appContext.getString(R.string.error_server), Comunicado())
                        }
                    })

            // Add the request to the RequestQueue.
            queue.add(request)
        }
    }

}
