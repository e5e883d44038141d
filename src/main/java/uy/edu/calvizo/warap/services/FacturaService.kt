/*
 * Fetches one page of Factura records on the app's shared Volley queue and hands the result to the
 * caller's res callback rather than returning it. The response listener maps each Data row to a
 * Factura and passes along the server's PageCount. A body without Data goes either to
 * SecurityService.Handle403 or to a generic error. Network errors follow the same split on HTTP
 * status 403, and in every 403 case res is not called.
 */
package uy.edu.calvizo.warap.services

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import unnamed.Warap
import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.models.Factura

class FacturaService {
    companion object {
        /**
         * context is used for the error string. A null page becomes
         * "null" in the URL.
         */
        fun GetPage(context: Context, page: Int?, res: (res: Boolean,
                                                        message: String,
                                                        pages: Int,
                                                        data: ArrayList<Factura>) -> Unit){

            // La cola de requests es la única de la app
            val queue = Warap.queue

            val request = HeadersJsonObjectRequest(
                Request.Method.GET, "https://school.example/services/sd/factura/" + page, null, Response.Listener { response ->
                    // Tratamiento de la respuesta
                    var output = ArrayList<Factura>()
                    // A body with Data counts as success. http_code is checked only when Data is
                    // absent, and optInt gives 0 when it is missing, which leads to the generic
                    // error.
                    if(response.has("Data")){

                        var data = response.getJSONArray("Data")
                        // getInt throws if PageCount is missing or not numeric, and no try block
                        // here catches the JSONException, so res is not called.
                        var pageCount = response.getInt("PageCount")

                        // For an empty Data array the range is 0..-1, so the loop runs zero times
                        // and res gets an empty list.
                        for(i in 0..(data.length()-1)){

                            val row = data.getJSONObject(i)
                            val loopFactura = Factura()
                            // Each key must be present with a matching type, or getInt or
                            // getString throws partway through the loop.
                            loopFactura.facturaId = row.getInt("FacturaId")
                            loopFactura.facturaMes = row.getInt("FacturaMes")
                            loopFactura.facturaAnio = row.getInt("FacturaAnio")
                            loopFactura.alumnoNombres = row.getString("AlumnoNombres")
                            loopFactura.alumnoApellidos = row.getString("AlumnoApellidos")
                            loopFactura.link = row.getString("Link")

                            output.add(loopFactura)
                        }
                        res(true, "", pageCount, output)
                    }else if(response.optInt("http_code") == 403){
                        SecurityService.Handle403()
                    }else{
                        res(false, context.getString(R.string.error_server), 0, ArrayList<Factura>())
                    }

                }, Response.ErrorListener { e ->
                    // Manejo del código 403
                    if(e?.networkResponse?.statusCode == 403){
                        SecurityService.Handle403()
                    }else{
                        // Ocurrió un error, por defecto usar el mensaje pre-configurado del sistema
                        res(false, context.getString(R.string.error_server), 0, ArrayList<Factura>())
                    }
                })

            // Add the request to the RequestQueue.
            queue.add(request)
        }

    }
}
