/*
 * Binds a bookmarks filter row: the title followed by a tinted count, the checked state, and a
 * tinted start icon drawn at a fixed 24 dp square.
 */
package app.ui.bookmarks

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.CheckedTextView
import androidx.core.content.ContextCompat
import com.brivivel.android.app.adapters.base.BaseViewHolderKt
import com.brivivel.android.app.fragments.bookmarks.BookmarksFilterItem
import com.brivivel.android.app.utils.FeaturesUtils
import com.brivivel.android.app.utils.Utils
import com.brivivel.android.app.utils.dpToPx
import com.brivivel.conference.R

class BookmarksFilterViewHolder(itemView: View) : BaseViewHolderKt<BookmarksFilterItem>(itemView) {

    /**
     * Resolved on first use and reused for both the count text and the icon tint on every later
     * bind.
     */
    private val secondaryColor: Int by lazy {
        ContextCompat.getColor(itemView.context, R.color.steel)
    }

    /**
     * Needed because setCompoundDrawablesRelative draws the drawable at its current bounds rather
     * than its intrinsic size.
     */
    private val iconSize = dpToPx(24)

    override fun bind(data: BookmarksFilterItem) {
        // The layout root must be a CheckedTextView.
        with (itemView as CheckedTextView) {
            // For example, title Sessions with count 3 shows "Sessions (3)", with only " (3)" in
            // secondaryColor.
            text = SpannableStringBuilder(data.title)
                    .append(Utils.textTint(" (${data.count})", secondaryColor))
            isChecked = data.checked

            // The icon is resolved from data.iconId through FeaturesUtils and tinted before its
            // bounds are set to iconSize.
            Utils.tintedDrawable(
                    context,
                    FeaturesUtils.getIconResource(context, data.iconId),
                    secondaryColor
            ).apply { setBounds(0, 0, iconSize, iconSize) }.let {
                setCompoundDrawablesRelative(it, null, null, null)
            }
        }
    }
}
