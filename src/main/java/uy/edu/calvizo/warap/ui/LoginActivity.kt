/*
 * Entry screen that decides where the user goes. It stores this activity as Warap.appContext and
 * reads the shared preferences; if IsLogged is set, it sends the user straight to the
 * expired-password screen or to MainActivity. Separately, it requests the Firebase messaging token
 * and saves it as FCMToken. When already logged in, it also sends the token to the server and
 * opens the screen named by a TipoNotificacion extra. Otherwise the form validates the fields and
 * calls SecurityService.Login, whose callback routes the same way as the saved state.
 */
package uy.edu.calvizo.warap.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.messaging.FirebaseMessaging
import java.io.Serializable
import unnamed.Warap
import uy.edu.calvizo.warap.MainActivity
import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.services.FcmMessagingService
import uy.edu.calvizo.warap.services.SecurityService
import uy.edu.calvizo.warap.ui.comunicados.ComunicadoActivity
import uy.edu.calvizo.warap.utils.Network

class LoginActivity : AppCompatActivity() {

    //Login button
    var loginButton: Button? = null

    //Login controls
    var etUsuario: EditText? = null
    var etContrasena: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        //set the theme before super.onCreate
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // This must be set before reading preferences, since they are fetched through
        // Warap.appContext.
        Warap.appContext = this;

        val sharedPref = Warap.appContext
                .getSharedPreferences(
                        getString(R.string.preference_file_key), Context.MODE_PRIVATE
                )
        var isLogged = sharedPref.getBoolean("IsLogged", false);

        // The token arrives asynchronously, so this listener can run after the redirects below
        // have already called finish.
        FirebaseMessaging.getInstance().token.addOnCompleteListener{task -> if (task.isSuccessful)
        { //Set FCMToken.
            with(sharedPref.edit()) {
                //Get firebase service Token.
                putString("FCMToken", task.result)
                commit()
            }
            if(isLogged)
            {
                //Send registration to server
                FcmMessagingService.sendRegistrationToServer(task.result.toString());
            }


            //Get Notification
            val type = intent.getStringExtra("TipoNotificacion")
            // Notification routing happens only when the token request succeeds.
            if(type != null)
            {
                //handle notification
                processNotification(type)
            }
        }  }

        val usuarioContrasenaVencida =  sharedPref.getBoolean("UsuarioContrasenaVencida",false)
        // onCreate does not return after redirecting, so the views below are still bound on the
        // finishing activity.
        if(isLogged) {
            if(usuarioContrasenaVencida)
                goChangePassword()
            else
                goHome()
        }

        //editbox definition
        etUsuario = findViewById(R.id.etUsuario)
        etContrasena = findViewById(R.id.etContrasena)

        //button definition
        loginButton = findViewById(R.id.login_button)
        if (loginButton != null) {

            //call the function doLogin() once the loginbutton gets clicked
            loginButton!!.setOnClickListener { v -> doLogin() }
        }
    }

    //this function is invoked at the press of loginbutton
    private fun doLogin() {

        if (Network.HaveConnection(this))
            doRequest()
        else
            Toast.makeText(this, getString(R.string.no_internet_conection), Toast.LENGTH_LONG).show()
    }

    private fun doRequest() {
        // Both fields must be non-empty; nothing is trimmed, so a single space passes this check.
        if (etUsuario!!.text.length <= 0 || etContrasena!!.text.length <= 0) {
            Toast.makeText(this, getString(R.string.no_empty_fields), Toast.LENGTH_LONG).show()
            return;
        }

        // On success the second callback value picks the route; on failure result is shown as the
        // toast text.
        SecurityService.Login(etUsuario!!.text.toString(),etContrasena!!.text.toString()) { status, usuarioContrasenaVencida, result ->
            if(status) {
                if(usuarioContrasenaVencida)
                    goChangePassword()
                else
                    goHome()
            }
            else
                Toast.makeText(this@LoginActivity, result,Toast.LENGTH_LONG).show()
        }
    }

    private fun goChangePassword()
    {
        val intent = Intent(this, ContrasenaVencidaActivity::class.java);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }
    private fun goHome()
    {
        val intent = Intent(this, MainActivity::class.java);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }


    private fun processNotification(data : String){

        // Values other than the two below are ignored.
        when(data){
            //Go to notifications section
            "Programada" -> {val intent = Intent(this, NotificacionsActivity::class.java);
                startActivity(intent);
            }
            //Go to comunicado
            "Comunicado" -> {
                // Here intent is still the activity's launching intent, because the local intent
                // is declared on the next line. A missing extra gives a null id, which is passed
                // on as a null Serializable.
                var id = intent.getStringExtra("ComunicadoId")?.toInt();
                val intent = Intent(this, ComunicadoActivity::class.java);
                intent.putExtra("ComunicadoId", id as Serializable?);
                startActivity(intent);
            }
        }

    }
}
