package uy.edu.calvizo.warap.ui.facturas

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.adapters.ClickListener
import uy.edu.calvizo.warap.adapters.FacturaAdapter
import uy.edu.calvizo.warap.models.Factura
import uy.edu.calvizo.warap.services.FacturaService
import uy.edu.calvizo.warap.utils.Network

/**
 * Shows the user's facturas one page at a time, adding the next page when the scroll reaches the
 * bottom.
 */
class FacturasFragment : Fragment() {

    /**
     * Holds every factura loaded so far across all pages; click indexes refer to this combined
     * list.
     */
    private var facturaArrayList: ArrayList<Factura>? = null

    // definamos nuestras variables como currentPage para
    // realizar un seguimiento de los elementos actuales del desplegable q agregamos.
    private var CurrentPage: Int = 1

    // Obtene valores maximos desde llamada an API.
    private var MaxPages: Int = 1

    // True while a page request is pending, so scrolling does not start another one.
    private var Loading: Boolean = false

    // pbar para mostrar cuando se cargue nuestra pag
    private var loadingPB: ProgressBar? = null

    // creemos una variable para nuestra scrollview.
    private var nestedSV: NestedScrollView? = null

    // creamos una variable para nuestro recyclerview
    private var  rvFacturas: RecyclerView? = null

    // creamos una variable para nuestro adapter
    private var facturaAdapter: FacturaAdapter? = null

    private var layoutNoFacturas: LinearLayout? = null
    private var layoutNoInternet: View? = null
    private var layoutError: View? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_facturas, container, false)

        rvFacturas = root.findViewById<RecyclerView>(R.id.rvFacturas)
        loadingPB = root.findViewById<ProgressBar>(R.id.idPBLoadingFacturas)
        nestedSV = root.findViewById<NestedScrollView>(R.id.idNestedSVFacturas)
        // A new list for each view creation, so a recreated view starts empty and reloads from
        // page 1.
        facturaArrayList = ArrayList()
        layoutNoFacturas = root.findViewById<LinearLayout>(R.id.llNoFacturas)
        layoutNoInternet = root.findViewById<View>(R.id.llNoInternetFacturas)
        layoutError = root.findViewById<View>(R.id.incError)

        // Without a connection the scroll listener is never attached and nothing loads until the
        // view is created again.
        if (Network.HaveConnection(requireActivity())) {
            setUp()
        } else {
            noInternet()
        }

        return root
    }

    private fun setUp() {
        layoutNoInternet!!.visibility = View.GONE
        layoutNoFacturas!!.visibility = View.GONE
        loadingPB!!.visibility = View.VISIBLE
        nestedSV!!.visibility = View.VISIBLE

        // Asegurarse de tener visible la pbar antes de realizar el scroll.
        // Si no tenemos más datos en nuestra lista, no mostraremos
        // el mensaje de carga.

        nestedSV!!.setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
                    // on scroll change we are checking when users scroll as bottom.
                    // controlamos cuando se mueve el scroll abajo
                    if (scrollY >= v.getChildAt(0).measuredHeight - v.measuredHeight && !Loading) {

                        // en este caso si llegamos al final del desplegable así que agregamos 1
                        // al numero de pag para crear el nuevo llamado a la API.

                        CurrentPage = CurrentPage + 1
                        // Past the last page the counter goes back to MaxPages, so later scrolls
                        // stay at the limit and the spinner hides because nothing more will load.
                        if (CurrentPage > MaxPages) {
                            CurrentPage = MaxPages
                            loadingPB!!.visibility = View.GONE
                        } else {

                            // Aca llamamos al metodo para actualizar el contenido de la pag
                            // necesitariamos una progreBar de carga al inicio de la página
                            // cambio de la visibilidad del progreBar en la PBar de Carga
                            loadingPB!!.visibility = View.VISIBLE
                            // Requests page CurrentPage, whose items are then added to the
                            // existing list.
                            doCall()

                        }
                    }
                })

        // First load, using page 1 from the initial CurrentPage.
        doCall()
    }

    private fun noInternet() {
        layoutNoFacturas!!.visibility = View.GONE
        layoutNoInternet!!.visibility = View.VISIBLE
        nestedSV!!.visibility = View.GONE
        loadingPB!!.visibility = View.GONE
    }

    private fun doCall() {
        if (Network.HaveConnection(requireActivity())) {
            Loading = true
            FacturaService.GetPage(requireContext(), CurrentPage) { success, _, pagesMax, facturas ->
                Loading = false
                // An answer that arrives after the user left the screen is dropped.
                if (!isAdded) return@GetPage
                if (success) {
                    // pagesMax of 0 means the user has no facturas, so the empty-state layout
                    // replaces the list.
                    if (pagesMax == 0) {
                        layoutNoFacturas!!.visibility = View.VISIBLE
                        nestedSV!!.visibility = View.GONE
                    } else {
                        layoutNoInternet!!.visibility = View.GONE
                        layoutNoFacturas!!.visibility = View.GONE
                        nestedSV!!.visibility = View.VISIBLE

                        // MaxPages stays at its initial 1 until the first successful response,
                        // which bounds how far scrolling can advance.
                        MaxPages = pagesMax
                        // With a single page no further load happens, so the spinner is hidden
                        // now.
                        if (MaxPages == 1 || MaxPages == 0) {
                            loadingPB!!.visibility = View.GONE
                        }

                        attachItems(facturas)
                    }
                } else {
                    // On a failed call the list is hidden and the error view is shown.
                    layoutNoInternet!!.visibility = View.GONE
                    layoutNoFacturas!!.visibility = View.GONE
                    nestedSV!!.visibility = View.GONE
                    layoutError!!.visibility = View.VISIBLE
                }
            }
        } else {
            noInternet()
        }
    }

    private fun attachItems(facturas: ArrayList<Factura>) {
        // Taken once here so the click handler can check connectivity later.
        val act:Activity? = activity
        // Y al final agregamos todos los articulos que obtenemos desde la api a nuestra
        // lista de articulos
        for (factura in facturas) {
            facturaArrayList?.add(factura)
        }

        // Later pages only tell the adapter that the list grew.
        if (rvFacturas!!.adapter != null) {
            rvFacturas!!.adapter!!.notifyDataSetChanged()
            return
        }

        val click = object : ClickListener {
            override fun onClick(vista: View, index: Int) {
                // Checked again on click because the PDF is opened from its link.
                if(Network.HaveConnection(act!!)) {
                    val model = facturaArrayList!![index]
                    val intent = Intent(Intent.ACTION_VIEW)
                    // The link is handed to whatever app handles application/pdf.
                    intent.setDataAndType(Uri.parse(model.link), "application/pdf")
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(act, getString(R.string.no_pdf_viewer), Toast.LENGTH_LONG).show()
                    }
                }
                else {
                    noInternet()
                }
            }
        }

        facturaAdapter = FacturaAdapter(facturaArrayList!!, requireContext(), click)
        rvFacturas!!.layoutManager = LinearLayoutManager(this.activity)
        rvFacturas!!.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        // que notifique cambios en nuestro recyClerView
        rvFacturas!!.adapter = facturaAdapter
    }
}
