package com.brivivel.android.app.ui

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.Parcel
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.adapters.guide.news.NewsViewHolder
import app.adapters.guide.twitter.ProgressViewHolder
import app.adapters.guide.twitter.TweetViewHolder
import com.brivivel.android.app.R
import com.brivivel.android.app.activities.base.BaseAppActivity
import com.brivivel.android.app.adapters.guide.NewsItem
import com.brivivel.android.app.adapters.guide.twitter.TwitterItem
import com.brivivel.android.app.model.rss.RssArticle
import com.brivivel.android.app.model.twitter.Tweet
import com.brivivel.android.app.model.twitter.TwitterUser
import com.brivivel.android.app.widget.progress.MaterialProgressView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RowsTest {
    private val activity = Robolectric.buildActivity(BaseAppActivity::class.java).setup().get()
    private val parent = FrameLayout(activity).also { activity.setContentView(it) }

    private fun row(layout: Int): View = activity.layoutInflater.inflate(layout, parent, false)

    private fun colorOf(view: android.widget.ImageView) = (view.drawable as GradientDrawable).color!!.defaultColor

    private fun placeholder(id: Int) = (activity.getDrawable(id) as GradientDrawable).color!!.defaultColor

    private fun user(name: String, screen: String) = TwitterUser().apply { this.name = name; screenName = screen; imageUrl = "http://localhost/$screen.png" }

    @Test
    fun newsRowShowsHtmlTitleAndSnippetAndLoadsImageWithPlaceholder() {
        val holder = NewsViewHolder(row(R.layout.adapter_item_news))
        holder.bind(NewsItem(RssArticle("Big &amp; <b>news</b>", "", "Hello &lt;world&gt;"), "http://localhost/a.png"))
        assertEquals("Big & news", holder.titleTextView.text.toString())
        assertEquals(View.VISIBLE, holder.descriptionTextView.visibility)
        assertEquals("Hello <world>", holder.descriptionTextView.text.toString())
        assertEquals(placeholder(R.drawable.ic_placeholder_news), colorOf(holder.photoImageView))

        // A blank snippet hides the description; a missing image keeps the placeholder.
        holder.bind(NewsItem(RssArticle("T", "", " \n "), null))
        assertEquals(View.GONE, holder.descriptionTextView.visibility)
        assertEquals(placeholder(R.drawable.ic_placeholder_news), colorOf(holder.photoImageView))
    }

    @Test
    fun tweetRowShowsTimeLinksRetweeterAndName() {
        val holder = TweetViewHolder(row(R.layout.adapter_item_tweet))
        val original = Tweet().apply {
            user = user("Ann", "ann")
            text = "read http://t.co/a or HTTP://t.co/a, see http://t.co/a http://t.co/m"
            entities.urls.add(Tweet.UrlEntity().apply { url = "http://t.co/a"; originalUrl = "https://example.org/long" })
            entities.media.add(Tweet.UrlEntity().apply { url = "http://t.co/m"; originalUrl = "https://pic.example.org/1" })
            createdAt = Date(System.currentTimeMillis() - 5 * 60_000)
        }
        holder.bind(TwitterItem.TweetItem(original))
        assertEquals("5 minutes ago", holder.timeView.text.toString())
        assertEquals(View.GONE, holder.retweetView.visibility)
        val body = holder.descriptionView.text as Spanned
        assertEquals("read https://example.org/long or HTTP://t.co/a, see https://example.org/long https://pic.example.org/1", body.toString())
        assertTrue(body.getSpans(0, body.length, URLSpan::class.java).any { it.url == "https://example.org/long" })
        val name = holder.userNameView.text as Spanned
        assertEquals("Ann @ann", name.toString())
        val bold = name.getSpans(0, name.length, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, bold.style)
        assertEquals(0 to 3, name.getSpanStart(bold) to name.getSpanEnd(bold))
        val tint = name.getSpans(0, name.length, ForegroundColorSpan::class.java).single()
        assertEquals(activity.getColor(R.color.rhino), tint.foregroundColor)
        assertEquals(3, name.getSpanStart(tint))
        assertEquals(placeholder(R.drawable.placeholder_avatar), colorOf(holder.userImageView))

        // A retweet shows the original's text and author, and who retweeted it.
        val retweet = Tweet().apply { user = user("Bob", "bob"); retweet = original; text = "RT"; createdAt = Date() }
        holder.bind(TwitterItem.TweetItem(retweet))
        assertEquals("Just now", holder.timeView.text.toString())
        assertEquals(View.VISIBLE, holder.retweetView.visibility)
        assertEquals("Retweeted by @bob", holder.retweetView.text.toString())
        assertEquals("Ann @ann", holder.userNameView.text.toString())
        assertTrue(holder.descriptionView.text.startsWith("read https://example.org/long"))

        retweet.user = null
        holder.bind(TwitterItem.TweetItem(retweet))
        assertEquals(View.GONE, holder.retweetView.visibility)
    }

    @Test
    fun progressRowIsSquareOfItemSizeAndShowsAndHides() {
        val holder = ProgressViewHolder(row(R.layout.adapter_item_progress))
        holder.bind(TwitterItem.ProgressItem(77))
        assertEquals(77 to 77, holder.progressView.layoutParams.run { width to height })
        holder.bind(TwitterItem.ProgressItem())
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, holder.progressView.layoutParams.height)

        holder.setProgressVisible(false)
        assertEquals(View.GONE, holder.progressView.visibility)
        holder.setProgressVisible(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, holder.progressView.visibility)
    }

    @Test
    fun progressViewKeepsMaxValueAndIndeterminateAcrossSaveAndRestore() {
        val saved = row(R.layout.adapter_item_progress)
        saved.findViewById<MaterialProgressView>(R.id.progress_wheel)!!.apply { max = 200; value = 50; indeterminate = false }
        val states = SparseArray<android.os.Parcelable>()
        saved.saveHierarchyState(states)
        // Through a Parcel, as the system keeps it.
        val parcel = Parcel.obtain().apply { writeSparseArray(states as SparseArray<Any>); setDataPosition(0) }
        @Suppress("UNCHECKED_CAST")
        val restored = parcel.readSparseArray<Any>(javaClass.classLoader) as SparseArray<android.os.Parcelable>

        val view = row(R.layout.adapter_item_progress)
        view.restoreHierarchyState(restored)
        view.findViewById<MaterialProgressView>(R.id.progress_wheel)!!.run {
            assertEquals(Triple(200, 50, false), Triple(max, value, indeterminate))
        }
    }
}
