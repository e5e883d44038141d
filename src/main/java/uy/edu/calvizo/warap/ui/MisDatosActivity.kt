/*
 * Shows the user's personal data in a read-only form. On creation it sets up a toolbar with an up
 * button, then checks connectivity. If connected, it requests the data from MisDatosService;
 * otherwise it shows the no-Internet layout. The service callback either fills the text views and
 * notification checkbox and reveals the scroll view, or hides everything and shows the error
 * include.
 */
package uy.edu.calvizo.warap.ui

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.services.MisDatosService
import uy.edu.calvizo.warap.utils.Network

class MisDatosActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mis_datos)

        // Initialize Toolbar
        val toolbar: Toolbar = findViewById(R.id.toolbarMisDatos)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setTitle("Mis datos")
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }

        // If there's Internet connection, get the data
        if (Network.HaveConnection(this)) {
            getData()
        } else {
            // Offline, only the no-Internet layout stays visible. getData is called only from
            // onCreate, so the screen never retries until it is reopened.
            findViewById<ScrollView>(R.id.svDatosMisDatos).visibility = View.GONE
            findViewById<View>(R.id.llNoInternetMisDatos).visibility = View.VISIBLE
            findViewById<View>(R.id.llLoadingMisDatos).visibility = View.GONE
        }
    }

    private fun getData() {
        // The callback's middle argument is ignored. Only success decides whether res is read or
        // the error view is shown.
        MisDatosService.get { success, _, res ->
            if (success) {
                // Initialize all the TextViews to show the data
                val nombres = findViewById<TextView>(R.id.tvMisDatosNombresEdit)
                val apellidos = findViewById<TextView>(R.id.tvMisDatosApellidosEdit)
                val documento = findViewById<TextView>(R.id.tvMisDatosDocumentoEdit)
                val documentoTipo = findViewById<TextView>(R.id.tvMisDatosDocumentoTipoEdit)
                val ocupacion = findViewById<TextView>(R.id.tvMisDatosOcupacionEdit)
                val lugarTrabajo = findViewById<TextView>(R.id.tvMisDatosLugarTrabajoEdit)
                val domicilio = findViewById<TextView>(R.id.tvMisDatosDomicilioEdit)
                val emails = findViewById<TextView>(R.id.tvMisDatosEmailsEdit)
                val telefonos = findViewById<TextView>(R.id.tvMisDatosTelefonosEdit)
                val cbRecibirNotificaciones = findViewById<CheckBox>(R.id.cbRecibirNotificaciones)

                // Transfer model data to views

                // Familiar data
                nombres.text = res.familiarNombres
                apellidos.text = res.familiarApellidos
                documento.text = res.familiarDocumento
                documentoTipo.text = res.familiarDocumentoTipo

                // User data
                ocupacion.text = res.familiarOcupacion
                lugarTrabajo.text = res.familiarLugarTrabajo
                domicilio.text = res.familiarDireccion
                // recibePush may be null, and comparing it with true treats null as unchecked.
                // This is set before the change listener is attached, so filling the form does not
                // call setNotifications.
                cbRecibirNotificaciones.isChecked = (res.recibePush == true)

                // Join the emails into a comma-separated string
                var emailsStr = ""
                // Each address is followed by ", ". For example, a and b give "a, b, ", and
                // dropLast(2) then leaves "a, b". An empty list leaves "", which dropLast returns
                // unchanged.
                for (i in 0 until res.emails.size) {
                    emailsStr += res.emails[i].emailDireccion + ", "
                }
                emails.text = emailsStr.dropLast(2)

                // Join the phone numbers, one per line
                var phonesStr = ""
                for (i in 0 until res.telefonos.size) {
                    val telefono = res.telefonos[i]
                    // Each phone gets its own "number reference" line. Unlike the emails, the
                    // final newline is not trimmed.
                    phonesStr += telefono.telefonoNumero + " " + telefono.telefonoReferencia + "\n"
                }
                telefonos.text = phonesStr

                // Notifications
                cbRecibirNotificaciones.setOnCheckedChangeListener { _, checked ->
                    MisDatosService.setNotifications(checked)
                }

                // Change layout visibility, so the user now sees the requested data

                // Remove loading view and no Internet view.
                findViewById<ScrollView>(R.id.svDatosMisDatos).visibility = View.VISIBLE
                // Both the no-Internet and loading layouts are hidden, whichever of them was
                // showing.
                findViewById<View>(R.id.llNoInternetMisDatos).visibility = View.GONE
                findViewById<View>(R.id.llLoadingMisDatos).visibility = View.GONE
            } else {
                // Hide all except error
                findViewById<ScrollView>(R.id.svDatosMisDatos).visibility = View.GONE
                findViewById<View>(R.id.llNoInternetMisDatos).visibility = View.GONE
                findViewById<View>(R.id.llLoadingMisDatos).visibility = View.GONE
                // The error view is only ever made visible here, and nothing hides it again while
                // the activity lives.
                findViewById<View>(R.id.incError).visibility = View.VISIBLE
            }
        }
    }

    // Handles the back button
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The back button
            android.R.id.home -> {
                // The up button closes this activity and returns to whatever is under it in the
                // back stack.
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
