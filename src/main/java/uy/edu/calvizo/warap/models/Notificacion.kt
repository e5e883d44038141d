/*
 * Mutable record bound by NotificacionAdapter; notificacionLeida starts false, so the unread badge
 * shows until it is set to true.
 */
package uy.edu.calvizo.warap.models

class Notificacion {
    var notificacionId: Int? = 0
    var notificacionTitulo: String? = null
    var notificacionDescripcion: String? = null
    var notificacionFecha: String? = null
    var notificacionIcono: String? = null
    var notificacionLeida: Boolean? = false
}
