/*
 * Lets a signed-in user change their password. onCreate binds the toolbar, the three text fields
 * and the confirm button, and the button calls change. change validates the input locally and
 * checks connectivity. Only then does it pass the current and new password to
 * SecurityService.ChangePassword, whose callback either confirms and closes the screen or shows
 * the returned message. The toolbar's up arrow also closes the screen.
 */
package uy.edu.calvizo.warap.ui

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.services.SecurityService
import uy.edu.calvizo.warap.utils.Network

class CambiarContrasenaActivity : AppCompatActivity() {
    /**
     * These views stay null until onCreate assigns them. change dereferences them with !!, so it
     * must only run after onCreate, which the click listener ensures.
     */
    var etContrasenaActual: EditText? = null
    var etContrasena: EditText? = null
    var etContrasenaConfirm: EditText? = null
    var cambiarButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cambiar_contrasena)

        val toolbarCambioContrasena = findViewById<Toolbar>(R.id.toolbarCambiarContrasena)
        setSupportActionBar(toolbarCambioContrasena)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.change_password_title))
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }

        etContrasenaActual = findViewById(R.id.etCurrentPassword)
        etContrasena = findViewById(R.id.etPassword)
        etContrasenaConfirm = findViewById(R.id.etConfirmPassword)


        //Define los eventos
        cambiarButton = findViewById(R.id.btnConfirm)


        if (cambiarButton != null) {
            cambiarButton!!.setOnClickListener { v -> change() }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow enabled in onCreate; finishing returns to the previous
        // screen, and any other item falls through to the default handling.
        when (item.getItemId()) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    fun change() {
        val contrasenaActual = etContrasenaActual!!.getText().toString()
        val contrasena = etContrasena!!.getText().toString()
        val contrasenaConfirm = etContrasenaConfirm!!.getText().toString()

        // Empty fields are checked before the match, so three blank fields give the empty-fields
        // message. With new "abc" and confirm "abd" the mismatch message shows and no request is
        // made.
        if (contrasena.length == 0 || contrasenaConfirm.length == 0 || contrasenaActual.length == 0)
            Toast.makeText(this, getString(R.string.no_empty_fields), Toast.LENGTH_LONG).show()
        else if (contrasena != contrasenaConfirm)
            Toast.makeText(
                this,
                getString(R.string.passwords_doesnt_fatch),
                Toast.LENGTH_LONG
            ).show()
        else {
            // Connectivity is only checked after local validation passes, so offline users still
            // get validation messages first.
            if (Network.HaveConnection(this)) {
                // On success result is unused; on failure result becomes the toast text.
                SecurityService.ChangePassword(contrasenaActual, contrasena) { status, result ->
                    if (status)
                    {
                        Toast.makeText(
                            this,
                             getString( R.string.password_change_success),
                            Toast.LENGTH_LONG
                        ).show()
                        finish();
                    }
                    else
                        Toast.makeText(
                            this,
                            result,
                            Toast.LENGTH_LONG
                        ).show()
                }
            } else
                Toast.makeText(
                    this,
                    getString(R.string.no_internet_conection),
                    Toast.LENGTH_LONG
                ).show()
        }


    }
}
