package uy.edu.calvizo.warap.ui.comunicados

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.adapters.ClickListener
import uy.edu.calvizo.warap.adapters.ComunicadoAdapter
import uy.edu.calvizo.warap.models.Comunicado
import uy.edu.calvizo.warap.services.ComunicadoService
import uy.edu.calvizo.warap.utils.Network

class ComunicadosFragment : Fragment() {
    private var loadingPB: ProgressBar? = null
    private var nestedSV: NestedScrollView? = null
    private var rvComunicados: RecyclerView? = null

    // on below line we are creating a variable for our array list,
// adapter class and current page.
    private var comunicadoAdapter: ComunicadoAdapter? = null
    private var comunicadoArrayList: ArrayList<Comunicado>? = null
    /**
     * Pages are numbered from 1, and the first request asks for page 1.
     */
    private var CurrentPage: Int = 1
    private var MaxPages: Int = 1
    // True while a page request is pending, so scrolling does not start another one.
    private var Loading: Boolean = false
    private var layoutNoInternet: View? = null
    private var layoutNoComunicados: LinearLayout? = null
    private var layoutError: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
// Inflate the layout for this fragment
        val vista = inflater.inflate(R.layout.fragment_comunicados, container, false)
        // on below line we are initializing all our variables with their ids.
        rvComunicados = vista.findViewById(R.id.rvComunicados)
        loadingPB = vista.findViewById(R.id.idPBLoading)
        nestedSV = vista.findViewById(R.id.idNestedSV)
        comunicadoArrayList = ArrayList<Comunicado>()
        layoutNoComunicados = vista.findViewById(R.id.llNoComunicados)
        layoutNoInternet = vista.findViewById(R.id.llNoInternetComunicados)
        layoutError = vista.findViewById(R.id.incError)
        // we only load data when there is a connection.
        if (Network.HaveConnection(requireActivity())) {
            setUp()
        } else {
            noInternet()
        }
        return vista
    }

    private fun setUp() {
        layoutNoInternet!!.visibility = View.GONE
        layoutNoComunicados!!.visibility = View.GONE
        loadingPB!!.visibility = View.VISIBLE
        nestedSV!!.visibility = View.VISIBLE
        nestedSV!!.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { scrollView, scrollX, scrollY, oldScrollX, oldScrollY ->
            // in this method we are incrementing page number,
            // making progress bar visible and calling get data method.
            if (scrollY >= scrollView.getChildAt(0)
                    .measuredHeight - scrollView.measuredHeight && !Loading
            ) {
                // Reaching the end moves to the next page. At the last page the counter is
                // held at MaxPages, so further scrolling never requests a page beyond it.
                CurrentPage++
                if (CurrentPage > MaxPages) {
                    CurrentPage = MaxPages
                    loadingPB!!.visibility = View.GONE
                } else {
                    loadingPB!!.visibility = View.VISIBLE
                    doCall()
                }
            }
        })
        doCall()

    }


    private fun noInternet() {
        layoutNoComunicados!!.visibility = View.GONE
        layoutNoInternet!!.visibility = View.VISIBLE
        nestedSV!!.visibility = View.GONE
        loadingPB!!.visibility = View.GONE
    }

    private fun doCall() {
        // The connection is checked again for every page. If it is lost, the no-internet layout is
        // shown instead of calling the service.
        if (Network.HaveConnection(requireActivity())) {
            Loading = true
            ComunicadoService.GetPage(CurrentPage) { success: Boolean, _: String, maxpage: Int, comunicados: ArrayList<Comunicado> ->
                Loading = false
                // An answer that arrives after the user left the screen is dropped.
                if (!isAdded) return@GetPage
                if (success) {
                    // A maxpage of 0 means there are no comunicados, so the empty-state layout
                    // replaces the list.
                    if(maxpage==0) {
                        layoutNoComunicados!!.visibility = View.VISIBLE
                        nestedSV!!.visibility = View.GONE
                    }
                    else {
                        // The page count comes from every response, so the scroll limit follows
                        // the server.
                        MaxPages = maxpage
                        // With a single page there is nothing more to load, so the spinner is
                        // hidden right away.
                        if (MaxPages == 1 || MaxPages == 0) {
                            loadingPB!!.visibility = View.GONE
                        }
                        this.attachItems(comunicados)
                    }
                } else {
                    // On failure the list and the other states are hidden and only the error
                    // layout remains.
                    layoutNoInternet!!.visibility = View.GONE
                    layoutNoComunicados!!.visibility = View.GONE
                    nestedSV!!.visibility = View.GONE
                    layoutError!!.visibility = View.VISIBLE
                }
            }
        } else {
            noInternet()
        }
    }

    private fun attachItems(comunicados: ArrayList<Comunicado>) {
        // we are running a loop to add data to our list.
        for (comun in comunicados) {
            // New items are appended, so earlier pages stay. The list is reset only when the view
            // is created.
            comunicadoArrayList?.add(comun)
        }
        // Later pages only tell the adapter that the list grew.
        if (rvComunicados!!.adapter != null) {
            rvComunicados!!.adapter!!.notifyDataSetChanged()
            return
        }
        // after adding the first page we are creating the adapter with the list.
        comunicadoAdapter = ComunicadoAdapter(comunicadoArrayList!!, requireContext(),object :
            ClickListener {
            override fun onClick(vista: View, position: Int) {
                // The position indexes the same accumulated list the adapter shows.
                var comunicado:Comunicado=comunicadoArrayList!![position]
                var intent: Intent = Intent(view!!.context, ComunicadoActivity::class.java);
                intent.putExtra("Comunicado",comunicado)
                startActivity(intent)


            }
        })

        rvComunicados!!.layoutManager = LinearLayoutManager(activity)
        rvComunicados!!.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))

        rvComunicados!!.adapter = comunicadoAdapter

    }
}
