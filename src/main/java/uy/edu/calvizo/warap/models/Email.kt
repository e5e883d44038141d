/*
 * Holds one email address, linked to a familiar by familiarId.
 */
package uy.edu.calvizo.warap.models

class Email
{
    var emailId:Int=0
    var familiarId:Int=0
    var emailDireccion:String?=null
}
