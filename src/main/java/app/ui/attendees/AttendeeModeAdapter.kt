/*
 * Creates the view holders for a bottom-sheet menu of AttendeeModeItem entries by inflating the
 * shared menu row layout and wrapping it.
 */
package app.ui.attendees

import android.view.LayoutInflater
import android.view.ViewGroup
import com.brivivel.android.app.fragments.attendees.AttendeeModeItem
import com.brivivel.android.app.fragments.AbstractBottomSheetMenuAdapter
import com.brivivel.conference.R

class AttendeeModeAdapter : AbstractBottomSheetMenuAdapter<AttendeeModeItem, AttendeeModeViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttendeeModeViewHolder {
        // With attachToRoot false the list attaches the row itself, while passing parent still
        // applies its layout params.
        return LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_item_bottom_menu, parent, false)
                .let(::AttendeeModeViewHolder)
    }
}
