/*
 * Callback that the list adapters invoke with the tapped row view and its position.
 */
package uy.edu.calvizo.warap.adapters

import android.view.View

interface ClickListener
{
    fun onClick(vista: View, index: Int)
}
