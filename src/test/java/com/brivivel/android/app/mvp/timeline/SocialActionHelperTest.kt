/*
 * Drives SocialActionHelper against the app's own component graph under Robolectric. Each test
 * inflates the social actions layout into a launcher activity and binds a helper to it with
 * setContent, then attach. The helper's listener callbacks are recorded as strings in calls, and
 * timeline items are fetched once from the timeline dataset and looked up by id. Asynchronous work
 * such as sign-in, toasts and dialogs is awaited by idling the main looper in a polling loop, and
 * the more menu is read from the latest popup window's ListView. Order within a test matters,
 * because signIn changes store state that later clicks depend on.
 */
package com.brivivel.android.app.mvp.timeline

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.ListView
import com.brivivel.android.app.EventApplication
import com.brivivel.android.app.R
import com.brivivel.android.app.activities.base.BaseAppActivity
import com.brivivel.android.app.data.reductor.UserAttendee
import com.brivivel.android.app.model.timeline.TimeLineDisplayGroup
import com.brivivel.android.app.model.timeline.TimeLinePost
import com.brivivel.android.app.providers.timeline.SendingStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** SocialActionHelper bound to the item view in the launcher activity, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SocialActionHelperTest {
    private val app = RuntimeEnvironment.getApplication() as EventApplication
    private val c = app.component
    private val activity = Robolectric.buildActivity(BaseAppActivity::class.java).setup().get()
    private val calls = mutableListOf<String>()
    private val listener = object : SocialActionHelper.SocialActionListener {
        override fun onLike(isLiked: Boolean) { calls += "like $isLiked" }
        override fun onComment() { calls += "comment" }
        override fun onEdit() { calls += "edit" }
        override fun onRemove() { calls += "remove" }
        override fun onComplain() { calls += "complain" }
        override fun onCopyText() { calls += "copy" }
    }
    /**
     * Lazy, so the blocking dataset fetch runs only in tests that look up an item, once per test
     * instance.
     */
    private val items by lazy { c.timelineDataset.update().toBlocking().first().associateBy { it.id } }

    private fun post(id: String) = SocialContentWrapper(items[id] as TimeLinePost)
    /**
     * Wraps the first entry of a display group, so a photo id must name a group with at least one
     * entry.
     */
    private fun photo(id: String) = SocialContentWrapper((items[id] as TimeLineDisplayGroup).entry[0])

    /**
     * Polls for up to 15 s and idles the main looper between checks so posted work can run; the
     * final assert fails the test if the deadline passes first.
     */
    private fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    private fun signIn() {
        // The reload dispatch is asynchronous, and waiting until the cursor holds an attendee
        // keeps later like and complain clicks off the signed-out path.
        c.store.dispatch(UserAttendee.actionsCreator.reload())
        until { c.userAttendeeCursor.state.attendee() != null }
    }

    private fun helper(content: SocialContentWrapper, photo: Boolean = false, own: Boolean = false): SocialActionHelper {
        val view = LayoutInflater.from(activity).inflate(R.layout.view_post_social_actions, null)
        activity.setContentView(view)
        // setContent runs before attach and passes the photo and own flags, which decide which
        // menu items appear, as the menu assertions below show.
        return SocialActionHelper(c, view).also { it.setContent(content, photo, own); it.attach(activity, listener) }
    }

    /** Opens the more menu: its list of the items it shows. */
    private fun SocialActionHelper.openMenu(): ListView {
        moreButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The click is expected to open a popup whose content is a ListView, and the application
        // shadow tracks the latest such popup.
        return shadowOf(app).latestPopupWindow.contentView as ListView
    }

    /**
     * Maps each adapter position to its MenuItem id, so comparing lists checks both which items
     * show and their order.
     */
    private fun ListView.ids() = (0 until adapter.count).map { (adapter.getItem(it) as MenuItem).itemId }

    /**
     * Dismisses the popup after reading it, so the next openMenu reads a freshly opened one.
     */
    private fun SocialActionHelper.menu() = openMenu().ids().also { shadowOf(app).latestPopupWindow.dismiss() }

    private fun SocialActionHelper.choose(id: Int) {
        val list = openMenu()
        // Clicks the item at the position its id holds in the shown list, so the id must be among
        // the items shown.
        list.performItemClick(null, list.ids().indexOf(id), 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun likeOnlyWhenSignedInAndReplyReachTheListener() {
        val h = helper(post("post-1"))
        // Before any click, reply starts checked and like starts unchecked.
        assertTrue(h.replyButton.isChecked && !h.likeButton.isChecked)
        h.likeButton.performClick()
        // While signed out, a like click only shows the login toast and nothing reaches the
        // listener.
        until { ShadowToast.getTextOfLatestToast() == app.getString(R.string.login_required) }
        signIn()
        h.likeButton.performClick()
        // Once signed in, the same click reports like with true because the post was not yet
        // liked.
        until { calls == listOf("like true") }
        h.replyButton.performClick()
        assertEquals(listOf("like true", "comment"), calls)
    }

    @Test
    fun ownersMenuEditsCopiesAndRemovesAfterTheConfirmDialog() {
        signIn()
        val content = post("post-2")
        val h = helper(content, own = true)
        // The owner of a delivered post that has text sees edit, copy and remove, in that order.
        assertEquals(listOf(R.id.edit, R.id.copy, R.id.remove), h.menu())
        h.choose(R.id.edit)
        h.choose(R.id.copy)
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        assertEquals("Slides of my talk are up", clipboard.primaryClip!!.getItemAt(0).text)
        h.choose(R.id.remove)
        // Edit and copy reach the listener at once, while remove only opens a confirmation dialog.
        assertEquals(listOf("edit", "copy"), calls)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { calls.size == 3 }
        assertEquals("remove", calls[2])

        // edit needs a delivered post, edit and remove a visible one
        content.item.status = SendingStatus.SENDING
        assertEquals(listOf(R.id.copy, R.id.remove), helper(content, own = true).menu())
        // post-3, which the last test treats as hidden, leaves its owner only copy.
        assertEquals(listOf(R.id.copy), helper(post("post-3"), own = true).menu())
        // Owned photos add save_photo between copy and remove.
        assertEquals(listOf(R.id.edit, R.id.copy, R.id.save_photo, R.id.remove), helper(photo("photo-1"), true, true).menu())
    }

    @Test
    fun othersGetTheDefaultMenuAndComplainOnceSignedIn() {
        val post = post("post-1")
        // Without sign-in, own = true still yields the non-owner menu of copy and complain.
        assertEquals(listOf(R.id.copy, R.id.send_complain), helper(post, own = true).menu())
        assertEquals(listOf(R.id.copy, R.id.save_photo, R.id.send_complain), helper(photo("photo-1"), photo = true).menu())
        val h = helper(post)
        h.choose(R.id.send_complain)
        val alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // While signed out, complain shows a login-required alert instead of calling the listener.
        assertEquals(app.getString(R.string.login_required), alert.message)
        signIn()
        h.choose(R.id.send_complain)
        until { calls == listOf("complain") }
        (post.item as TimeLinePost).entry.attrs.text = ""
        // Once the post's text is emptied, copy is no longer offered and only complain remains.
        assertEquals(listOf(R.id.send_complain), helper(post).menu())
    }

    @Test
    fun savePhotoAsksForTheStoragePermission() {
        val h = helper(photo("photo-1"), photo = true)
        h.choose(R.id.save_photo)
        // The first save only requests the storage permission; a denial answers with the
        // explanatory toast.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.application_needs_this_permission_to_save_a_photo), ShadowToast.getTextOfLatestToast())

        // Once the permission is granted, the same choice writes the photo into the public
        // Pictures directory, awaited by its file length.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        h.choose(R.id.save_photo)
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "hall-b.jpg")
        until { saved.length() > 0 }
    }

    @Test
    fun contentWithoutIdGetsNoHandlersAndHiddenContentNoLikeOrReply() {
        // A null id leaves all three buttons without click handlers.
        val h = helper(SocialContentWrapper((items["post-1"] as TimeLinePost).apply { id = null }))
        assertFalse(h.likeButton.hasOnClickListeners() || h.replyButton.hasOnClickListeners() || h.moreButton.hasOnClickListeners())
        val hidden = helper(post("post-3"))
        // For hidden content, like and reply are not clickable, but more still opens the menu.
        assertFalse(hidden.likeButton.isClickable || hidden.replyButton.isClickable)
        assertTrue(hidden.moreButton.hasOnClickListeners())
    }
}
