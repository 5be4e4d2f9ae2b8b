/*
 * Creates the view holders for a bottom-sheet menu of ReminderItem entries by inflating the shared
 * menu row layout and wrapping each one.
 */
package app.ui.reminders

import android.view.LayoutInflater
import android.view.ViewGroup
import com.brivivel.android.app.fragments.schedule.ReminderItem
import com.brivivel.android.app.fragments.AbstractBottomSheetMenuAdapter
import com.brivivel.conference.R

class ReminderAdapter : AbstractBottomSheetMenuAdapter<ReminderItem, ReminderViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReminderViewHolder {
        // With attachToRoot false the list attaches the row itself, while parent still supplies
        // the layout params.
        return LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_item_bottom_menu, parent, false)
                .let(::ReminderViewHolder)
    }
}
