/*
 * Binds a list of Comunicado records to rows of layout_comunicado, showing each one's subject and
 * date. Each ViewHolder looks up its two text views once and sends taps to the shared
 * ClickListener together with the row's adapter position.
 */
package uy.edu.calvizo.warap.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.models.Comunicado

class ComunicadoAdapter (private val ComunicadoArrayList : ArrayList<Comunicado>,
                         private val context: Context,
                         private val Listener: ClickListener)
    : RecyclerView.Adapter<ComunicadoAdapter.ViewHolder> ()
{
    override fun onCreateViewHolder (parent: ViewGroup, viewType: Int): ViewHolder
    {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_comunicado, parent, false), Listener)
    }

    override fun onBindViewHolder (holder: ViewHolder, position: Int)
    {
        // The position passed in by RecyclerView always falls within 0 until getItemCount, so the
        // list lookup stays in range.
        val comunicado = ComunicadoArrayList.get (position)
        holder.asuntoTv.text = comunicado.getcomunicadoNombre()


        holder.fechaTv.text = comunicado.getcomunicadoFecha()
    }

    override fun getItemCount (): Int
    {
        return ComunicadoArrayList.size
    }

    inner class ViewHolder(itemView: View, private val listener: ClickListener) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener
    {
        val asuntoTv: TextView = itemView.findViewById(R.id.tvAsunto)
        val fechaTv: TextView = itemView.findViewById(R.id.tvFecha)

        init
        {
            // Makes the whole row clickable.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View)
        {
            // Passes the position at tap time, which the listener uses to index the same
            // ComunicadoArrayList.
            listener.onClick(v, adapterPosition)
        }
    }
}
