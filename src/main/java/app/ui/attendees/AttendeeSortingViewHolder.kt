/*
 * Fills a bottom-sheet menu row from an AttendeeSortingItem with only its title and checked state,
 * so no icon is set.
 */
package app.ui.attendees

import android.view.View
import android.widget.CheckedTextView
import com.brivivel.android.app.adapters.base.BaseViewHolderKt
import com.brivivel.android.app.fragments.attendees.AttendeeSortingItem

class AttendeeSortingViewHolder(itemView: View) : BaseViewHolderKt<AttendeeSortingItem>(itemView) {

    override fun bind(data: AttendeeSortingItem) {
        // The cast fails unless the row root is a CheckedTextView.
        with(itemView as CheckedTextView) {
            setText(data.title)
            isChecked = data.checked
        }
    }

}
