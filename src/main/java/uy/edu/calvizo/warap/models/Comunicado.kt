/*
 * Serializable mutable record whose identity is comunicadoId alone: equals and hashCode read only
 * that field. Two instances with the same id therefore match in sets and maps even when their
 * name, content or date differ.
 */
package uy.edu.calvizo.warap.models

import java.io.Serializable
import java.util.Objects

class Comunicado : Serializable {
    var comunicadoId = 0
    var comunicadoNombre: String? = null
    var comunicadoContenido: String? = null
    var comunicadoFecha: String? = null

    /**
     * The lowercase get and set names differ in case from the JVM accessors Kotlin generates for
     * the properties, so both sets exist side by side without a clash.
     */
    fun getcomunicadoNombre(): String? {
        return comunicadoNombre
    }

    fun setcomunicadoNombre(comunicadoNombre: String?){
        this.comunicadoNombre = comunicadoNombre
    }

    fun getcomunicadoContenido(): String? {
        return comunicadoContenido
    }

    fun setcomunicadoContenido(comunicadoContenido: String?){
        this.comunicadoContenido = comunicadoContenido
    }

    fun getcomunicadoFecha(): String? {
        return comunicadoFecha
    }

    fun setcomunicadoFecha(comunicadoFecha: String?){
        this.comunicadoFecha = comunicadoFecha
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val other = other as Comunicado
        return comunicadoId == other.comunicadoId
    }

    override fun hashCode(): Int {
        return Objects.hash(comunicadoId)
    }

}
