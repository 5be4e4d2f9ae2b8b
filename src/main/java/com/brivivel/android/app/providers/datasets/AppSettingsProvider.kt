package com.brivivel.android.app.providers.datasets

import com.brivivel.android.app.data.reductor.AppSettings
import com.brivivel.android.app.model.requestademo.HubSettings
import com.brivivel.android.app.utils.rx.RxUtils
import com.brivivel.android.app.utils.rx.mapNotNull
import com.yheriatovych.reductor.Cursor
import com.yheriatovych.reductor.Dispatcher
import rx.Observable

/**
 * The hub settings from the backend, through the settings slice.
 */
class AppSettingsProvider(
        private val dispatcher: Dispatcher,
        private val settingsCursor: Cursor<AppSettings.State>
) {
    /** The settings held, or null before they are loaded. */
    fun getHubSettings(): HubSettings? = settingsCursor.state.hubSettings

    /**
     * The settings held, then each new one. Each subscription loads them when none are held and
     * no load runs.
     */
    fun hubSettingsUpdates(): Observable<HubSettings> = Observable.defer {
        settingsCursor.state.let {
            if (it.hubSettings == null && !it.loading) dispatcher.dispatch(AppSettings.actions.load())
        }
        RxUtils.asObservable(settingsCursor).mapNotNull { it.hubSettings }.distinctUntilChanged()
    }
}
