/*
 * Mutable holder for a link with its periodo, sala and alumno fields.
 */
package uy.edu.calvizo.warap.models

class Carne
{
    var link:String?=null
    var periodoNombre:String?=null
    var alumnoId:Int=0
    var periodoId:Int=0
    var periodoAnio:Int=0
    var salaNombre:String?=null
}
