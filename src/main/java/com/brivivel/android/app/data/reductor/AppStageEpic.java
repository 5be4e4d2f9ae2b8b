package com.brivivel.android.app.data.reductor;

import com.yheriatovych.reductor.rx.Epic;

/**
 * An epic over the app state: what it emits is dispatched to the app's store.
 */
public interface AppStageEpic extends Epic<AppStageState> {
}
