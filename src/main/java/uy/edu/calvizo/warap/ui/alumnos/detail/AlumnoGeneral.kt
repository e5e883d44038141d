/*
 * Shows one alumno's general data as read-only text. newInstance stores the Alumno as a
 * Serializable argument, onCreate reads it back, and onCreateView copies each of its eleven text
 * fields into the matching TextView of the inflated layout. A field whose value is the text "null"
 * is shown blank.
 */
package uy.edu.calvizo.warap.ui.alumnos.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import kotlin.jvm.JvmStatic

import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.models.Alumno

class AlumnoGeneral : Fragment() {

    /**
     * This is null until onCreate finds arguments; if it stays null, every TextView is given a
     * null value.
     */
    private var alumno: Alumno? = null

    companion object {
        @JvmStatic
        fun newInstance(alumno: Alumno) =
                AlumnoGeneral().apply {
                    arguments = Bundle().apply {
                        putSerializable("alumno", alumno)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // The arguments must hold an Alumno under "alumno"; a missing value makes this
            // non-null cast throw.
            alumno = it.getSerializable("alumno") as Alumno
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_alumno_general, container, false)

        // Each id must exist in fragment_alumno_general; a missing one leaves a null view, and
        // setting its text below would throw.
        val tvNombres = root.findViewById<TextView>(R.id.tvAlumnoGeneralNombresEdit)
        val tvApellidos = root.findViewById<TextView>(R.id.tvAlumnoGeneralApellidosEdit)
        val tvFechaNacimiento = root.findViewById<TextView>(R.id.tvAlumnoGeneralFechaNacimientoEdit)
        val tvDocumento = root.findViewById<TextView>(R.id.tvAlumnoGeneralDocumentoEdit)
        val tvTipoDocumento = root.findViewById<TextView>(R.id.tvAlumnoGeneralDocumentoTipoEdit)
        val tvMutualista = root.findViewById<TextView>(R.id.tvAlumnoGeneralMutualistaEdit)
        val tvEmergencia = root.findViewById<TextView>(R.id.tvAlumnoGeneralEmergenciaEdit)
        val tvAlergias = root.findViewById<TextView>(R.id.tvAlumnoGeneralAlergiasEdit)
        val tvVtoCedula = root.findViewById<TextView>(R.id.tvAlumnoGeneralVtoCedulaEdit)
        val tvVtoVacunas = root.findViewById<TextView>(R.id.tvAlumnoGeneralVtoVacunasEdit)
        val tvVtoApt = root.findViewById<TextView>(R.id.tvAlumnoGeneralVtoAptFisicaEdit)

        // The literal text "null" stands for a missing value and is shown blank; every other value
        // is shown unchanged, and the same rule is applied to each field below.
        tvNombres.text = if (alumno?.alumnoNombres == "null") "" else alumno?.alumnoNombres
        tvApellidos.text = if (alumno?.alumnoApellidos == "null") "" else alumno?.alumnoApellidos
        tvFechaNacimiento.text = if (alumno?.alumnoFechaNacimiento == "null") "" else alumno?.alumnoFechaNacimiento
        tvDocumento.text = if (alumno?.alumnoDocumento == "null") "" else alumno?.alumnoDocumento
        tvTipoDocumento.text = if (alumno?.alumnoDocumentoTipo == "null") "" else alumno?.alumnoDocumentoTipo
        tvMutualista.text = if (alumno?.alumnoMutualista == "null") "" else alumno?.alumnoMutualista
        tvEmergencia.text = if (alumno?.alumnoEmergencia == "null") "" else alumno?.alumnoEmergencia
        tvAlergias.text = if (alumno?.alumnoAlergias == "null") "" else alumno?.alumnoAlergias
        tvVtoCedula.text = if (alumno?.alumnoVtoCedula == "null") "" else alumno?.alumnoVtoCedula
        tvVtoVacunas.text = if (alumno?.alumnoVtoVacunas == "null") "" else alumno?.alumnoVtoVacunas
        tvVtoApt.text = if (alumno?.alumnoVtoAptFisica == "null") "" else alumno?.alumnoVtoAptFisica

        return root
    }
}
