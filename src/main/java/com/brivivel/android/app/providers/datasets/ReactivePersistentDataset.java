/*
 * Persists one JSON-serialised value under a single SharedPreferences key and exposes it as an Rx
 * stream. Subclasses supply fetchData. update reads the stored value, passes it to fetchData, and
 * writes the result back on the write handler's thread. getUpdates emits the stored value,
 * triggering an update when none can be read, and then re-reads the value after each change to the
 * key. cachedData and cachedJson remember the last parsed or saved pair so that an unchanged JSON
 * string is not parsed again. lastRequestTimes makes sure that, for a given action, only the
 * result of the latest request is saved.
 */
package com.brivivel.android.app.providers.datasets;

import android.content.SharedPreferences;
import android.os.Handler;

import com.brivivel.android.app.utils.rx.RxUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.HandlerScheduler;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public abstract class ReactivePersistentDataset<Data, Action>{
    public final String preferenceKey;
    public final SharedPreferences preferences;
    public final JavaType javaType;
    public final ObjectMapper objectMapper;
    /**
     * Maps each non-null action to the start time of its latest update; updates with a null action
     * are never recorded and never skipped.
     */
    public final ConcurrentHashMap<Action, Long> lastRequestTimes = new ConcurrentHashMap<>();
    public final Scheduler writeScheduler;

    /**
     * Both fields are volatile because they are written on the io and write threads but read from
     * whichever thread calls getCachedObservable.
     */
    public volatile Data cachedData;
    public volatile String cachedJson;

    public ReactivePersistentDataset(String preferenceKey,
                                     SharedPreferences preferences,
                                     JavaType javaType,
                                     ObjectMapper objectMapper,
                                     Handler writeHandler) {
        this.preferenceKey = preferenceKey;
        this.preferences = preferences;
        this.javaType = javaType;
        this.objectMapper = objectMapper;
        // A missing handler fails construction immediately with a named NullPointerException.
        if (null == writeHandler) {
            throw new NullPointerException("handler == null");
        }
        writeScheduler = HandlerScheduler.from(writeHandler);
    }

    public abstract Observable<Data> fetchData(Data cachedData, Action action);

    /**
     * There are three outcomes: a missing key gives an error that callers treat as "nothing
     * stored", the stored literal "null" emits null, and any other string is parsed on io unless
     * it equals cachedJson.
     */
    private Observable<Data> getCachedObservable() {
        final String json = preferences.contains(preferenceKey)
                ? preferences.getString(preferenceKey, null)
                : null;

        if (json == null) {
            return Observable.error(new RuntimeException("nothing was saved yet"));
        } else if ("null".equals(json)) {
            return Observable.just(null);
        }

        if (json.equals(cachedJson)) {
            return Observable.just(cachedData);
        }

        return RxUtils.async(() -> {
            try {
                final Data data = objectMapper.readValue(json, javaType);
                cachedData = data;
                cachedJson = json;
                return data;
            } catch (Exception e) {
                Timber.e(e, "error happened");
                // value corrupted, lets remove it and throw exception farther down the stream
                preferences.edit()
                        .remove(preferenceKey)
                        .apply();
                throw new RuntimeException(e);
            }
        }, Schedulers.io());
    }

    /**
     * The first phase emits the stored value or, if there is none, the result of update(); if that
     * fails too it ends silently. After that, every change to the key re-reads the value, and read
     * errors are dropped.
     */
    public Observable<Data> getUpdates() {
        final Observable<Data> changeDetectorObservable =
                RxUtils.getSharedPrefUpdateObservable(preferences, preferenceKey)
                        .observeOn(Schedulers.computation())
                        .concatMap(key ->
                                getCachedObservable().onErrorResumeNext(Observable.empty()));

        // concat subscribes to the change detector only after the first phase completes, so
        // changes made before then are not reported by it.
        return Observable.concat(getCachedObservable().onErrorResumeNext(ignore -> update())
                .onErrorResumeNext(Observable.empty()),
                changeDetectorObservable);
    }

    public Observable<Data> update() {
        return update(null);
    }

    /**
     * Worked example: update(A) starts at t=100 and update(A) starts again at t=250, so
     * lastRequestTimes[A]=250. When the first result arrives, 250 != 100 and it is discarded. Two
     * calls made in the same millisecond share a time, so both of their results are saved.
     */
    public Observable<Data> update(final Action action) {
        final long requestTime = System.currentTimeMillis();
        if (null != action) {
            lastRequestTimes.put(action, requestTime);
        }

        // A missing or corrupt cache becomes null, so fetchData must accept null cached data.
        final Observable<Data> zipped = getCachedObservable()
                .onErrorReturn(error -> null)
                .flatMap(cachedData -> fetchData(cachedData, action))
                .observeOn(writeScheduler)
                .doOnNext(newData -> {
                    if (null != action &&
                            lastRequestTimes.get(action) != requestTime) {
                        Timber.d("result received, but request is outdated. key=%s, action=%s",
                                preferenceKey, action);
                        return;
                    }

                    saveData(newData);
                }).observeOn(Schedulers.computation())
                .cache();

        // The internal subscription starts the fetch immediately, even if the caller never
        // subscribes, and cache() replays its result to later subscribers. When a subscriber to
        // the returned stream unsubscribes, the internal subscription is cancelled as well.
        return zipped.doOnUnsubscribe(zipped.subscribe(
                data -> { },
                error -> Timber.e(error,
                        "error happened while updating '%s'",
                        preferenceKey))::unsubscribe);
    }

    public Scheduler getWriteScheduler() {
        return writeScheduler;
    }

    /**
     * The in-memory cache is updated before the commit, so it reflects newData even if the commit
     * fails. A serialisation failure leaves the cache and the preferences unchanged.
     */
    public void saveData(Data newData) {
        try {
            final String json = objectMapper.writeValueAsString(newData);
            cachedData = newData;
            cachedJson = json;

            // commit() writes synchronously and returns false on failure, which ends this save;
            // the next save writes again.
            if (!preferences.edit()
                    .putString(preferenceKey, json)
                    .commit()) {
                Timber.e("changes weren't committed for %s", preferenceKey);
                return;
            }

            Timber.d("changes committed for key=%s", preferenceKey);
        } catch (JsonProcessingException e) {
            Timber.e(e, "can not save updated result %s for key %s",
                    newData, preferenceKey);
        }
    }

    /**
     * Blocks the caller until any needed parse finishes on io; returns null when nothing is stored
     * or the stored value is corrupt.
     */
    public Data getBlocking() {
        return getCachedObservable()
                .onErrorReturn(error -> null)
                .toBlocking()
                .first();
    }
}
