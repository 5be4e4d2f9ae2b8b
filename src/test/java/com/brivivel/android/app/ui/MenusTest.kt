package com.brivivel.android.app.ui

import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.CheckedTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.bookmarks.BookmarksMenuAdapter
import app.ui.chat.ChatSelectorAdapter
import app.ui.reminders.ReminderAdapter
import com.brivivel.android.app.R
import com.brivivel.android.app.activities.base.BaseAppActivity
import com.brivivel.android.app.adapters.base.AbstractAdapterKt
import com.brivivel.android.app.fragments.bookmarks.BookmarksFilterItem
import com.brivivel.android.app.fragments.chat.ChatSelectorItem
import com.brivivel.android.app.fragments.schedule.Reminder
import com.brivivel.android.app.fragments.schedule.ReminderItem
import com.brivivel.android.app.utils.dpToPx
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenusTest {
    private val activity = Robolectric.buildActivity(BaseAppActivity::class.java).setup().get()

    /** The rows the adapter shows in a list on screen, and the items their taps report. */
    private fun <T> rows(adapter: AbstractAdapterKt<T, *>, items: List<T>, clicked: MutableList<T>): List<CheckedTextView> {
        adapter.clickListener = { clicked += it }
        adapter.swap(items)
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until list.childCount).map { list.getChildAt(it) as CheckedTextView }
    }

    @Test
    fun bookmarksFilterRowsShowTintedCountIconAndCheckedStateAndReportTaps() {
        val items = listOf(BookmarksFilterItem("Talks", 3, true, "unknown"), BookmarksFilterItem("Expo", 12, false, "default"))
        val clicked = mutableListOf<BookmarksFilterItem>()
        val rows = rows(BookmarksMenuAdapter(), items, clicked)
        assertEquals(listOf("Talks (3)", "Expo (12)"), rows.map { it.text.toString() })
        val text = rows[0].text as Spanned
        val tint = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals(activity.getColor(R.color.steel), tint.foregroundColor)
        assertEquals(" (3)", text.substring(text.getSpanStart(tint), text.getSpanEnd(tint)))
        assertEquals(listOf(true, false), rows.map { it.isChecked })
        // Feature icons the app lacks fall back to the default one, at 24dp either way.
        rows.forEach { assertEquals(dpToPx(24), it.compoundDrawablesRelative[0].bounds.width()) }

        rows[1].performClick()
        assertEquals(listOf(items[1]), clicked)
    }

    @Test
    fun chatSelectorAndReminderRowsShowTitleAndIconAndReportTaps() {
        val chats = listOf(ChatSelectorItem(R.string.sort_by, R.drawable.ic_feature_default))
        val clickedChats = mutableListOf<ChatSelectorItem>()
        val chatRow = rows(ChatSelectorAdapter(), chats, clickedChats).single()
        assertEquals("Sort by", chatRow.text.toString())
        assertNotNull(chatRow.compoundDrawablesRelative[0])
        chatRow.performClick()
        assertEquals(chats, clickedChats)

        val reminders = listOf(ReminderItem(Reminder(R.string.just_now, R.drawable.placeholder_avatar)))
        val clickedReminders = mutableListOf<ReminderItem>()
        val reminderRow = rows(ReminderAdapter(), reminders, clickedReminders).single()
        assertEquals("Just now", reminderRow.text.toString())
        assertNotNull(reminderRow.compoundDrawablesRelative[0])
        reminderRow.performClick()
        assertEquals(reminders, clickedReminders)
    }
}
