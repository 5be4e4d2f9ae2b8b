package com.brivivel.android.app.providers.datasets

import com.brivivel.android.app.data.reductor.AppConfigs
import com.brivivel.android.app.model.config.AppStageConfig
import com.brivivel.android.app.utils.rx.RxUtils
import com.brivivel.android.app.utils.rx.mapNotNull
import com.yheriatovych.reductor.Cursor
import com.yheriatovych.reductor.Dispatcher
import rx.Observable

/**
 * The stage config from the backend, through the configs slice.
 */
class AppConfigsProvider(
        private val dispatcher: Dispatcher,
        private val configsCursor: Cursor<AppConfigs.State>
) {
    /**
     * The config held, then each new one. Each subscription loads it when none is held and
     * no load runs.
     */
    fun appStageConfigUpdates(): Observable<AppStageConfig> = Observable.defer {
        configsCursor.state.let {
            if (it.config == null && !it.loading) dispatcher.dispatch(AppConfigs.actions.load())
        }
        RxUtils.asObservable(configsCursor).mapNotNull { it.config }.distinctUntilChanged()
    }
}
