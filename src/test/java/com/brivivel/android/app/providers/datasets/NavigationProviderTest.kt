/*
 * Checks that NavigationProvider's lists follow the stage config, the visibility flags and the
 * selection held in the store. The top-level await helper, which the other tests in this package
 * also use, blocks on an Observable until a value passes a predicate and fails after 15 s.
 */
package com.brivivel.android.app.providers.datasets

import com.brivivel.android.app.EventApplication
import com.brivivel.android.app.data.reductor.AppConfigs
import com.brivivel.android.app.model.config.AppStageConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rx.Observable
import java.util.concurrent.TimeUnit

/** The first value passing [done] within 15 s. */
internal fun <T> Observable<T>.await(done: (T) -> Boolean = { true }): T =
        filter(done).timeout(15, TimeUnit.SECONDS).toBlocking().first()

@RunWith(RobolectricTestRunner::class)
class NavigationProviderTest {
    private val component = (RuntimeEnvironment.getApplication() as EventApplication).component
    private val navigation = component.navigationProvider

    // Waits for the basic list whose ids equal the given ones in order, skipping any earlier
    // emission with a different list.
    private fun basic(vararg ids: String) =
            navigation.basicNavigationUpdates.await { l -> l.map { it.id() } == ids.toList() }

    @Test
    fun listsFollowTheStageConfigHubSettingsAndFlags() {
        // the backend's stage is an event; the hub renames the timeline
        assertEquals("Event wall", basic("timeline", "attendees", "favorites_notes")[0].title())
        assertEquals(listOf("agenda", "speakers"), navigation.customFeaturesUpdates.await().map { it.id() })
        assertEquals(listOf("event_search"), navigation.eventNavigationUpdates.await().map { it.id() })
        // Setting both flags adds contact_scan to the event stage's basic list.
        navigation.updateItemsVisibility(true, true)
        basic("timeline", "attendees", "favorites_notes", "contact_scan")

        val hub = component.objectMapper.readValue("""{"data":{"type":"hub"}}""", AppStageConfig::class.java)
        // Loading a hub stage config through the store replaces the basic list with the hub's
        // items.
        component.store.dispatch(AppConfigs.actions.loaded(hub))
        basic("home", "event", "event_code", "favorites_notes")
        // Clearing the first flag drops event_code from the hub list.
        navigation.updateItemsVisibility(false, true)
        basic("home", "event", "favorites_notes")
        // a hub stage has no event list
        assertEquals(emptyList<Any>(), navigation.eventNavigationUpdates.takeUntil(Observable.timer(300, TimeUnit.MILLISECONDS)).toList().toBlocking().first())
    }

    @Test
    fun selectionUpdatesComeOncePerChange() {
        val seen = mutableListOf<String?>()
        val subscription = navigation.navigationSelectionUpdates.subscribe { seen += it }
        // Exactly three values arrive while subscribed: null, home, then timeline. The selectItem
        // made after unsubscribing still updates the store's selected feature.
        navigation.selectDefault(null)
        navigation.selectItem("home")
        navigation.updateItemsVisibility(true, false)
        navigation.selectDefault("agenda")
        subscription.unsubscribe()
        navigation.selectItem("agenda")
        assertEquals(listOf(null, "home", "timeline"), seen)
        assertEquals("agenda", component.navigationCursor.state.selectedFeatureId())
    }
}
