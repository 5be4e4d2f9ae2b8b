/*
 * Fills a chat selector menu row with a string-resource title and a steel-tinted start icon; the
 * checked state is not touched.
 */
package app.ui.chat

import android.view.View
import android.widget.CheckedTextView
import androidx.core.content.ContextCompat
import com.brivivel.android.app.adapters.base.BaseViewHolderKt
import com.brivivel.android.app.fragments.chat.ChatSelectorItem
import com.brivivel.android.app.utils.Utils
import com.brivivel.conference.R

class ChatSelectorViewHolder(itemView: View) : BaseViewHolderKt<ChatSelectorItem>(itemView) {
    override fun bind(data: ChatSelectorItem) {
        // The cast fails unless the row root is a CheckedTextView.
        with (itemView as CheckedTextView) {
            setText(data.titleId)
            // The tint color is looked up on each bind, and the WithIntrinsicBounds variant sizes
            // the icon itself, so no explicit bounds are set.
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                    Utils.tintedDrawable(
                            context,
                            data.iconId,
                            ContextCompat.getColor(context, R.color.steel)
                    ),
                    null,
                    null,
                    null
            )
        }
    }
}
