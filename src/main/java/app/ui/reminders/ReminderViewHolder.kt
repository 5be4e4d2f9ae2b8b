/*
 * Fills a reminder menu row from the item's nested reminder: its string-resource title and a
 * steel-tinted start icon, with the checked state left untouched.
 */
package app.ui.reminders

import android.view.View
import android.widget.CheckedTextView
import androidx.core.content.ContextCompat
import com.brivivel.android.app.adapters.base.BaseViewHolderKt
import com.brivivel.android.app.fragments.schedule.ReminderItem
import com.brivivel.android.app.utils.Utils
import com.brivivel.conference.R

class ReminderViewHolder(itemView: View) : BaseViewHolderKt<ReminderItem>(itemView) {
    override fun bind(data: ReminderItem) {
        // The cast fails unless the row root is a CheckedTextView.
        with (itemView as CheckedTextView) {
            setText(data.reminder.titleId)
            // The tint color is looked up on each bind, and the WithIntrinsicBounds variant sizes
            // the icon itself, so no explicit bounds are set.
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                    Utils.tintedDrawable(
                            context,
                            data.reminder.iconId,
                            ContextCompat.getColor(context, R.color.steel)
                    ),
                    null,
                    null,
                    null
            )
        }
    }
}
