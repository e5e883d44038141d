/*
 * Binds a list of Carne records to rows of layout_carne, using the period for the title and the
 * room name for the subtitle. Taps on a row go to the ClickListener with the row's adapter
 * position, which the caller uses to index the same list.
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
import uy.edu.calvizo.warap.models.Carne

class CarneAdapter (private val CarneArrayList : ArrayList<Carne>, private val  context: Context, private val Listener: ClickListener)
    : RecyclerView.Adapter<CarneAdapter.ViewHolder> ()
{
    override fun onCreateViewHolder (parent: ViewGroup, viewType: Int): ViewHolder
    {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_carne , parent, false),
            Listener)
    }

    override fun onBindViewHolder (holder: ViewHolder, position: Int)
    {
        val carne = CarneArrayList[position]

        // Joins the period name and year with a space, so a name "Primer" and a year 2 show as
        // "Primer 2".
        holder.tituloTV.text = carne.periodoNombre + " " + carne.periodoAnio
        holder.subtituloTV.text = carne.salaNombre

    }

    override fun getItemCount (): Int
    {
        return CarneArrayList.size
    }

    inner class ViewHolder(itemView: View, private val listener: ClickListener) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener
    {
        val tituloTV: TextView = itemView.findViewById(R.id.tvTituloCarne)
        val subtituloTV: TextView = itemView.findViewById(R.id.tvSubtituloCarne)

        init {
            // The whole row is clickable, not just its text views.
            itemView.setOnClickListener(this)
        }

        override fun onClick (v: View)
        {
            // Reports the tapped view and its position at tap time.
            listener.onClick(v, adapterPosition)
        }
    }
}
