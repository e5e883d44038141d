/*
 * Shows one alumno passed in by the list screen under the intent extra "Alumno", with General and
 * Carnes tabs in a pager and the full name as the toolbar title. onCreate reads the extra before
 * setupViewPager, because both tab fragments are built from it.
 */
package uy.edu.calvizo.warap.ui.alumnos.detail

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.models.Alumno

class AlumnoActivity : AppCompatActivity() {

    var alumno: Alumno? = null
    var viewPager: ViewPager? = null
    var tabLayout: TabLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alumno)

        // The cast throws if the extra is absent or is not an Alumno, so callers must always
        // supply it under this key.
        alumno = intent.getSerializableExtra("Alumno") as Alumno

        viewPager = findViewById(R.id.view_pager)
        tabLayout = findViewById(R.id.tabs)

        setupViewPager()
        // Linking runs after setupViewPager so the tabs are built from an adapter that already
        // holds both pages.
        tabLayout?.setupWithViewPager(viewPager)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionbar = supportActionBar
        actionbar?.let {
            actionbar.title = "${alumno?.alumnoNombres} ${alumno?.alumnoApellidos}"
            actionbar.setDisplayHomeAsUpEnabled(true)
            actionbar.setDisplayShowHomeEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // This is the up arrow enabled above, and finishing returns to the list.
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    fun setupViewPager() {
        val adapter = SectionsPagerAdapter(this, supportFragmentManager)

        val alumnoGeneralFragment = AlumnoGeneral.newInstance(alumno!!)
        // The Carnes tab is given only the id, while General receives the whole alumno.
        val alumnoCarnesFragment = AlumnoCarnes.newInstance(alumno!!.alumnoId)
        adapter.addFragment(alumnoGeneralFragment, "General")
        adapter.addFragment(alumnoCarnesFragment, "Carnes")

        viewPager?.adapter = adapter
    }
}
