/*
 * Binds a list of Alumno records to rows of layout_alumno, showing the name, document, birth date,
 * room and photo. Each ViewHolder looks up its views once and sends taps to the ClickListener with
 * the row's current adapter position, which indexes the same list.
 */
package uy.edu.calvizo.warap.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import java.util.ArrayList

import uy.edu.calvizo.warap.R
import uy.edu.calvizo.warap.models.Alumno

class AlumnoAdapter (private val AlumnoArrayList : ArrayList<Alumno>,
                     private val context: Context, private val Listener: ClickListener)
    : RecyclerView.Adapter<AlumnoAdapter.ViewHolder> ()
{
    override fun onCreateViewHolder (parent: ViewGroup, viewType: Int): ViewHolder
    {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_alumno, parent, false), Listener)
    }

    override fun onBindViewHolder (holder: ViewHolder, position: Int)
    {
        val alumno = AlumnoArrayList[position]
        holder.tvNombresAlumno.text = alumno.GetFullName()
        holder.tvDocumentoAlumno.text = alumno.alumnoDocumento
        holder.tvNacimientoAlumno.text = alumno.alumnoFechaNacimiento
        // Compares against the text "null", not a null reference, and shows an empty room label in
        // that case.
        if (alumno.sala == "null")
            holder.tvSalaAlumno.text = ""
        else
            holder.tvSalaAlumno.text = alumno.sala

        val url: String? = alumno.alumnoFotoDir
        if (url!=null && url!="")
        {
            // centerInside scales the photo to fit inside a 300 by 300 pixel box while keeping its
            // aspect ratio.
            Picasso.get().load(alumno.alumnoFotoDir).resize(300, 300).centerInside().into(holder.ivFotoAlumno)
        }
        else
        {
            // Set explicitly because holders are reused, so a row without a photo would otherwise
            // keep the previous row's image.
            holder.ivFotoAlumno.setImageResource(R.drawable.ic_baseline_person_24)
        }

    }

    override fun getItemCount (): Int
    {
        return AlumnoArrayList.size
    }

    inner class ViewHolder(itemView: View, private val listener: ClickListener) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener
    {
        val tvNombresAlumno: TextView = itemView.findViewById(R.id.tvNombresAlumno)
        val tvDocumentoAlumno: TextView = itemView.findViewById(R.id.tvDocumentoAlumno)
        val tvNacimientoAlumno: TextView = itemView.findViewById(R.id.tvNacimientoAlumno)
        val tvSalaAlumno: TextView = itemView.findViewById(R.id.tvSalaAlumno)
        val ivFotoAlumno: ImageView = itemView.findViewById(R.id.ivFotoAlumno)

        init
        {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View)
        {
            // The position is read when the tap happens, so it reflects any changes to the list
            // since the row was bound.
            listener.onClick(v, adapterPosition)
        }
    }
}
