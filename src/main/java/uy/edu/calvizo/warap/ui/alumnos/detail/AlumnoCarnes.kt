/*
 * Shows one alumno's carnes as a list that loads from CarneService one page at a time. newInstance
 * stores the alumno id in the arguments, and onCreate reads it back. With a connection,
 * onCreateView calls setUp, which shows the spinner, installs a bottom-of-scroll listener and asks
 * doCall for page 1. Each successful reply sets MaxPages and hands its items to attachItems, which
 * grows one shared list behind a single adapter. CurrentPage, MaxPages and Loading together keep
 * one request pending at a time and keep requests within the page count the server reported.
 */
package uy.edu.calvizo.warap.ui.alumnos.detail

import android.content.ActivityNotFoundException
import android.content.Context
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

import kotlin.jvm.JvmStatic

import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.adapters.CarneAdapter
import uy.edu.calvizo.warap.adapters.ClickListener
import uy.edu.calvizo.warap.models.Carne
import uy.edu.calvizo.warap.services.CarneService
import uy.edu.calvizo.warap.utils.Network

class AlumnoCarnes : Fragment() {

    private var rvCarnes: RecyclerView? = null
    /**
     * Holds the items of every page loaded so far; the adapter is built over this same list, so
     * click indexes point into it.
     */
    private var carneArrayList: ArrayList<Carne>? = null
    private var carneAdapter: CarneAdapter? = null

    //pb --> progressBar loading
    private var loadingPB: ProgressBar? = null
    private var layoutNoCarnes: LinearLayout? = null
    private var layoutNoInternet: View? = null
    private var layoutError: View? = null
    private var nestedSV: NestedScrollView? = null
    /**
     * Page that doCall requests next; it starts at 1 and only the scroll listener moves it.
     */
    private var CurrentPage: Int = 1
    /**
     * Page count from the last successful reply; the scroll listener clamps CurrentPage to it.
     */
    private var MaxPages: Int = 1
    private var AlumnoId: Int? = null
    // True while a page request is pending, so scrolling does not start another one.
    private var Loading: Boolean = false

    companion object {
        @JvmStatic
        fun newInstance(alumnoId: Int) =
            AlumnoCarnes().apply {
                arguments = Bundle().apply {
                    // onCreate reads the id back under this same key.
                    putInt("AlumnoId", alumnoId)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments AlumnoId stays null and is passed to the service as null.
        arguments?.let {
            AlumnoId = it.getInt("AlumnoId")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_alumno_carnes, container, false)

        rvCarnes = root.findViewById(R.id.rvCarnes)

        loadingPB = root.findViewById(R.id.idPBLoading)
        nestedSV = root.findViewById(R.id.idNestedSV)

        carneArrayList = ArrayList<Carne>()

        layoutNoCarnes = root.findViewById(R.id.llNoCarnes)
        layoutNoInternet = root.findViewById(R.id.llNoInternetCarnes)
        layoutError = root.findViewById(R.id.incError)

        // Without a connection no request is made, and only the no-internet layout stays visible.
        if (Network.HaveConnection(requireActivity()))
            setUp()
        else
            noInternet()

        return root
    }

    private fun setUp () {
        //Oculto
        layoutNoInternet!!.visibility = View.GONE
        layoutNoCarnes!!.visibility = View.GONE
        //Muestro
        loadingPB!!.visibility = View.VISIBLE

        nestedSV!!.visibility = View.VISIBLE

        // Load the next page when scrolled to the bottom
        nestedSV!!.setOnScrollChangeListener { v: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            val view : View = v.getChildAt(0)
            // diff is the largest possible scroll offset: content 2000 px tall in an 800 px
            // viewport gives 1200, so scrollY reaching 1200 means the bottom.
            val diff : Int = view.measuredHeight - v.measuredHeight

            if (scrollY >= diff && !Loading)
            {
                // The page is advanced before the bound check: with MaxPages 3 and CurrentPage 3
                // it becomes 4, is set back to 3 and the spinner is hidden, so no fourth page is
                // requested.
                CurrentPage++

                if (CurrentPage > MaxPages)
                {
                    CurrentPage = MaxPages

                    loadingPB!!.visibility = View.GONE
                }
                else
                {
                    loadingPB!!.visibility = View.VISIBLE
                    doCall()
                }
            }
        }

        // First request, for page 1.
        doCall()
    }

    private fun noInternet(){
        layoutNoCarnes!!.visibility = View.GONE
        layoutNoInternet!!.visibility = View.VISIBLE
        nestedSV!!.visibility = View.GONE
        loadingPB!!.visibility = View.GONE
    }

    private fun doCall(){
        if (Network.HaveConnection(requireActivity())) {
            // Set before the request and cleared at the start of the callback whatever the
            // outcome, so scrolling can trigger the next page again.
            Loading = true
            CarneService.GetCarnesAlumno(AlumnoId, CurrentPage) { success: Boolean, _: String, maxPage: Int, carnes: ArrayList<Carne> ->
                Loading = false
                // An answer that arrives after the user left the screen is dropped.
                if (!isAdded) return@GetCarnesAlumno
                if(success) {
                    // A page count of 0 means the alumno has no carnes, so the empty layout
                    // replaces the list.
                    if (maxPage == 0) {
                        layoutNoCarnes!!.visibility = View.VISIBLE
                        nestedSV!!.visibility = View.GONE
                    } else {
                        MaxPages = maxPage

                        if (MaxPages==1 || MaxPages==0)
                            // With only one page there is nothing more to load, so the spinner
                            // that setUp showed is hidden.
                            loadingPB!!.visibility = View.GONE

                        attachItems(carnes)
                    }
                } else {
                    // On failure the list, spinner and empty layout are all hidden and only the
                    // error layout is shown.
                    nestedSV!!.visibility = View.GONE
                    loadingPB!!.visibility = View.GONE
                    layoutNoCarnes!!.visibility = View.GONE
                    layoutError!!.visibility = View.VISIBLE
                }
            }
        } else
            noInternet()

    }

    /**
     * New items are appended to the accumulated list. The first page builds the adapter over it;
     * later pages only tell the adapter that the list grew.
     */
    private fun attachItems(carnes: ArrayList<Carne>){
        for (carne in carnes) {
            carneArrayList?.add(carne)
        }

        if (rvCarnes!!.adapter != null) {
            rvCarnes!!.adapter!!.notifyDataSetChanged()
            return
        }

        // A click opens the clicked item's link as a PDF through any app that handles ACTION_VIEW
        // for that type.
        val l: ClickListener = object : ClickListener {
            override fun onClick(vista: View, index: Int) {
                val carne = carneArrayList!![index]
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.parse(carne.link), "application/pdf")
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // If no app can show a PDF, a toast is shown and the exception is caught.
                    Toast.makeText(requireContext(), getString(R.string.no_pdf_viewer), Toast.LENGTH_LONG).show()
                }
            }
        }

        carneAdapter = CarneAdapter(carneArrayList!!, requireContext(), l)
        rvCarnes!!.layoutManager = LinearLayoutManager(activity)
        // This runs only on the first page, because later pages return early above, so the divider
        // is added once.
        rvCarnes!!.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        rvCarnes!!.adapter = carneAdapter
    }
}
