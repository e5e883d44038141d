/*
 * Holds one phone number and its reference text, linked to a familiar by familiarId.
 */
package uy.edu.calvizo.warap.models

class Telefono
{
    var telefonoId:Int=0
    var familiarId:Int=0
    var telefonoNumero:String?=null
    var telefonoReferencia:String?=null
}
