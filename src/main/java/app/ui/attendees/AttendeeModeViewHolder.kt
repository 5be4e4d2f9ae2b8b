/*
 * Fills a bottom-sheet menu row from an AttendeeModeItem: its title, its checked state and a start
 * icon.
 */
package app.ui.attendees

import android.view.View
import android.widget.CheckedTextView
import com.brivivel.android.app.adapters.base.BaseViewHolderKt
import com.brivivel.android.app.fragments.attendees.AttendeeModeItem

class AttendeeModeViewHolder(itemView: View) : BaseViewHolderKt<AttendeeModeItem>(itemView) {

    override fun bind(data: AttendeeModeItem) {
        // The cast throws ClassCastException unless the inflated row root is a CheckedTextView.
        with(itemView as CheckedTextView) {
            setText(data.title)
            isChecked = data.checked
            // Zeros leave no top, end or bottom drawable, and the icon keeps its intrinsic size.
            setCompoundDrawablesRelativeWithIntrinsicBounds(data.iconRes, 0, 0, 0)
        }
    }

}
