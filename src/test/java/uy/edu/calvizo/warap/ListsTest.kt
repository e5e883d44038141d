/*
 * Robolectric tests of the paged lists and the screens they open: the students' list with its next
 * page on scroll, a student's detail with its carnes tab, the comunicados and facturas tabs, the
 * error view on a failed reply and the empty view. The lists show a first page of four rows and
 * load a fifth when their NestedScrollView is scrolled to the bottom. Items that link to a
 * document leave the app through an ACTION_VIEW intent, checked by assertViewer. Carnes load on
 * the detail's second ViewPager page, so each carnes check first sets currentItem to 1.
 */
package uy.edu.calvizo.warap

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.Warap
import uy.edu.calvizo.warap.models.Alumno
import uy.edu.calvizo.warap.ui.alumnos.detail.AlumnoActivity
import uy.edu.calvizo.warap.ui.comunicados.ComunicadoActivity

@RunWith(RobolectricTestRunner::class)
class ListsTest : AppTest() {
    /**
     * Waits until the list has that many child views and returns it; the safe call allows for a
     * list not inflated yet, as in a fragment just selected.
     */
    private fun list(main: android.app.Activity, id: Int, count: Int): RecyclerView {
        waitUntil { main.findViewById<RecyclerView>(id)?.childCount == count }
        return main.findViewById(id)
    }

    /**
     * Signs in, switches home to a bottom navigation tab and waits for its first page of four
     * rows.
     */
    private fun tab(item: Int, id: Int): RecyclerView {
        val main = signIn()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = item
        return list(main, id, 4)
    }

