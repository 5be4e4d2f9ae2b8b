/*
 * Keeps the hub settings in the app state. loadEpic turns each LOAD into a rpcApi.hubSettings()
 * call and dispatches LOADED with the result, or null on failure. The reducer flags loading on
 * LOAD and stores the result on LOADED; the two meet only through the action types.
 */
package com.brivivel.android.app.data.reductor

import com.brivivel.android.app.model.requestademo.HubSettings
import com.brivivel.android.app.providers.retroapi.RpcApi
import com.yheriatovych.reductor.Action
import com.yheriatovych.reductor.ActionCreator
import com.yheriatovych.reductor.Actions
import com.yheriatovych.reductor.Cursor
import com.yheriatovych.reductor.Reducer
import com.yheriatovych.reductor.rx.TypeFilter
import rx.Observable

/** The hub settings slice: the settings loaded from the backend and whether a load runs. */
interface AppSettings {

    data class State(val hubSettings: HubSettings? = null, val loading: Boolean = false)

    @ActionCreator
    interface SettingsActions {
        @ActionCreator.Action(LOAD)
        fun load(): Action

        /** A failed load brings null, which keeps the settings held. */
        @ActionCreator.Action(LOADED)
        fun loaded(hubSettings: HubSettings?): Action
    }

    companion object {
        const val LOAD = "HUB_SETTINGS_LOAD"
        const val LOADED = "HUB_SETTINGS_LOADED"

        val actions: SettingsActions = Actions.from(SettingsActions::class.java)

        val reducer = Reducer<State> { state, action ->
            val current = state ?: State()
            when (action.type) {
                LOAD -> current.copy(loading = true)
                // LOADED always clears loading and keeps the held settings when the value is null:
                // (S, true) with LOADED(null) gives (S, false).
                LOADED -> State(action.getValue(0) ?: current.hubSettings, false)
                else -> current
            }
        }

        fun loadEpic(rpcApi: RpcApi): AppStageEpic = object : AppStageEpic {
            override fun run(actions: Observable<Action>, state: Cursor<AppStageState>): Observable<Any> =
                    actions.filter(TypeFilter(LOAD)).switchMap {
                        rpcApi.hubSettings().toObservable()
                                .map<Action> { AppSettings.actions.loaded(it) }
                                .onErrorReturn { AppSettings.actions.loaded(null) }
                    }
        }
    }
}
