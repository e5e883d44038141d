package uy.edu.calvizo.warap.ui.alumnos

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.adapters.AlumnoAdapter
import uy.edu.calvizo.warap.adapters.ClickListener
import uy.edu.calvizo.warap.models.Alumno
import uy.edu.calvizo.warap.services.AlumnoService
import uy.edu.calvizo.warap.ui.alumnos.detail.AlumnoActivity
import uy.edu.calvizo.warap.utils.Network

/**
 * Lists alumnos page by page, loading the next page each time the scroll view reaches the end of
 * its content.
 */
class AlumnoFragment : Fragment() {

    private lateinit var rvAlumnos: RecyclerView
    private var loadingPB: ProgressBar? = null
    private lateinit var alumnoAdapter: AlumnoAdapter

    private lateinit var nestedSV: NestedScrollView

    private var alumnoArrayList: ArrayList<Alumno>? = null

    private lateinit var layoutNoInternet: View
    private lateinit var layoutError: View

    /**
     * CurrentPage counts from 1 and is kept within 1..MaxPages. MaxPages takes the totalPages of
     * each successful response.
     */
    private var CurrentPage = 1
    private var MaxPages = 1
    // True while a page request is pending, so scrolling does not start another one.
    private var Loading = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_alumnos, container, false)

        rvAlumnos = view.findViewById(R.id.rvAlumnos)
        loadingPB = view.findViewById(R.id.idPBLoadingAlumnos)
        nestedSV = view.findViewById(R.id.idNestedSVAlumnos)

        // on below line we are creating a new array list
        alumnoArrayList = ArrayList()

        layoutNoInternet = view.findViewById<View>(R.id.llNoInternetAlumnos)
        layoutError = view.findViewById<View>(R.id.incError)

        if (Network.HaveConnection(requireActivity()))
            setUp()
        else
            noInternet()

        return view
    }

    private fun setUp() {
        layoutNoInternet.visibility = View.GONE
        loadingPB!!.visibility = View.VISIBLE
        nestedSV.visibility = View.VISIBLE

        nestedSV.setOnScrollChangeListener { v: NestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY ->
            val view = v.getChildAt(0)
            // diff is how far the content can scroll. For example, 2400 px of content in an 1800
            // px view gives 600, so a scrollY of 600 asks for the next page.
            val diff = view.measuredHeight - v.measuredHeight
            if (scrollY >= diff && !Loading) {
                CurrentPage++
                if (CurrentPage > MaxPages) {
                    // Past the last page the counter is pulled back to MaxPages, so no page beyond
                    // the total is ever requested.
                    CurrentPage = MaxPages
                    loadingPB!!.visibility = View.GONE
                } else {
                    loadingPB!!.visibility = View.VISIBLE
                    doCall()
                }
            }
        }

        // then after that we are
        // calling a method to load data.
        doCall()
    }

    private fun noInternet() {
        layoutNoInternet.visibility = View.VISIBLE
        loadingPB!!.visibility = View.GONE
        nestedSV.visibility = View.GONE
    }


    private fun doCall() {
        if (Network.HaveConnection(requireActivity())) {
            Loading = true
            AlumnoService.GetPage(requireContext(), CurrentPage) { success: Boolean, _: String, totalPages: Int, alumnos: ArrayList<Alumno> ->
                Loading = false
                // An answer that arrives after the user left the screen is dropped.
                if (!isAdded) return@GetPage
                if (success) {
                    // we are setting max pages
                    MaxPages = totalPages

                    // With a single page there is nothing more to load, so the spinner is hidden
                    // at once.
                    if (MaxPages == 1)
                        loadingPB!!.visibility = View.GONE

                    attachItems(alumnos)
                } else {
                    layoutNoInternet.visibility = View.GONE
                    nestedSV.visibility = View.GONE
                    layoutError.visibility = View.VISIBLE
                }
            }
        } else
            noInternet()
    }

    private fun attachItems(alumnos: ArrayList<Alumno>) {
        for (alumno in alumnos)
            // Each page is appended to the same list, so earlier pages stay visible and the click
            // index refers to the combined list.
            alumnoArrayList?.add(alumno)

        // The first page builds the adapter over the accumulated list; later pages only tell it
        // that the list grew.
        if (rvAlumnos.adapter != null) {
            rvAlumnos.adapter!!.notifyDataSetChanged()
            return
        }
        alumnoAdapter = AlumnoAdapter(alumnoArrayList!!, requireContext(), object : ClickListener {
            override fun onClick(vista: View, index: Int) {
                val alumno = alumnoArrayList!![index]
                val intent = Intent(vista.context, AlumnoActivity::class.java)
                // The key must match the one AlumnoActivity reads back.
                intent.putExtra("Alumno", alumno)
                startActivity(intent)
            }
        })

        rvAlumnos.layoutManager = LinearLayoutManager(activity)
        rvAlumnos.addItemDecoration(
            DividerItemDecoration(
                activity,
                LinearLayoutManager.VERTICAL
            )
        )
        rvAlumnos.adapter = alumnoAdapter
    }
}
