/*
 * Holds the progress wheel row of the Twitter list. bind only sizes the wheel from the item, while
 * setProgressVisible is called on its own to show or hide it, so binding never changes visibility.
 */
package app.adapters.guide.twitter

import android.view.View
import android.view.ViewGroup

import com.brivivel.android.app.adapters.base.BaseViewHolderKt
import com.brivivel.android.app.adapters.guide.twitter.TwitterItem
import com.brivivel.android.app.utils.binding.bindView
import com.brivivel.android.app.widget.progress.MaterialProgressView
import com.brivivel.confwe4vpu.R

class ProgressViewHolder(itemView: View) : BaseViewHolderKt<TwitterItem.ProgressItem>(itemView) {

    val progressView: MaterialProgressView by bindView(R.id.progress_wheel)

    fun setProgressVisible(visible: Boolean) {
        if (visible) {
            progressView.show(true)
        } else {
            progressView.hide()
        }
    }

    override fun bind(data: TwitterItem.ProgressItem) {
        // Width and height both take data.size, so the wheel stays square. The existing params
        // object is changed in place.
        val params: ViewGroup.LayoutParams = progressView.layoutParams
        params.height = data.size
        params.width = data.size
    }
}
