/*
 * Binds a NewsItem into a news list row. The article title and snippet are rendered from HTML into
 * two text views, and the item's image URL is loaded into the photo view through the shared
 * Picasso instance.
 */
package app.adapters.guide.news

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.brivivel.android.app.adapters.base.BaseViewHolderKt
import com.brivivel.android.app.adapters.guide.NewsItem
import com.brivivel.android.app.utils.binding.bindView
import com.brivivel.android.app.utils.images.PicassoProvider
import com.brivivel.confwe4vpu.R

class NewsViewHolder(itemView: View) : BaseViewHolderKt<NewsItem>(itemView) {

    val photoImageView: ImageView by bindView(R.id.photo_image_view)
    val titleTextView: TextView by bindView(R.id.title)
    val descriptionTextView: TextView by bindView(R.id.description)

    override fun bind(data: NewsItem) {
        titleTextView.text = Html.fromHtml(data.article.title)
        // The snippet view is hidden when the snippet is empty or whitespace-only, and set back to
        // VISIBLE otherwise, because the same holder can be bound again to an item that has a
        // snippet.
        descriptionTextView.visibility = if (data.article.contentSnippet.isBlank()) View.GONE else View.VISIBLE
        descriptionTextView.text = Html.fromHtml(data.article.contentSnippet)

        // One placeholder drawable covers both loading and failure, and fit() sizes the request to
        // the image view's bounds.
        PicassoProvider.get().load(data.imageUrl)
            .placeholder(R.drawable.ic_placeholder_news)
            .error(R.drawable.ic_placeholder_news)
            .fit()
            .into(photoImageView)

    }
}
