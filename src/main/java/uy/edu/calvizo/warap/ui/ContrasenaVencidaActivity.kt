/*
 * Forces a new password when the stored one has expired. The button runs change, which requires
 * both fields to be non-empty and equal. It then sends only the new password to
 * SecurityService.ChangePasswordExpired, with no current password and no connectivity check. On
 * success it opens MainActivity as a fresh task and closes itself; on failure it shows the message
 * from the callback.
 */
package uy.edu.calvizo.warap.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import uy.edu.calvizo.warap.MainActivity
import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.services.SecurityService

class ContrasenaVencidaActivity : AppCompatActivity() {
    var etContrasena: EditText? = null
    var etContrasenaConfirm: EditText? = null
    var cambiarButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contrasena_vencida)
        etContrasena = findViewById(R.id.etContrasena)
        etContrasenaConfirm = findViewById(R.id.etContrasenaConfirm)

        //Define los eventos
        cambiarButton = findViewById(R.id.changepassword_button)
        if (cambiarButton != null) {
            cambiarButton!!.setOnClickListener { v -> change() }
        }
    }

    /**
     * Validation follows the same order as the regular change screen: empty fields first, then
     * mismatch, and only then the request.
     */
    fun change() {
        val contrasena = etContrasena!!.getText().toString()
        val contrasenaConfirm = etContrasenaConfirm!!.getText().toString()
        if (contrasena.length == 0 || contrasenaConfirm.length == 0)
            Toast.makeText(this, getString(R.string.no_empty_fields), Toast.LENGTH_LONG).show()
        else if (contrasena != contrasenaConfirm)
            Toast.makeText(
                this,
                getString(R.string.passwords_doesnt_fatch),
                Toast.LENGTH_LONG
            ).show()
        else
            SecurityService.ChangePasswordExpired(contrasena) { status, data ->
                if(status) {
                    val intent = Intent(this, MainActivity::class.java);
                    // CLEAR_TOP with NEW_TASK, followed by finish, keeps this screen off the back
                    // stack, so Back from MainActivity does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent)
                    finish()
                }else
                    Toast.makeText(this, data, Toast.LENGTH_LONG).show()
            }
    }
}
