package com.brivivel.android.app.data.reductor

import com.brivivel.android.app.EventApplication
import com.brivivel.android.app.dagger.components.AppStageComponent
import com.brivivel.android.app.data.reductor.TwitterFeedStatus.COMPLETED
import com.brivivel.android.app.data.reductor.TwitterFeedStatus.IDLE
import com.brivivel.android.app.model.attendee.AttendeesConfig.Sorting
import com.brivivel.android.app.model.twitter.Tweet
import com.brivivel.android.app.model.twitter.TwitterFeed
import com.brivivel.android.app.persistance.StorageKeys
import com.brivivel.android.app.rpc.RpcException
import com.github.andrewoma.dexx.collection.IndexedLists
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The attendee and twitter epics through the app's graph against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendEpicsTest {
    private val app = RuntimeEnvironment.getApplication() as EventApplication
    private val store = app.component.store

    private fun <T> await(value: () -> T, done: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            val v = value()
            if (done(v) || System.currentTimeMillis() > deadline) return v
            Thread.sleep(50)
        }
    }

    private fun Attendees.State.lastNames() = attendees().asList().map { it.lastName }

    @Test
    fun attendeesReloadLoadMoreAndComeBackAtNextStart() {
        store.dispatch(Attendees.actions.setSorting(Sorting.lastName))
        store.dispatch(Attendees.actions.reload())
        var state = await({ store.state.attendees() }) { !it.viewState().loading() && it.attendeeAvailableFilters().filters.isNotEmpty() }
        assertEquals(listOf("Abbott", "Baptiste"), state.lastNames())
        assertEquals(listOf("Lumen", "Northwind", "Quarry"), state.attendeeAvailableFilters().filters["company"])

        store.dispatch(Attendees.actions.loadMore())
        state = await({ store.state.attendees() }) { !it.viewState().loadingMore() }
        assertEquals(listOf("Abbott", "Baptiste", "Keller", "Olsen"), state.lastNames())
        assertEquals("p1", state.attendees().first()!!.profile().id)

        // both updates are cached once, 5 s after the last; the next start restores them
        val cache = await({ app.component.persister.load(StorageKeys.ATTENDEES) }) { it != null }!!
        assertEquals(4, cache.attendees().size)
        val restarted = AppStageComponent(app).store
        val restored = await({ restarted.state.attendees() }) { it.viewState().hasData() }
        assertEquals(state.lastNames() to state.cursor(), restored.lastNames() to restored.cursor())
        assertEquals(Sorting.lastName, restored.sorting())
    }

    @Test
    fun attendeeRequestFailuresBecomeErrorActions() {
        app.component.sessionManager.updateSessionId("ses-forgotten")
        store.dispatch(Attendees.actions.reload())
        val failed = await({ store.state.attendees() }) { !it.viewState().loading() }
        assertEquals(RpcException.SESSION_UNKNOWN, (failed.viewState().error() as RpcException).code)
        assertTrue(failed.attendeeAvailableFilters().filters.isEmpty())

        // a cursor the backend never gave
        store.dispatch(Attendees.actions.updated(IndexedLists.of(), "firstName:x"))
        store.dispatch(Attendees.actions.loadMore())
        val view = await({ store.state.attendees().viewState() }) { !it.loadingMore() }
        assertTrue(view.lastFailedRequest() > 0)
    }

    @Test
    fun twitterEpicsLoadPagesAfterTheLastTweetAndFailQuietly() {
        fun feed(name: String, done: (TwitterFeedState) -> Boolean) = await({ store.state.twitter().findFeed(name) }, done)
        store.dispatch(twitterActions.reload("eventapp"))
        assertEquals(listOf("t5", "t4"), feed("eventapp") { it.status == IDLE }.tweets.map { it.id })
        store.dispatch(twitterActions.loadMore("eventapp"))
        assertEquals(listOf("t5", "t4", "t3", "t2"), feed("eventapp") { it.tweets.size > 2 }.tweets.map { it.id })
        store.dispatch(twitterActions.loadMore("eventapp"))
        assertEquals("t1", feed("eventapp") { it.tweets.size > 4 }.tweets.last().id)
        store.dispatch(twitterActions.loadMore("eventapp"))
        assertEquals(5, feed("eventapp") { it.status == COMPLETED }.tweets.size)

        // a failed reload leaves the feed empty, a failed page completes it
        store.dispatch(twitterActions.reload("no-such-feed"))
        assertEquals(TwitterFeedState(), feed("no-such-feed") { it.status == IDLE })
        store.dispatch(twitterActions.reloaded("gone", TwitterFeed().apply { items = listOf(Tweet().apply { id = "t0" }) }))
        store.dispatch(twitterActions.loadMore("gone"))
        assertEquals(1, feed("gone") { it.status == COMPLETED }.tweets.size)
    }
}
