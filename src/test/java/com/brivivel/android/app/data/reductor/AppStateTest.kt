package com.brivivel.android.app.data.reductor

import com.brivivel.android.app.EventApplication
import com.brivivel.android.app.data.reductor.TwitterFeedStatus.COMPLETED
import com.brivivel.android.app.data.reductor.TwitterFeedStatus.IDLE
import com.brivivel.android.app.data.reductor.TwitterFeedStatus.LOADING
import com.brivivel.android.app.data.reductor.TwitterFeedStatus.RELOADING
import com.brivivel.android.app.model.attendee.Attendee
import com.brivivel.android.app.model.attendee.AttendeeAvailableFilters
import com.brivivel.android.app.model.attendee.AttendeesConfig.Sorting
import com.brivivel.android.app.model.twitter.Tweet
import com.brivivel.android.app.model.twitter.TwitterFeed
import com.github.andrewoma.dexx.collection.IndexedLists
import com.yheriatovych.reductor.Action
import com.yheriatovych.reductor.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class AppStateTest {
    private val component = (RuntimeEnvironment.getApplication() as EventApplication).component
    // the app's reducer without its epics, so only the reducers change the state here
    private val store = Store.create(component.appStageStateReducer)

    private fun changedSlices(before: AppStageState, dispatch: Action): Set<String> {
        store.dispatch(dispatch)
        return AppStageState::class.java.declaredMethods
            .filter { it.invoke(before) !== it.invoke(store.state) }.map { it.name }.toSet()
    }

    @Test
    fun actionsReachOnlyTheirSlice() {
        val start = store.state
        assertEquals(Sorting.firstName to Attendees.ViewState.empty(), start.attendees().let { it.sorting() to it.viewState() })
        assertEquals(AppNavigation.State.initialState(), start.navigation())
        store.dispatch(Action.create("NOBODY_LISTENS"))
        assertSame(start, store.state)

        assertEquals(setOf("navigation"), changedSlices(start, AppNavigation.actions.updatedItemsVisibility(true, false)))
        assertEquals(setOf("navigation"), changedSlices(store.state, AppNavigation.actions.updatedSelection("timeline")))
        store.state.navigation().let {
            assertEquals("timeline", it.selectedFeatureId())
            assertTrue(it.showEventCode())
            assertFalse(it.showContactScan())
        }
        assertEquals(setOf("userAttendee"), changedSlices(store.state, UserAttendee.actionsCreator.reload()))
        assertTrue(store.state.userAttendee().reloading())
        assertEquals(setOf("twitter"), changedSlices(store.state, twitterActions.reload("news")))
        assertEquals(setOf("attendees"), changedSlices(store.state, Attendees.actions.setSorting(Sorting.lastName)))
    }

    @Test
    fun buildNamesTheFirstMissingReducerInStateOrder() {
        val app = component.appStageStateReducer
        val builder = AppStageStateReducer.builder()
        fun missing() = try {
            builder.build(); null
        } catch (e: IllegalStateException) {
            e.message
        }
        assertEquals("attendeesReducer should not be null", missing())
        builder.attendeesReducer(app.attendeesReducer).settingsReducer(app.settingsReducer)
            .navigationReducer(app.navigationReducer).userAttendeeReducer(app.userAttendeeReducer)
            .schedulesReducer(app.schedulesReducer).ticketRegistrationReducer(app.ticketRegistrationReducer)
            .remindersReducer(app.remindersReducer).newsReducer(app.newsReducer)
        // leaderboard comes before configs in the state, though not in the alphabet
        assertEquals("leaderboardReducer should not be null", missing())
        builder.leaderboardReducer(app.leaderboardReducer)
        assertEquals("configsReducer should not be null", missing())
        builder.configsReducer = app.configsReducer
        assertEquals("twitterReducer should not be null", missing())
        builder.twitterReducer(app.twitterReducer)
        assertEquals(TwitterState(), builder.build().reduce(null, Action.create("INIT")).twitter())
    }

    private fun feed(vararg ids: String) = TwitterFeed().apply { items = ids.map { id -> Tweet().also { it.id = id } } }

    @Test
    fun twitterFeedsFollowTwitterReducer() {
        fun news() = store.state.twitter().findFeed("news")
        fun ids() = news().tweets.map { it.id }
        store.dispatch(twitterActions.reload("news"))
        assertEquals(TwitterFeedState(emptyList(), RELOADING), news())
        store.dispatch(twitterActions.reloaded("news", feed("1", "2")))
        assertEquals(IDLE, news().status)
        store.dispatch(twitterActions.loadMore("news"))
        assertEquals(LOADING, news().status)
        store.dispatch(twitterActions.moreLoaded("news", feed("3")))
        assertEquals(listOf("1", "2", "3") to IDLE, ids() to news().status)
        store.dispatch(twitterActions.loadMore("news"))
        store.dispatch(twitterActions.moreLoaded("news", feed()))
        assertEquals(listOf("1", "2", "3") to COMPLETED, ids() to news().status)
        // a page arriving while the feed is not LOADING is dropped
        store.dispatch(twitterActions.moreLoaded("news", feed("4")))
        assertEquals(listOf("1", "2", "3") to COMPLETED, ids() to news().status)
        store.dispatch(twitterActions.reload("news"))
        assertEquals(listOf("1", "2", "3") to RELOADING, ids() to news().status)
        store.dispatch(twitterActions.reloaded("news", feed("9")))
        assertEquals(listOf("9") to IDLE, ids() to news().status)

        // unknown and empty feeds are left as they are
        store.dispatch(twitterActions.loadMore("other"))
        assertFalse("other" in store.state.twitter().feeds)
        store.dispatch(twitterActions.reloaded("empty", feed()))
        store.dispatch(twitterActions.loadMore("empty"))
        store.dispatch(twitterActions.moreLoaded("empty", feed("5")))
        assertEquals(TwitterFeedState(), store.state.twitter().feeds["empty"])
    }

    private fun attendee(name: String) = Attendee().apply { firstName = name }

    @Test
    fun attendeesStateFollowsItsHandlers() {
        val actions = Attendees.actions
        fun state() = store.state.attendees()
        fun view() = state().viewState()
        val people = IndexedLists.of(attendee("Ann"), attendee("Bob"))
        store.dispatch(actions.reload())
        assertTrue(view().loading() && !view().hasData())
        store.dispatch(actions.updated(people, "c1"))
        assertSame(people, state().attendees())
        assertEquals("c1", state().cursor())
        assertTrue(!view().loading() && view().hasData())

        store.dispatch(actions.loadMore())
        assertTrue(view().loadingMore())
        val before = System.currentTimeMillis()
        store.dispatch(actions.loadMoreError(IOException("page")))
        assertTrue(!view().loadingMore() && view().lastFailedRequest() >= before)
        assertNull(view().error())
        val error = IOException("down")
        store.dispatch(actions.reload())
        store.dispatch(actions.reloadError(error))
        assertTrue(!view().loading() && view().error() === error && state().attendees() === people)
        store.dispatch(actions.updated(people, "c2"))
        assertNull(view().error())

        store.dispatch(actions.setSorting(Sorting.lastName))
        store.dispatch(actions.setSelection(Attendees.Selection.leaderboard))
        val filters = AttendeeAvailableFilters().apply { this.filters = mapOf("company" to listOf("Acme")) }
        store.dispatch(actions.filtersLoaded(filters))
        assertEquals(Sorting.lastName, state().sorting())
        assertEquals(Attendees.Selection.leaderboard, view().selection())
        assertSame(filters, state().attendeeAvailableFilters())
        assertSame(people, state().attendees())

        store.dispatch(actions.loadMore())
        val cached = IndexedLists.of(attendee("Cy"))
        store.dispatch(actions.restore(cached, "c9", Sorting.firstName, AttendeeAvailableFilters.empty()))
        assertSame(cached, state().attendees())
        assertEquals("c9" to Sorting.firstName, state().cursor() to state().sorting())
        assertTrue(!view().loadingMore() && view().hasData())
        assertEquals(Attendees.Selection.leaderboard, view().selection())
    }
}
