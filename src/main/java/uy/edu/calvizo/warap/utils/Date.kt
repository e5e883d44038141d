package uy.edu.calvizo.warap.utils

object Date {

    private val months = arrayOf("Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
        "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre")

    // Month 1 to 12 to its Spanish name, for example 3 gives "Marzo".
    fun NumberToMonth(month: Int): String {
        return months.getOrElse(month - 1) { "" }
    }
}
