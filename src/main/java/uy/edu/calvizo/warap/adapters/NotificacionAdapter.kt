/*
 * Shows a list of Notificacion objects as rows inflated from layout_notificacion, each with title,
 * description, date and an unread badge. onCreateViewHolder builds a ViewHolder that looks up its
 * views once. onBindViewHolder copies the item's fields into them and hides or shows the badge
 * from notificacionLeida. Unlike a tap-anywhere row, only the delete icon forwards clicks,
 * reporting the icon view and the row position to the ClickListener.
 */
package uy.edu.calvizo.warap.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.models.Notificacion

class NotificacionAdapter(private val NotificacionArrayList : ArrayList<Notificacion>, private val context: Context, private val Listener: ClickListener) : RecyclerView.Adapter<NotificacionAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_notificacion, parent, false)
        return ViewHolder(view, Listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notificacion = NotificacionArrayList[position]
        holder.tituloTv.text = notificacion.notificacionTitulo
        holder.descripcionTv.text = notificacion.notificacionDescripcion
        // Null title, description or date strings leave the matching TextView empty rather than
        // failing.
        holder.fechaTV.text = notificacion.notificacionFecha
        // Throws if notificacionLeida is null. Both branches set visibility because recycled
        // holders keep the previous row's state.
        if(notificacion.notificacionLeida!!)
            holder.badgeTV.visibility = View.GONE
        else
            holder.badgeTV.visibility = View.VISIBLE
    }

    override fun getItemCount(): Int {
        return NotificacionArrayList.size
    }

    inner class ViewHolder(itemView: View, private val listener: ClickListener) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val tituloTv: TextView = itemView.findViewById(R.id.tvTituloNotificacion)
        val descripcionTv: TextView = itemView.findViewById(R.id.tvDescripcionNotificacion)
        val fechaTV: TextView = itemView.findViewById(R.id.tvFechaNotificacion)
        val badgeTV: TextView = itemView.findViewById(R.id.tvNewNotification)
        /**
         * Private because only the holder wires it up; the icon is the only view given a click
         * handler, so taps elsewhere on the row reach no listener.
         */
        private val deleteIV : ImageView = itemView.findViewById(R.id.deleteNotification)
        init {
            deleteIV.setOnClickListener(this)
        }
        override fun onClick(v: View) {
            // The listener gets only a view and an index and must look the item up in its own copy
            // of the list; the index is read at click time.
            listener.onClick(v, adapterPosition)
        }
    }
}
