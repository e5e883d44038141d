/*
 * Serializable mutable record of a familiar's fields with lists of Telefono and Email entries.
 * AddEmail and AddTelefono append to these without checking for duplicates.
 */
package uy.edu.calvizo.warap.models

import java.io.Serializable
import java.util.ArrayList

class MisDatos : Serializable
{
    var familiarId:Int=0
    var familiarNombres:String?=null
    var familiarApellidos:String?=null
    var familiarDocumento:String?=null
    var familiarDocumentoTipo:String?=null
    var familiarDireccion:String?=null
    var familiarOcupacion:String?=null
    var familiarLugarTrabajo:String?=null
    var recibePush:Boolean?=null
    // Both lists start empty rather than null, so callers can iterate or append straight away.
    var telefonos:ArrayList<Telefono> = ArrayList()
    var emails:ArrayList<Email> = ArrayList()

    fun AddEmail(e:Email){
        emails.add(e)
    }

    fun AddTelefono(e:Telefono){
        telefonos.add(e)
    }
}
