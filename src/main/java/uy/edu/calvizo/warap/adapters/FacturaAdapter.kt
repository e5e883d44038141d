/*
 * Shows a list of Factura objects as rows inflated from layout_factura and passes row taps to a
 * ClickListener. RecyclerView calls onCreateViewHolder to build a ViewHolder that finds the two
 * text views once and registers itself as the whole row's click handler. It then calls
 * onBindViewHolder to fill those views from the item at a position. The list is read directly, so
 * getItemCount tracks its current size.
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
import uy.edu.calvizo.warap.models.Factura
import uy.edu.calvizo.warap.utils.Date

class FacturaAdapter(private val FacturaArrayList : ArrayList<Factura>, private val context: Context, private val Listener: ClickListener) : RecyclerView.Adapter<FacturaAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_factura, parent, false)
        return ViewHolder(view, Listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val factura = FacturaArrayList[position]
        // Throws if facturaMes is null; a null facturaAnio is printed as the text null by string
        // concatenation.
        holder.tituloTv.text = "Factura " + Date.NumberToMonth(factura.facturaMes!!) + " del " + factura.facturaAnio
        holder.subtituloTv.text = factura.alumnoNombres + " " + factura.alumnoApellidos
    }

    override fun getItemCount(): Int {
        return FacturaArrayList.size
    }

    inner class ViewHolder(itemView: View, private val listener: ClickListener) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val tituloTv: TextView = itemView.findViewById(R.id.tvTitulo)
        val subtituloTv: TextView = itemView.findViewById(R.id.tvSubtitulo)
        init {
            itemView.setOnClickListener(this)
        }
        override fun onClick(v: View) {
            // The position is read when the click happens, so the listener gets the row's current
            // index rather than the one it was bound with.
            listener.onClick(v, adapterPosition)
        }
    }
}
