package com.brivivel.android.app.data.reductor

import com.brivivel.android.app.model.rss.RssFeed
import com.yheriatovych.reductor.Action
import com.yheriatovych.reductor.Reducer

// Slices that no action of the app changes yet: each starts empty and keeps its instance.

interface Leaderboard {
    class State
}

/** The hub settings slice. */
interface AppSettings {
    class State
}

/** The stage config slice. */
interface AppConfigs {
    class State
}

class SchedulesState

class TicketRegistration

class RemindersState

/** The news feeds, keyed by feed URL. */
data class NewsState(val feeds: Map<String, NewsFeedState> = emptyMap())

data class NewsFeedState(val reloading: Boolean = false, val articles: RssFeed = RssFeed())

/**
 * The reducer of a slice no action changes: a null state becomes [initialState], any other state
 * comes back as the same instance.
 */
class KeepStateReducer<S>(private val initialState: () -> S) : Reducer<S> {
    override fun reduce(state: S?, action: Action): S = state ?: initialState()
}
