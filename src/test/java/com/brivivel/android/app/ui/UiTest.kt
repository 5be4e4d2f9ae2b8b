/*
 * Checks the app's bottom-sheet menus, list adapters and view holders inside a BaseAppActivity
 * that Robolectric builds and brings to the resumed state. Menus are shown through their show
 * functions and read through open, which sets the click callback and returns the sheet's title and
 * rows. Adapters go through rowsOf, which fills a new RecyclerView and makes it the activity's
 * content. View holders bind items on rows inflated by row. The helpers idle the main looper
 * before reading views, so fragment transactions and layout have run. color reduces a drawable to
 * its GradientDrawable colour, so what an ImageView holds can be compared with a drawable
 * resource.
 */
package com.brivivel.android.app.ui

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.text.Spanned
import android.text.style.*
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.*
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.guide.news.NewsViewHolder
import app.adapters.guide.twitter.*
import app.ui.bookmarks.BookmarksMenuAdapter
import app.ui.chat.ChatSelectorAdapter
import app.ui.reminders.ReminderAdapter
import com.brivivel.android.app.R
import com.brivivel.android.app.activities.base.BaseAppActivity
import com.brivivel.android.app.adapters.base.AbstractAdapterKt
import com.brivivel.android.app.adapters.guide.NewsItem
import com.brivivel.android.app.adapters.guide.twitter.TwitterItem
import com.brivivel.android.app.data.reductor.Attendees
import com.brivivel.android.app.fragments.AbstractBottomSheetMenuFragment
import com.brivivel.android.app.fragments.BottomMenuItem
import com.brivivel.android.app.fragments.attendees.*
import com.brivivel.android.app.fragments.bookmarks.BookmarksFilterItem
import com.brivivel.android.app.fragments.chat.ChatSelectorItem
import com.brivivel.android.app.fragments.schedule.*
import com.brivivel.android.app.model.attendee.AttendeesConfig
import com.brivivel.android.app.model.rss.RssArticle
import com.brivivel.android.app.model.twitter.*
import com.brivivel.android.app.utils.dpToPx
import com.brivivel.android.app.widget.progress.MaterialProgressView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** The menus and list rows, in the launcher activity. */
@RunWith(RobolectricTestRunner::class)
class UiTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(BaseAppActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Only children the RecyclerView has laid out are returned, each cast to CheckedTextView, so a
     * row layout of another view type fails with ClassCastException.
     */
    private fun rowsOf(list: RecyclerView) = idle().let { (0 until list.childCount).map { list.getChildAt(it) as CheckedTextView } }

    private fun <T : BottomMenuItem> open(sheet: AbstractBottomSheetMenuFragment<T>, picked: MutableList<T>): Pair<TextView, List<CheckedTextView>> {
        sheet.onItemClick = { picked += it }
        // Idling commits the sheet that show added, so requireView has a view to return; without
        // it requireView throws IllegalStateException.
        idle()
        return sheet.requireView().run { findViewById<TextView>(R.id.title)!! to rowsOf(findViewById(R.id.recycler_view)!!) }
    }

    /**
     * clicked accepts any supertype of T, so one MutableList<Any> can collect taps from adapters
     * of different item types.
     */
    private fun <T> rowsOf(adapter: AbstractAdapterKt<T, *>, items: List<T>, clicked: MutableList<in T>): List<CheckedTextView> {
        adapter.clickListener = { clicked += it }
        // The items go in before the list is attached, so the first layout already creates their
        // rows.
        adapter.swap(items)
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        // Each call replaces the activity's content; rows returned earlier keep their click
        // listeners, which the chat and reminder test relies on.
        activity.setContentView(list)
        return rowsOf(list)
    }

    @Test
    fun attendeeModeMenuListsItemsWithoutHeaderAndATapDismissesAndReports() {
        // The third argument marks the row checked, as the assertion on People and Leaderboard
        // shows.
        val items = arrayListOf(AttendeeModeItem("People", R.drawable.ic_feature_default, true, Attendees.Selection.people),
                AttendeeModeItem("Leaderboard", R.drawable.placeholder_avatar, false, Attendees.Selection.leaderboard))
        val sheet = AttendeesModeBottomSheet.show(activity.supportFragmentManager, items)
        val picked = mutableListOf<AttendeeModeItem>()
        val (title, rows) = open(sheet, picked)
        assertFalse(title.isVisible)
        assertEquals(listOf("People" to true, "Leaderboard" to false), rows.map { it.text.toString() to it.isChecked })
        // Every row has a start icon from its drawable resource.
        rows.forEach { assertNotNull(it.compoundDrawablesRelative[0]) }

        rows[1].performClick()
        assertEquals(listOf(items[1]), picked)
        idle()
        // After idling, the dismissal has run and no fragment with the AttendeeModeMenu tag
        // remains.
        assertNull(activity.supportFragmentManager.findFragmentByTag("AttendeeModeMenu"))
    }

    @Test
    fun attendeeSortingMenuHasSortByHeaderAndReportsTheTappedItem() {
        val items = arrayListOf(AttendeeSortingItem("First name", false, AttendeesConfig.Sorting.firstName),
                AttendeeSortingItem("Last name", true, AttendeesConfig.Sorting.lastName))
        val sheet = AttendeeSortingBottomSheet.show(activity.supportFragmentManager, items)
        val picked = mutableListOf<AttendeeSortingItem>()
        val (title, rows) = open(sheet, picked)
        // Unlike the mode menu, this one shows a visible Sort by header.
        assertEquals("Sort by" to true, title.text.toString() to title.isVisible)
        assertEquals(listOf("First name" to false, "Last name" to true), rows.map { it.text.toString() to it.isChecked })
        assertNull(rows[0].compoundDrawablesRelative[0])

        rows[0].performClick()
        assertEquals(listOf(items[0]), picked)
        idle()
        // The tap also dismisses this sheet, so it is no longer added.
        assertFalse(sheet.isAdded)
    }

    @Test
    fun bookmarksFilterRowsShowTintedCountIconCheckedAndReportTaps() {
        // The items carry a title, a count, a checked flag and an icon name; unknown names an icon
        // the app lacks.
        val items = listOf(BookmarksFilterItem("Talks", 3, true, "unknown"), BookmarksFilterItem("Expo", 12, false, "default"))
        val clicked = mutableListOf<BookmarksFilterItem>()
        val rows = rowsOf(BookmarksMenuAdapter(), items, clicked)
        // Each row reads the title and then the count in brackets, so Talks with 3 gives Talks
        // (3).
        assertEquals(listOf("Talks (3)" to true, "Expo (12)" to false), rows.map { it.text.toString() to it.isChecked })
        val text = rows[0].text as Spanned
        val tint = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals(activity.getColor(R.color.steel), tint.foregroundColor)
        // The steel span covers only the count with its leading space, so the title keeps its
        // default colour.
        assertEquals(" (3)", text.substring(text.getSpanStart(tint), text.getSpanEnd(tint)))
        // Feature icons the app lacks fall back to the default one; all are 24dp.
        rows.forEach { assertEquals(dpToPx(24), it.compoundDrawablesRelative[0].bounds.width()) }

        rows[1].performClick()
        assertEquals(listOf(items[1]), clicked)
    }

    @Test
    fun chatSelectorAndReminderRowsShowTitleAndIconAndReportTaps() {
        // The title is a string resource, so R.string.sort_by shows as Sort by.
        val chats = listOf(ChatSelectorItem(R.string.sort_by, R.drawable.ic_feature_default))
        val reminders = listOf(ReminderItem(Reminder(R.string.just_now, R.drawable.placeholder_avatar)))
        val clicked = mutableListOf<Any>()
        val rows = rowsOf(ChatSelectorAdapter(), chats, clicked) + rowsOf(ReminderAdapter(), reminders, clicked)
        assertEquals(listOf("Sort by", "Just now"), rows.map { it.text.toString() })
        rows.forEach { assertNotNull(it.compoundDrawablesRelative[0]); it.performClick() }
        // Taps are reported in row order, chats first, with the items themselves.
        assertEquals(chats + reminders, clicked)
    }

    /**
     * Inflating against a throwaway FrameLayout without attaching gives the root its layout params
     * from the XML.
     */
    private fun row(layout: Int): View = activity.layoutInflater.inflate(layout, FrameLayout(activity), false)

    /**
     * Takes either an ImageView or a drawable resource id; the drawable must be a GradientDrawable
     * with a solid colour, or the cast or the !! fails.
     */
    private fun color(image: Any) = ((image as? ImageView)?.drawable ?: activity.getDrawable(image as Int)).let { (it as GradientDrawable).color!!.defaultColor }

    private fun user(screen: String) = TwitterUser().apply { name = screen.uppercase(); screenName = screen; imageUrl = "http://localhost/$screen.png" }

    private fun link(short: String, to: String) = Tweet.UrlEntity().apply { url = short; originalUrl = to }

    @Test
    fun newsRowShowsHtmlTitleAndSnippetAndLoadsImageWithPlaceholder() {
        val holder = NewsViewHolder(row(R.layout.adapter_item_news))
        // Entities are decoded and tags removed: Big &amp; <b>news</b> becomes Big & news, and
        // &lt;world&gt; becomes <world>.
        holder.bind(NewsItem(RssArticle("Big &amp; <b>news</b>", "", "Hello &lt;world&gt;"), "http://localhost/a.png"))
        assertEquals(listOf("Big & news", "Hello <world>", View.VISIBLE),
                listOf(holder.titleTextView.text.toString(), holder.descriptionTextView.text.toString(), holder.descriptionTextView.visibility))
        // Right after binding, the image view holds a drawable of the news placeholder's colour.
        assertEquals(color(R.drawable.ic_placeholder_news), color(holder.photoImageView))

        // A description of only whitespace hides the field.
        holder.bind(NewsItem(RssArticle("T", "", " \n "), null))
        assertEquals(View.GONE, holder.descriptionTextView.visibility)
    }

    @Test
    fun tweetRowShowsTimeLinksRetweeterAndName() {
        val holder = TweetViewHolder(row(R.layout.adapter_item_tweet))
        val original = Tweet().apply {
            user = user("ann")
            // The short link appears three times as written and once with an upper-case scheme,
            // which stays as it is in the body.
            text = "read http://t.co/a or HTTP://t.co/a, http://t.co/a http://t.co/m"
            entities.urls.add(link("http://t.co/a", "https://ex.org/long"))
            entities.media.add(link("http://t.co/m", "https://pic.ex.org/1"))
            // Five minutes before now, shown as 5 minutes ago.
            createdAt = Date(System.currentTimeMillis() - 5 * 60_000)
        }
        holder.bind(TwitterItem.TweetItem(original))
        assertEquals("5 minutes ago" to View.GONE, holder.timeView.text.toString() to holder.retweetView.visibility)
        val body = holder.descriptionView.text as Spanned
        assertEquals("read https://ex.org/long or HTTP://t.co/a, https://ex.org/long https://pic.ex.org/1", body.toString())
        // A single URLSpan covers the first expanded link, which starts at offset 5, inside the
        // first 20 characters, and points at the original URL.
        assertEquals("https://ex.org/long", body.getSpans(0, 20, URLSpan::class.java).single().url)
        val name = holder.userNameView.text as Spanned
        val bold = name.getSpans(0, 8, StyleSpan::class.java).single()
        val tint = name.getSpans(0, 8, ForegroundColorSpan::class.java).single()
        assertEquals("ANN @ann", name.toString())
        // ANN @ann has 8 characters: the bold span covers ANN (0 to 3) and the rhino tint covers
        // the space and @ann (3 to 8).
        assertEquals(listOf(Typeface.BOLD, 0, 3, activity.getColor(R.color.rhino), 3, 8),
                listOf(bold.style, name.getSpanStart(bold), name.getSpanEnd(bold), tint.foregroundColor, name.getSpanStart(tint), name.getSpanEnd(tint)))
        assertEquals(color(R.drawable.placeholder_avatar), color(holder.userImageView))

        // A retweet shows the original's text and author, and who retweeted it when known.
        val retweet = Tweet().apply { user = user("bob"); retweet = original; createdAt = Date() }
        holder.bind(TwitterItem.TweetItem(retweet))
        // The time is the retweet's, Just now rather than the original's 5 minutes ago, while the
        // name and the body are the original's.
        assertEquals(listOf("Just now", "Retweeted by @bob", "ANN @ann", body.toString(), View.VISIBLE),
                listOf(holder.timeView, holder.retweetView, holder.userNameView, holder.descriptionView).map { it.text.toString() } + holder.retweetView.visibility)
        retweet.user = null
        holder.bind(TwitterItem.TweetItem(retweet))
        assertEquals(View.GONE, holder.retweetView.visibility)
    }

    @Test
    fun progressRowIsSquareOfItemSizeShowsHidesAndKeepsItsState() {
        val holder = ProgressViewHolder(row(R.layout.adapter_item_progress))
        holder.bind(TwitterItem.ProgressItem(77))
        // An item size of 77 sets both the width and the height to 77.
        assertEquals(77 to 77, holder.progressView.layoutParams.run { width to height })
        holder.bind(TwitterItem.ProgressItem())
        // Without a size both dimensions go back to WRAP_CONTENT, so binding a reused row resets
        // them.
        assertEquals(WRAP_CONTENT to WRAP_CONTENT, holder.progressView.layoutParams.run { width to height })
        holder.setProgressVisible(false)
        assertEquals(View.GONE, holder.progressView.visibility)
        holder.setProgressVisible(true)
        assertEquals(View.VISIBLE, holder.progressView.visibility)

        // The wheel keeps max, value and indeterminate across save and restore.
        val saved = row(R.layout.adapter_item_progress)
        saved.findViewById<MaterialProgressView>(R.id.progress_wheel)!!.apply { max = 200; value = 50; indeterminate = false }
        // saveHierarchyState keys each state by view id, so the restore below needs a tree with
        // the same ids, here a fresh inflation of the same layout.
        val states = SparseArray<Parcelable>().also { saved.saveHierarchyState(it) }
        // Through a Parcel, as the system keeps it.
        val parcel = Parcel.obtain().apply { writeSparseArray(states as SparseArray<Any>); setDataPosition(0) }
        // The test class's loader lets the parcel recreate the wheel's saved state class.
        @Suppress("UNCHECKED_CAST")
        val restored = parcel.readSparseArray<Any>(javaClass.classLoader) as SparseArray<Parcelable>
        // A newly inflated row, so the values can only come from the restored state.
        val view = row(R.layout.adapter_item_progress).apply { restoreHierarchyState(restored) }
        view.findViewById<MaterialProgressView>(R.id.progress_wheel)!!.run {
            assertEquals(Triple(200, 50, false), Triple(max, value, indeterminate))
        }
    }
}
