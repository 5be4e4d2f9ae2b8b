package com.brivivel.android.app.utils.rx;

import android.content.SharedPreferences;

import com.yheriatovych.reductor.Cancelable;
import com.yheriatovych.reductor.Cursor;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Emitter;
import rx.Observable;
import rx.Scheduler;
import rx.functions.Func1;

public final class RxUtils {
    /**
     * Passes only non-null values (for filter and first).
     */
    public static final Func1<Object, Boolean> notNull = value -> value != null;

    private RxUtils() {
    }

    /**
     * The cursor's current state, then each later state, until unsubscribed.
     */
    public static <T> Observable<T> asObservable(Cursor<T> cursor) {
        return Observable.create(emitter -> {
            final Cancelable cancelable = cursor.subscribe(emitter::onNext);
            emitter.setCancellation(cancelable::cancel);
            emitter.onNext(cursor.getState());
        }, Emitter.BackpressureMode.LATEST);
    }

    /**
     * Runs the callable on the scheduler for each subscriber and emits its result.
     */
    public static <T> Observable<T> async(Callable<T> callable, Scheduler scheduler) {
        return Observable.fromCallable(callable).subscribeOn(scheduler);
    }

    /**
     * Emits the key each time its value in preferences changes, until unsubscribed.
     */
    public static Observable<String> getSharedPrefUpdateObservable(SharedPreferences preferences, String key) {
        return Observable.create(emitter -> {
            final SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, changedKey) -> {
                if (key.equals(changedKey)) {
                    emitter.onNext(changedKey);
                }
            };
            preferences.registerOnSharedPreferenceChangeListener(listener);
            emitter.setCancellation(() -> preferences.unregisterOnSharedPreferenceChangeListener(listener));
        }, Emitter.BackpressureMode.LATEST);
    }

    /**
     * Every item after lastRev, page by page: loader(rev) gives the items after rev, the next page
     * starts at the rev of the page's last item, and the first empty page ends the stream.
     */
    public static <T> Observable<T> loadAllfromLastRev(String lastRev,
                                                       Func1<String, Observable<List<T>>> loader,
                                                       Func1<T, String> revOf) {
        return loader.call(lastRev).concatMap(page -> page.isEmpty()
                ? Observable.<T>empty()
                : Observable.from(page).concatWith(
                        loadAllfromLastRev(revOf.call(page.get(page.size() - 1)), loader, revOf)));
    }
}
