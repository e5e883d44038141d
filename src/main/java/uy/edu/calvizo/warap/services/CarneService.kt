package uy.edu.calvizo.warap.services

import com.android.volley.Request
import com.android.volley.Response
import unnamed.Warap
import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.models.Carne

class CarneService{
    companion object{
        /**
         * Uses Warap.appContext, so callers pass no Context. Both ids are joined into the path.
         * For example, alumnoId 5 and page null give ".../carne/5/null".
         */
        fun GetCarnesAlumno(alumnoId: Int?, page: Int?, res: (res: Boolean,
                                                             message: String,
                                                             pages: Int,
                                                             data: ArrayList<Carne>) -> Unit){

            // La cola de requests es la única de la app
            val queue = Warap.queue

            val request = HeadersJsonObjectRequest(
                Request.Method.GET, "https://school.example/services/sd/carne/" + alumnoId + "/" + page, null, Response.Listener { response ->
                    // Tratamiento de la respuesta
                    var output = ArrayList<Carne>()
                    if(response.has("Data")){

                        var data = response.getJSONArray("Data")
                        var pageCount = response.getInt("PageCount")

                        // An empty Data array skips the loop and still reports success with no
                        // items.
                        for(i in 0..(data.length()-1)){

                            val row = data.getJSONObject(i)

                            val loopCarne = Carne()
                            loopCarne.alumnoId = row.getInt("AlumnoId")
                            loopCarne.periodoId = row.getInt("PeriodoId")
                            // The period name comes from the PeriodoNombreCarne key.
                            loopCarne.periodoNombre = row.getString("PeriodoNombreCarne")
                            loopCarne.periodoAnio = row.getInt("PeriodoAnio")
                            loopCarne.salaNombre = row.getString("SalaNombre")
                            loopCarne.link = row.getString("Link")

                            output.add(loopCarne)
                        }
                        res(true, "", pageCount, output)
                    }else if(response.optInt("http_code") == 403){
                        // Reached only when Data is absent; res is not called on this path.
                        SecurityService.Handle403()
                    }else{
                        res(false, Warap.appContext.getString(R.string.error_server), 0, ArrayList<Carne>())
                    }

                }, Response.ErrorListener { e ->
                    // Manejo del código 403
                    if(e?.networkResponse?.statusCode == 403){
                        // Errors with no network response fall through to the generic message,
                        // with 0 pages and an empty list.
                        SecurityService.Handle403()
                    }else{
                        // Ocurrió un error, por defecto usar el mensaje pre-configurado del sistema
                        res(false, Warap.appContext.getString(R.string.error_server), 0, ArrayList<Carne>())
                    }
                })

            // Add the request to the RequestQueue.
            queue.add(request)

        }

    }
}
