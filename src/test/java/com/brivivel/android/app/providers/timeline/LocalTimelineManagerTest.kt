/*
 * Drives the component's local timeline manager and checks what it shows while posts, photos and
 * edits are sent, how failures surface with retry and cancel, and how cross-posts to networks not
 * yet connected stay pending. watchTimeline subscribes to timeline() and records each emission
 * with the status every item had at that moment, because the items change their status in place
 * later. Polling goes through await, which idles the main looper between reads. refreshed runs one
 * dataset update to its end and then waits for the shown list to pass a check. shown needs
 * watchTimeline to have been called first, or it waits out the deadline and fails.
 */
package com.brivivel.android.app.providers.timeline

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import com.brivivel.android.app.EventApplication
import com.brivivel.android.app.model.SocialNetwork.linkedin
import com.brivivel.android.app.model.SocialNetwork.twitter
import com.brivivel.android.app.model.timeline.AbstractTimeLineContentItem
import com.brivivel.android.app.model.timeline.TimeLineDisplayGroup
import com.brivivel.android.app.model.timeline.TimeLinePost
import com.brivivel.android.app.model.timeline.attachment.Attachment
import com.brivivel.android.app.model.timeline.attachment.Dimensions
import com.brivivel.android.app.model.timeline.attachment.PhotoAttachment
import com.brivivel.android.app.providers.timeline.SendingStatus.SENDING
import com.brivivel.android.app.providers.timeline.SendingStatus.SENT
import com.brivivel.android.app.utils.images.ImageUploader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** The local timeline through the app's graph against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LocalTimelineManagerTest {
    private val app = RuntimeEnvironment.getApplication() as EventApplication
    private val c = app.component
    /**
     * Taken from the same component as timelineDataset, rpcApi and sessionManager, so what the
     * tests do through those reaches this manager.
     */
    private val m = c.localTimelineManager
    /** Each timeline() emission with the statuses its items had then. */
    private val emissions = CopyOnWriteArrayList<List<Pair<AbstractTimeLineContentItem, SendingStatus>>>()

    /**
     * Polls value until done accepts it or 15 seconds pass, and returns the last value either way,
     * so a timeout shows up as the caller's assertion failing on that value rather than as an
     * exception.
     */
    private fun <T> await(value: () -> T, done: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle() // the preference changes reach the dataset there
            val v = value()
            if (done(v) || System.currentTimeMillis() > deadline) return v
            Thread.sleep(50)
        }
    }

    /**
     * Pairs each item with its status at this moment, since the item objects are mutated later; a
     * post recorded as SENDING here stays SENDING in the record after post.status has become SENT.
     */
    private fun watchTimeline() = m.timeline().subscribe { list -> emissions += list.map { it to it.status } }
    /**
     * Returns the items of the latest emission without their recorded statuses; if nothing was
     * ever emitted, the !! throws after the 15 second wait.
     */
    private fun shown() = await({ emissions.lastOrNull() }) { it != null }!!.map { it.first }
    /**
     * Runs an update to its end (saved) before looking: updates without an action always save, so
     * one left in flight could save its older copy over a later update's.
     */
    private fun refreshed(done: (List<AbstractTimeLineContentItem>) -> Boolean): List<AbstractTimeLineContentItem> {
        c.timelineDataset.update().toBlocking().first()
        return await({ shown() }, done)
    }
    /** The status an item had in the first emission that showed it. */
    private fun firstStatus(item: Any) = emissions.first { e -> e.any { it.first === item } }.first { it.first === item }.second
    /**
     * The messages of the failures fakeUpdates gives when read, in its order.
     */
    private fun failures() = m.fakeUpdates.toBlocking().first().map { it.message }

    @Test
    fun createdPostsAndPhotosShowAtOnceAndLeaveOnceTheServerHoldsThem() {
        // Subscribed before anything else so the emission that first shows the new post is
        // recorded.
        watchTimeline()
        // Waits for the initial load to show at least three items before anything is created.
        await({ shown() }) { it.size >= 3 }
        m.createPost("Hello hall", emptyList(), emptyMap())
        // The new post is expected at index 0 of mFakeContentList.
        val post = m.mFakeContentList[0] as TimeLinePost
        // The post is shown at once, first in the list and SENDING, in the same emission that
        // first carries it.
        assertEquals(post to SENDING, emissions.first { e -> e.any { it.first === post } }[0])
        await({ post.status }) { it == SENT }
        // After a reload the local object is gone; the item with its id is the server's copy,
        // which carries the text and keeps the list newest first.
        var list = refreshed { items -> post !in items }
        assertEquals("Hello hall", (list.first { it.id == post.id } as TimeLinePost).entry.attrs.text)
        assertEquals(list.sortedByDescending { it.createdAt() }, list)

        // a local photo is uploaded first; an attachment with an id is posted as it is
        val file = File(app.cacheDir, "hall.jpg")
        file.outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        m.createPhoto("Hall B", listOf(Attachment.photo(Uri.fromFile(file).toString(), Dimensions(16, 16))), emptyMap())
        val stored = PhotoAttachment("att-1", "https://files.eventapp.example/files/hall-b.jpg", null)
        m.createPhoto("Again", listOf(stored), emptyMap())
        // Both photos are expected as display groups in mFakeContentList; any other type fails the
        // cast.
        val groups = m.mFakeContentList.map { it as TimeLineDisplayGroup }
        assertEquals(listOf(SENDING, SENDING), groups.map { firstStatus(it) })
        await({ groups.map { it.status } }) { it == listOf(SENT, SENT) }
        list = refreshed { items -> items.none { it in groups } }
        // The server copy of the local-file photo carries an uploaded-image URL and an id, so the
        // file was uploaded before the photo was posted.
        val uploaded = (list.first { it.id == groups[0].entry[0].id } as TimeLineDisplayGroup).entry[0].entry.attachments[0] as PhotoAttachment
        assertTrue(ImageUploader.isUploadedImageUrl(uploaded.url) && uploaded.id != null)
        // The attachment that already had an id comes back equal to what was sent.
        assertEquals(stored, (list.first { it.id == groups[1].entry[0].id } as TimeLineDisplayGroup).entry[0].entry.attachments[0])
    }

    @Test
    fun failuresShowInFakeUpdatesWithRetryAndCancel() {
        // With this session id the first send is expected to fail; the retry below is expected to
        // go through without setting it back.
        c.sessionManager.updateSessionId("ses-forgotten")
        m.createPost("Lost", emptyList(), emptyMap())
        assertEquals(listOf("Your message couldn't be sent"), await({ failures() }) { it.isNotEmpty() })
        // The failed post is not left in the timeline as a fake item; it shows only as a failure.
        assertTrue(m.timeline().toBlocking().first().none { it.fake })
        // Retrying the first failure sends the post again and clears it from the failures.
        m.fakeUpdates.toBlocking().first()[0].retry.call()
        await({ m.mFakeContentList[0].status }) { it == SENT }
        assertEquals(emptyList<String>(), failures())

        // A photo with no attachments is expected to fail with the photo message.
        m.createPhoto("No photo", emptyList(), emptyMap())
        assertEquals(listOf("Your photo couldn't be sent"), await({ failures() }) { it.isNotEmpty() })
        // Cancel drops both the failure and the photo, leaving only the earlier post in
        // mFakeContentList.
        m.fakeUpdates.toBlocking().first()[0].cancel.call()
        assertEquals(1, m.mFakeContentList.size)
        assertEquals(emptyList<String>(), failures())
    }

    @Test
    fun editShowsTheNewTextUntilANewerServerRevision() {
        watchTimeline()
        shown() // the first load has saved, so no update from before the edit saves after it
        m.createPost("Draft", emptyList(), emptyMap())
        val post = m.mFakeContentList[0]
        await({ post.status }) { it == SENT }
        // The edit is held locally, and getContentEdit returns it with the new text before the
        // server answers.
        m.edit(post.id, post.rev, "Final", null, false)
        val edit = m.getContentEdit(post.id)
        assertEquals("Final", edit.text)
        await({ edit.status }) { it == SENT }
        refreshed { items -> items.any { it.id == post.id && it.rev == edit.rev } }
        // Reaching the edit's own revision does not drop it; the same object is still returned.
        assertSame(edit, m.getContentEdit(post.id))
        // A like gives the server a newer revision of the post, and once an update brings that
        // revision the edit is cleared.
        c.rpcApi.timelineLike(post.id, true).toBlocking().value()
        c.timelineDataset.update()
        assertNull(await({ m.getContentEdit(post.id) }) { it == null })

        // an edit at a revision the item doesn't have fails (one that sorts after the server's, so
        // no server update clears it first), and cancel drops it
        m.edit(post.id, "999999", "Stale", null, false)
        assertEquals(listOf("Your message couldn't be edited"), await({ failures() }) { it.isNotEmpty() })
        m.fakeUpdates.toBlocking().first()[0].cancel.call()
        // Cancel removes the failed edit itself, not only its failure.
        assertNull(m.getContentEdit(post.id))

        // a photo edit with no revision yet is cleared once its photo comes in an update
        m.edit("photo-1", null, "Hall C", null, true)
        // Liking photo-1 makes it part of the next update, which clears the edit made without a
        // revision.
        c.rpcApi.timelineLike("photo-1", true).toBlocking().value()
        c.timelineDataset.update()
        assertNull(await({ m.getContentEdit("photo-1") }) { it == null })
    }

    @Test
    fun failedCrossPostsArePendingAndPostedOnce() {
        // Twitter is connected only further down, so both requested networks are expected to be
        // pending for this post.
        m.createPost("Shared", emptyList(), mapOf("twitter" to true, "linkedin" to true))
        val pending = m.pendingCrossPost.toBlocking().first()
        assertEquals(setOf(twitter, linkedin), pending.networks)
        c.rpcApi.profileConnect(twitter, "tw-token").await()
        // Posting to twitter leaves only linkedin pending, for the same post id.
        m.crossPostPendingPostTo(twitter)
        val left = m.pendingCrossPosts.value
        assertEquals(CrossPostAction(pending.postId, setOf(linkedin)), left)
        // A second call for twitter changes nothing: the pending value stays the very same object.
        m.crossPostPendingPostTo(twitter)
        assertSame(left, m.pendingCrossPosts.value)
        // linkedin is still pending, so pendingCrossPost still gives a value.
        assertNotNull(m.pendingCrossPost.toBlocking().first())
    }
}
