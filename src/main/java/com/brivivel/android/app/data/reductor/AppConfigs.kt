/*
 * Keeps the stage config in the app state. loadEpic answers each LOAD with a rpcApi.stageConfig()
 * call and dispatches LOADED with the result, or null on failure. The reducer sets loading on LOAD
 * and stores the result on LOADED; the two are linked only through the action types.
 */
package com.brivivel.android.app.data.reductor

import com.brivivel.android.app.model.config.AppStageConfig
import com.brivivel.android.app.providers.retroapi.RpcApi
import com.yheriatovych.reductor.Action
import com.yheriatovych.reductor.ActionCreator
import com.yheriatovych.reductor.Actions
import com.yheriatovych.reductor.Cursor
import com.yheriatovych.reductor.Reducer
import com.yheriatovych.reductor.rx.TypeFilter
import rx.Observable

/** The stage config slice: the config loaded from the backend and whether a load runs. */
interface AppConfigs {

    data class State(val config: AppStageConfig? = null, val loading: Boolean = false)

    @ActionCreator
    interface ConfigsActions {
        @ActionCreator.Action(LOAD)
        fun load(): Action

        /** A failed load brings null, which keeps the config held. */
        @ActionCreator.Action(LOADED)
        fun loaded(config: AppStageConfig?): Action
    }

    companion object {
        const val LOAD = "STAGE_CONFIG_LOAD"
        const val LOADED = "STAGE_CONFIG_LOADED"

        val actions: ConfigsActions = Actions.from(ConfigsActions::class.java)

        val reducer = Reducer<State> { state, action ->
            val current = state ?: State()
            when (action.type) {
                LOAD -> current.copy(loading = true)
                // LOADED always clears loading: (A, true) becomes (A, false) after LOADED(null)
                // and (B, false) after LOADED(B).
                LOADED -> State(action.getValue(0) ?: current.config, false)
                else -> current
            }
        }

        fun loadEpic(rpcApi: RpcApi): AppStageEpic = object : AppStageEpic {
            override fun run(actions: Observable<Action>, state: Cursor<AppStageState>): Observable<Any> =
                    actions.filter(TypeFilter(LOAD)).switchMap {
                        rpcApi.stageConfig().toObservable()
                                .map<Action> { AppConfigs.actions.loaded(it) }
                                .onErrorReturn { AppConfigs.actions.loaded(null) }
                    }
        }
    }
}
