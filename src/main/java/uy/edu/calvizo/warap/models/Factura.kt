/*
 * Mutable record read by FacturaAdapter; the constructor starts facturaId, facturaMes and
 * facturaAnio at 0.
 */
package uy.edu.calvizo.warap.models

class Factura
{
    constructor() {
        facturaId = 0
        facturaMes = 0
        facturaAnio = 0
    }

    var facturaId:Int?
    var facturaMes:Int?
    var facturaAnio:Int?
    var alumnoNombres:String?=null
    var alumnoApellidos:String?=null
    var link:String?=null
}