    /**
     * Takes the next intent started from the application, where a link goes out as a view intent,
     * and checks the URL it carries.
     */
    private fun assertViewer(link: String) {
        val viewer = shadowOf(app as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals(link, viewer.data.toString())
    }

    @Test
    fun alumnosFirstPageThenTheNextOnScroll() {
        val main = signIn()
        val alumnos = list(main, R.id.rvAlumnos, 4)
        assertEquals("Sofía Gómez Fernández | 5.123.456-7 | 12/05/2018 | Sala 5", rows(alumnos)[0])
        // A student without a group leaves the last field empty; that field has no hint, so its
        // empty text stays, hence the trailing separator.
        assertEquals("Valentina Gómez Fernández | 5.345.678-9 | 21/01/2020 | ", rows(alumnos)[2])
        val photo = alumnos.getChildAt(0).findViewById<ImageView>(R.id.ivFotoAlumno)
        // With no photo in the data, the row shows the default person drawable.
        assertEquals(R.drawable.ic_baseline_person_24, shadowOf(photo.drawable).createdFromResId)

        val scroll = main.findViewById<NestedScrollView>(R.id.idNestedSVAlumnos)
        // Scrolling by the height of the scroll view's content reaches its bottom, which asks for
        // the next page; the list then grows to five rows.
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        list(main, R.id.rvAlumnos, 5)
        assertEquals("Martina Gómez Fernández | 5.567.890-1 | 14/07/2022 | Sala 1", rows(alumnos)[4])
    }

    @Test
    fun alumnoDetailWithItsDataAndCarnes() {
        val main = signIn()
        list(main, R.id.rvAlumnos, 4).getChildAt(1).performClick()
        // A row click starts the detail with the student in its intent; that intent is passed to
        // open to get a running activity.
        val detail = open(AlumnoActivity::class.java, nextStarted(AlumnoActivity::class.java))
        assertEquals("Mateo Gómez Fernández", detail.supportActionBar!!.title.toString())
        assertEquals("5.234.567-8", detail.findViewById<android.widget.TextView>(R.id.tvAlumnoGeneralDocumentoEdit).text.toString())
        // An empty allergies field shows empty text.
        assertEquals("", detail.findViewById<android.widget.TextView>(R.id.tvAlumnoGeneralAlergiasEdit).text.toString())

        detail.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        // The pager's second page holds the carnes list, which has one row for this student.
        val carnes = list(detail, R.id.rvCarnes, 1)
        assertEquals("Primer semestre 2026 | Sala 4", rows(carnes)[0])
        carnes.getChildAt(0).performClick()
        // Clicking a carné opens its PDF outside the app.
        assertViewer("https://school.example/carnes/2-1.pdf")
    }

    @Test
    fun carnesLoadTheNextPageOnScrollAndDropAnAnswerAfterLeaving() {
        signIn()
        val sofia = Intent(app, AlumnoActivity::class.java).putExtra("Alumno", Alumno().apply { alumnoId = 1 })
        // handled is registered before the request is made, so it counts an answer that arrives
        // after the screen is gone.
        val answered = handled("carne/1/1")
        // With Volley's queue stopped, the carnes request waits until after destroy; waiting on
        // answered then shows that a late answer to a destroyed screen does not fail the test.
        Warap.queue.stop() // the answer comes only after the user has left
        val left = Robolectric.buildActivity(AlumnoActivity::class.java, sofia).setup()
        left.get().findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        left.pause().stop().destroy()
        Warap.queue.start()
        waitUntil(answered)

        // A new detail for the same student pages normally afterwards: four rows, then a fifth
        // after scrolling.
        val detail = open(AlumnoActivity::class.java, sofia)
        detail.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        list(detail, R.id.rvCarnes, 4)
        val scroll = detail.findViewById<NestedScrollView>(R.id.idNestedSV)
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        assertEquals("Segundo semestre 2024 | Sala 3", rows(list(detail, R.id.rvCarnes, 5))[4])
    }

    @Test
    fun aReplyWithoutDataShowsTheErrorView() {
        // Each of the three list calls fails once, armed before sign-in so no earlier request uses
        // it.
        listOf("comunicado/p/1", "factura/1", "carne/1/1").forEach { StubServer.failNext(it) }
        val main = signIn()
        val navigation = main.findViewById<BottomNavigationView>(R.id.nav_view)
        // Holds once the screen has the given list view and its error view is visible.
        fun error(screen: android.app.Activity, list: Int) = waitUntil {
            screen.findViewById<View>(list) != null && screen.findViewById<View>(R.id.incError).visibility == View.VISIBLE
        }
        navigation.selectedItemId = R.id.navigation_comunicados
        error(main, R.id.rvComunicados)
        navigation.selectedItemId = R.id.navigation_facturas
        error(main, R.id.rvFacturas)
        val detail = open(AlumnoActivity::class.java, Intent(app, AlumnoActivity::class.java).putExtra("Alumno", Alumno().apply { alumnoId = 1 }))
        detail.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        error(detail, R.id.rvCarnes)
    }

    @Test
    fun alumnoWithoutCarnesShowsTheEmptyView() {
        signIn()
        // This student has no carnes in the server's data; llNoCarnes may not exist until the page
        // is built, hence the safe call.
        val alumno = Alumno().apply { alumnoId = 5; alumnoNombres = "Martina" }
        val detail = open(AlumnoActivity::class.java, Intent(app, AlumnoActivity::class.java).putExtra("Alumno", alumno))
        detail.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        waitUntil { detail.findViewById<View>(R.id.llNoCarnes)?.visibility == View.VISIBLE }
    }

    @Test
    fun comunicadoOpensWithItsContentAndLinksOpenOutside() {
        val comunicados = tab(R.id.navigation_comunicados, R.id.rvComunicados)
        // Comunicado rows show the title and the date.
        assertEquals("Fiesta de fin de cursos | 10/12/2026", rows(comunicados)[0])
        comunicados.getChildAt(0).performClick()
        val comunicado = open(ComunicadoActivity::class.java, nextStarted(ComunicadoActivity::class.java))
        assertEquals("Fiesta de fin de cursos", comunicado.supportActionBar!!.title.toString())
        val web = comunicado.findViewById<WebView>(R.id.wvComunicado)
        // The content is loaded as HTML data with a base URL, so the test searches the loaded data
        // for its text.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("Los esperamos el 20 de diciembre"))

        val link = Uri.parse("https://school.example/comunicados/5.pdf")
        // A link tapped in the content goes through the WebViewClient; the request is built by
        // hand as a tap would give it, and the client must pass the link to another app as a view
        // intent.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = link
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = mapOf<String, String>()
        })
        assertViewer(link.toString())
    }

    @Test
    fun facturasAreTitledWithTheMonthAndOpenTheirPdf() {
        val facturas = tab(R.id.navigation_facturas, R.id.rvFacturas)
        // The title gives the month in words and the year, and the second field names the student;
        // the second row then opens its PDF.
        assertEquals("Factura Marzo del 2026 | Sofía Gómez Fernández", rows(facturas)[0])
        facturas.getChildAt(1).performClick()
        assertViewer("https://school.example/facturas/104.pdf")
    }
}
