package uy.edu.calvizo.warap.services

import android.content.Context
import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import unnamed.Warap
import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.models.Alumno

class AlumnoService {
    companion object {
        /**
         * The result comes back through res in the Volley callback. On a 403, res is not called
         * and SecurityService.Handle403 runs instead. A null page is joined into the URL as the
         * text "null".
         */
        fun GetPage(context: Context, page: Int?, res: (res: Boolean,
                                                      message: String,
                                                      pages: Int,
                                                      data: ArrayList<Alumno>) -> Unit){

            // La cola de requests es la única de la app
            val queue = Warap.queue

            val request = HeadersJsonObjectRequest(
                Request.Method.GET, "https://school.example/services/sd/alumno/" + page, null, Response.Listener { response ->
                    // Tratamiento de la respuesta
                    var output = ArrayList<Alumno>()
                    // If Data is missing and http_code is not 403 (or absent), res gets the
                    // generic error.
                    if(response.has("Data")){
                        var data = response.getJSONArray("Data")
                        // PageCount is read only when Data exists, and getInt throws if it is
                        // missing.
                        var pageCount = response.getInt("PageCount")

                        // An empty Data array gives the range 0..-1, so the loop is skipped and
                        // res still gets true with an empty list.
                        for(i in 0..(data.length()-1)){

                            val row = data.getJSONObject(i)
                            val loopAlumno = Alumno()
                            loopAlumno.alumnoId = row.getInt("AlumnoId")
                            loopAlumno.alumnoDocumento = row.getString("AlumnoDocumento")
                            loopAlumno.alumnoNombres = row.getString("AlumnoNombres")
                            loopAlumno.alumnoApellidos = row.getString("AlumnoApellidos")
                            loopAlumno.alumnoFechaNacimiento = row.getString("AlumnoFechaNacimiento")
                            loopAlumno.alumnoVtoAptFisica = row.getString("AlumnoVtoAptFisica")
                            loopAlumno.alumnoVtoCedula = row.getString("AlumnoVtoCedula")
                            loopAlumno.alumnoVtoVacunas = row.getString("AlumnoVtoVacunas")
                            // The key names differ from the property names here: TipoDocumentoNombre
                            // feeds alumnoDocumentoTipo, and SalaNombre feeds sala below.
                            loopAlumno.alumnoDocumentoTipo = row.getString("TipoDocumentoNombre")
                            loopAlumno.alumnoMutualista = row.getString("AlumnoMutualista")
                            loopAlumno.alumnoEmergencia = row.getString("AlumnoEmergencia")
                            loopAlumno.alumnoAlergias = row.getString("AlumnoAlergias")
                            loopAlumno.alumnoFotoDir = row.getString("AlumnoFotoDir")
                            loopAlumno.sala = row.getString("SalaNombre")
                            output.add(loopAlumno)
                        }
                        res(true, "", pageCount, output)
                    }else if(response.optInt("http_code") == 403){
                        SecurityService.Handle403()
                    }else{
                        res(false, context.getString(R.string.error_server), 0, ArrayList<Alumno>())
                    }

                }, Response.ErrorListener { e ->
                    // Tratar error
                    Log.e("AlumnoError", e.toString())

                    // Manejo del código 403
                    if(e?.networkResponse?.statusCode == 403){
                        // When there is no HTTP reply, networkResponse is null and the comparison
                        // is false. The generic message is then sent with 0 pages and an empty
                        // list.
                        SecurityService.Handle403()
                    }else{
                        // Ocurrió un error, por defecto usar el mensaje pre-configurado del sistema
                        res(false, context.getString(R.string.error_server), 0, ArrayList<Alumno>())
                    }
                })

            // Add the request to the RequestQueue.
            queue.add(request)
        }
    }
}
