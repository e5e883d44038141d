/*
 * Serializable mutable record of an alumno's fields, all nullable strings except alumnoId, which
 * defaults to 0.
 */
package uy.edu.calvizo.warap.models

import java.io.Serializable

class Alumno : Serializable
{
    var alumnoId:Int=0
    var alumnoNombres:String?=null
    var alumnoApellidos:String?=null
    var alumnoDocumento:String?=null
    var alumnoDocumentoTipo:String?=null
    var alumnoFechaNacimiento:String?=null
    var alumnoMutualista:String?=null
    var alumnoEmergencia:String?=null
    var alumnoVtoVacunas:String?=null
    var alumnoVtoAptFisica:String?=null
    var alumnoVtoCedula:String?=null
    var alumnoAlergias:String?=null
    var alumnoFotoDir:String?=null
    var sala:String?=null

    fun GetFullName():String{
         // The template prints a null part as the text null, for example nombres Ana with null
         // apellidos gives Ana null.
         return "$alumnoNombres $alumnoApellidos"
    }
}
