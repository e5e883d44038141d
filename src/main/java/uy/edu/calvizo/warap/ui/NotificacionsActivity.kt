package uy.edu.calvizo.warap.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.adapters.ClickListener
import uy.edu.calvizo.warap.adapters.NotificacionAdapter
import uy.edu.calvizo.warap.models.Notificacion
import uy.edu.calvizo.warap.services.NotificacionService
import uy.edu.calvizo.warap.utils.Network

/**
 * Lists the notifications. Tapping an item deletes it, and the list is reloaded from the service
 * after every change. Opening a non-empty list marks all notifications as read.
 */
class NotificacionsActivity : AppCompatActivity() {
    internal var rvNotificaciones: RecyclerView? = null
    internal var notificacionAdapter: NotificacionAdapter? = null
    internal var notificacionArrayList: ArrayList<Notificacion>? = null
    internal var layoutNoNotifications: LinearLayout? = null
    private var layoutNoInternet: View? = null
    internal var layoutNotifications: LinearLayout? = null
    internal var layoutLoading: LinearLayout? = null
    internal var layoutError: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notificacions)

        rvNotificaciones = findViewById(R.id.rvNotifications)
        layoutNoNotifications = findViewById(R.id.llNoNotifications)
        layoutNoInternet = findViewById(R.id.llNoInternetNotifications)
        layoutNotifications = findViewById(R.id.llNotifications)
        layoutLoading = findViewById(R.id.llLoadingNotifications)
        layoutError = findViewById(R.id.incError)

        // Initialize toolbar
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Show back button
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        // Show title
        if (actionBar != null) {
            actionBar.title = "Notificaciones"
        }

        if (Network.HaveConnection(this)) {
            setUp()
        } else {
            noInternet()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.notificaciones_menu, menu)
        return true
    }

    // Handles the back button and the delete all action
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The back button
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.deleteAll -> {
                // The list is reloaded only when the deletion succeeds. On failure, the screen
                // stays as it was.
                NotificacionService.DeleteAll { success ->
                    if (success) {
                        setUp()
                    }
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Only deleteAll reaches this point, right after its request starts. It returns the
        // superclass result.
        return super.onOptionsItemSelected(item)
    }

    /**
     * This is called from onCreate and after every delete, so it checks connectivity again each
     * time. It also hides the no-Internet and error views that an earlier call may have left
     * visible.
     */
    fun setUp() {
        layoutNoInternet!!.visibility = View.GONE
        layoutError!!.visibility = View.GONE

        if (Network.HaveConnection(this)) {
            layoutNotifications!!.visibility = View.GONE
            // The loading view stays visible until the service callback picks which view to show.
            layoutLoading!!.visibility = View.VISIBLE

            // Retrieve notifications from the service and assign them to notificacionArrayList
            NotificacionService.GetNotifications { success, notifications ->

                // If response from service is ok, do the following

                if (success) {
                    notificacionArrayList = notifications

                    // An empty list shows the no-notifications view instead of the list.
                    if (notificacionArrayList!!.size > 0) {
                        // Initialise adapter with the model arrayList
                        notificacionAdapter = NotificacionAdapter(notificacionArrayList!!, this@NotificacionsActivity, object : ClickListener {
                            override fun onClick(vista: View, index: Int) {
                                // The index refers to the list the adapter was built with. On a
                                // successful delete, setUp fetches a new list and adapter instead
                                // of removing the row locally, so positions always match the list
                                // that was shown.
                                NotificacionService.DeleteNotification(notificacionArrayList!![index].notificacionId) {
                                    if (it) {
                                        setUp()
                                    }
                                }
                            }
                        })

                        // Remove loading view and no notifications view.
                        layoutLoading!!.visibility = View.GONE
                        layoutNoNotifications!!.visibility = View.GONE

                        // Show notifications list layout because there are notifications
                        layoutNotifications!!.visibility = View.VISIBLE

                        // Set LayoutManager to recycler view
                        rvNotificaciones!!.layoutManager = LinearLayoutManager(this@NotificacionsActivity)
                        // Set horizontal divider to recycler view, once
                        if (rvNotificaciones!!.itemDecorationCount == 0)
                            rvNotificaciones!!.addItemDecoration(DividerItemDecoration(this@NotificacionsActivity, DividerItemDecoration.VERTICAL))
                        // Set adapter to recycler view
                        rvNotificaciones!!.adapter = notificacionAdapter

                        // Notifications are marked as read only after a non-empty list is on
                        // screen. The result is ignored, so the list stays shown even if marking
                        // them read fails.
                        NotificacionService.MarkAllAsRead {}
                    } else {
                        // There are no notifications, so show no notifications message and hide the rest
                        layoutLoading!!.visibility = View.GONE
                        layoutNoNotifications!!.visibility = View.VISIBLE
                        layoutNotifications!!.visibility = View.GONE
                    }

                } else {

                    // There was an error when fetching the notifications
                    // Show error view
                    // Hide everything else

                    layoutLoading!!.visibility = View.GONE
                    layoutNoNotifications!!.visibility = View.GONE
                    layoutNotifications!!.visibility = View.GONE
                    layoutError!!.visibility = View.VISIBLE
                }
            }
        } else {
            noInternet()
        }
    }

    /**
     * Only the no-Internet view and the list are toggled here. The loading and empty views keep
     * their current visibility.
     */
    private fun noInternet() {
        layoutNoInternet!!.visibility = View.VISIBLE
        layoutNotifications!!.visibility = View.GONE
    }
}
