/*
 * Main screen that hosts bottom navigation between three top-level tabs, a toolbar with an options
 * menu, and a badge showing how many notifications are pending. The count is fetched
 * asynchronously in onCreate and again in onResume, while the badge view only exists once
 * onCreateOptionsMenu has inflated the menu. For that reason both the count callback and menu
 * creation call setupBadge, so whichever finishes second draws the badge. The menu items open
 * other screens or log out, and logout returns to the login screen only after the server confirms
 * it.
 */
package uy.edu.calvizo.warap

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.bottomnavigation.BottomNavigationView

import unnamed.Warap

import uy.edu.calvizo.warap.services.NotificacionService
import uy.edu.calvizo.warap.services.SecurityService
import uy.edu.calvizo.warap.ui.CambiarContrasenaActivity
import uy.edu.calvizo.warap.ui.LoginActivity
import uy.edu.calvizo.warap.ui.MisDatosActivity
import uy.edu.calvizo.warap.ui.NotificacionsActivity
import uy.edu.calvizo.warap.utils.Network

class MainActivity : AppCompatActivity()
{
    /**
     * Last count received from the server; it starts at 0, so the badge stays hidden until a fetch
     * succeeds.
     */
    var notificationsCount : Int = 0
    /**
     * Stays null until onCreateOptionsMenu runs, and setupBadge does nothing while it is null.
     */
    var notificationsTXT: TextView? = null
    override fun onCreate (savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        loadNotificationsCount()

        val navView: BottomNavigationView = findViewById(R.id.nav_view)

        val navController = findNavController(R.id.nav_host_fragment)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val appBarConfiguration = AppBarConfiguration.Builder(
            R.id.navigation_alumnos, R.id.navigation_comunicados, R.id.navigation_facturas)
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()
        // Stores this activity in the application-wide field, replacing it each time onCreate
        // runs.
        Warap.appActivity = this

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)

        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        menuInflater.inflate(R.menu.main_menu, menu)

        val notifications = menu.findItem(R.id.action_notifications)

        // The badge sits inside the menu item's custom action view; the !! throws if the menu
        // layout gives the item no action view.
        notificationsTXT = notifications.actionView!!.findViewById(R.id.notification_badge)
        setupBadge()

        // A custom action view does not pass its clicks to onOptionsItemSelected, so the click is
        // routed there by hand.
        notifications.actionView!!.setOnClickListener{ onOptionsItemSelected (notifications) }
        return true
    }

    override fun onOptionsItemSelected (item: MenuItem): Boolean
    {
        return when (item.itemId)
        {
            R.id.action_notifications -> { notificaciones(); true }
            R.id.menu_logout -> { logout(); true }
            R.id.menu_mydata -> { misDatos(); true }
            R.id.menu_change_password -> { changePassword(); true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume()
    {
        super.onResume()

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Clears every status-bar notification this app has posted, since the user now has the app
        // open; the count is then fetched again.
        notificationManager.cancelAll()
        loadNotificationsCount()
    }

    fun logout ()
    {
        if (Network.HaveConnection(this))
        {
            // The callback reports only success or failure; on failure the user stays on this
            // screen and sees a server error.
            SecurityService.Logout { ok : Boolean ->
                if (ok) {
                    val intent = Intent(this, LoginActivity::class.java)
                    // Combined with finish() below, this removes the main screen from the back
                    // stack, so Back from the login screen does not return here.
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    finish()
                } else
                    Toast.makeText(this, getText(R.string.error_server), Toast.LENGTH_LONG).show()
            }
        }
        else
            Toast.makeText(this, getText(R.string.no_internet_conection), Toast.LENGTH_LONG).show()
    }

    fun notificaciones ()
    {
        startActivity(Intent(this, NotificacionsActivity::class.java))
    }

    fun misDatos ()
    {
        startActivity(Intent(this, MisDatosActivity::class.java))
    }

    fun changePassword ()
    {
        startActivity(Intent(this, CambiarContrasenaActivity::class.java))
    }

    private fun loadNotificationsCount ()
    {
        // A failed request leaves the previous count and badge unchanged.
        NotificacionService.GetCount(this) {
                ok : Boolean, count: Int ->
            if (ok)
            {
                notificationsCount = count
                setupBadge()
            }
        }
    }

    private fun setupBadge ()
    {
        if (notificationsTXT != null)
        {
            if (notificationsCount == 0)
            {
                // Visibility is changed only when it differs from the current state.
                if (notificationsTXT!!.visibility != View.GONE)
                    notificationsTXT!!.visibility = View.GONE
            } else {
                // Capped at two digits, so a count of 150 shows "99".
                notificationsTXT!!.text = Math.min(notificationsCount, 99).toString()
                if (notificationsTXT!!.visibility != View.VISIBLE)
                    notificationsTXT!!.visibility = View.VISIBLE
            }
        }
    }
}
