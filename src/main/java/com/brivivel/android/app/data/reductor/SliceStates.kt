package com.brivivel.android.app.data.reductor

import com.yheriatovych.reductor.Action
import com.yheriatovych.reductor.Reducer

// Slices that no action of the app changes yet: each starts empty and keeps its instance.

interface Leaderboard {
    class State
}

class SchedulesState

class TicketRegistration

class RemindersState

/**
 * The reducer of a slice no action changes: a null state becomes [initialState], any other state
 * comes back as the same instance.
 */
class KeepStateReducer<S>(private val initialState: () -> S) : Reducer<S> {
    override fun reduce(state: S?, action: Action): S = state ?: initialState()
}
