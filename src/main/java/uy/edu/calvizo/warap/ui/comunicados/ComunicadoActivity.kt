/*
 * Shows one comunicado's HTML content in a WebView, with a progress bar visible until the content
 * is ready. onCreate either fetches the item by id through ComunicadoService or takes a serialized
 * one from the intent. Both paths end in draw, which fills the WebView, hides the spinner and sets
 * the toolbar title. Links tapped in the content are handed to other apps.
 */
package uy.edu.calvizo.warap.ui.comunicados

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.models.Comunicado
import uy.edu.calvizo.warap.services.ComunicadoService

class ComunicadoActivity : AppCompatActivity() {
    private var loadingPB: ProgressBar? = null
    var wvComunicado: WebView? = null
    var comunicado: Comunicado? = null

    // Opens links clicked inside the WebView in an external app
    class MyWebViewClient(var act: Activity) : WebViewClient() {

        /**
         * Returning true stops the WebView from navigating itself, so each tapped link only opens
         * through an ACTION_VIEW intent.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            var intent = Intent(Intent.ACTION_VIEW, request.getUrl())
            act.startActivity(intent)
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comunicado)
        loadingPB = findViewById(R.id.idPBLoading)
        loadingPB?.visibility = View.VISIBLE
        wvComunicado = findViewById(R.id.wvComunicado)
        wvComunicado?.visibility = View.GONE
        var toolbar: Toolbar? = findViewById(R.id.toolbarComunicado)


        setSupportActionBar(toolbar)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar()?.setDisplayShowHomeEnabled(true);


        // An id extra takes priority over a passed Comunicado. If the service call fails, the
        // screen closes instead of drawing.
        if (intent.hasExtra("ComunicadoId")
        ) {
            ComunicadoService.getById(
                intent.getIntExtra("ComunicadoId", 0)
            )
            { success, _, com ->
                if (success) {
                    comunicado = com
                    draw()
                } else {
                    finish()
                }
            }
        } else {
            comunicado = intent.getSerializableExtra("Comunicado") as Comunicado
            draw()
        }
    }

    /**
     * This must run only after comunicado is set. The content is loaded with no base URL, so it
     * renders as a standalone HTML page.
     */
    private fun draw() {
        wvComunicado!!.loadDataWithBaseURL(
            null,
            comunicado?.getcomunicadoContenido()!!,
            "text/html",
            "UTF-8",
            "about:blank"
        )
        wvComunicado!!.webViewClient = MyWebViewClient(this);
        loadingPB?.visibility = View.GONE
        wvComunicado?.visibility = View.VISIBLE
        supportActionBar?.title = comunicado?.getcomunicadoNombre()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item is the up arrow enabled in onCreate, and selecting it simply closes this
        // activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
