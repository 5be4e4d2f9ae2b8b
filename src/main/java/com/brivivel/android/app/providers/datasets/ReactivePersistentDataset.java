package com.brivivel.android.app.providers.datasets;

import android.content.SharedPreferences;
import android.os.Handler;

import com.brivivel.android.app.utils.rx.RxUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.ConcurrentHashMap;

import p.o.c.b;
import p.r.a.e_2;
import p.r.e.m_2;

import q.a.a;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Keeps one Data value as JSON in SharedPreferences under preferenceKey, plus an in-memory copy of
 * the last parsed or saved value. Subclasses supply fetchData.
 */
public abstract class ReactivePersistentDataset<Data, Action>{
    public final String preferenceKey;
    public final SharedPreferences preferences;
    public final JavaType javaType;
    public final ObjectMapper objectMapper;
    /**
     * Holds the latest request time for each action, so results from older requests for the same
     * action are dropped. Calls without an action are never recorded.
     */
    public final ConcurrentHashMap<Action, Long> lastRequestTimes = new ConcurrentHashMap<>();
    public final Scheduler writeScheduler;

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
        // The handler is checked here so a missing one fails at construction, not at the first
        // write.
        if (null == writeHandler) {
            throw new NullPointerException("handler == null");
        }
        writeScheduler = new b(writeHandler);
    }

    public abstract Observable<Data> fetchData(Data cachedData, Action action);

    private Observable<Data> getCachedObservable() {
        // A missing key gives the error "nothing was saved yet". The literal string "null" is what
        // Jackson writes for a null value, and it reads back as null.
        final String json = preferences.contains(preferenceKey)
                ? preferences.getString(preferenceKey, null)
                : null;

        if (json == null) {
            return Observable.a(new RuntimeException("nothing was saved yet"));
        } else if ("null".equals(json)) {
            return new m_2(null);
        }

        // The parsed object is reused as long as the stored JSON string is unchanged, which avoids
        // parsing again.
        if (json.equals(cachedJson)) {
            final Data data = cachedData;
            return new m_2<>(data);
        }

        // On a parse failure the stored value is removed, so the next read reports "nothing was
        // saved yet" instead of failing on the same JSON again.
        return RxUtils.async(() -> {
            try {
                final Data data = objectMapper.readValue(json, javaType);
                cachedData = data;
                cachedJson = json;
                return data;
            } catch (Exception e) {
                a.d.c(e, "error happened");
                // value corrupted, lets remove it and throw exception farther down the stream
                preferences.edit()
                        .remove(preferenceKey)
                        .apply();
                throw new RuntimeException(e);
            }
        }, p.v.a.d());
    }

    public Observable<Data> getUpdates() {
        final Observable<Data> changeDetectorObservable =
                RxUtils.getSharedPrefUpdateObservable(preferences, preferenceKey)
                        .a(p.v.a.b())
                        .a((Func1<String, Observable<? extends Data>>) key ->
                                getCachedObservable().d((Observable<? extends Data>) e_2.g));

        return Observable.a(getCachedObservable().k(ignore -> ReactivePersistentDataset.this.update())
                .d((Observable<? extends Data>) e_2.g),
                changeDetectorObservable);
    }

    public Observable<Data> update() {
        return update(null);
    }

    public Observable<Data> update(final Action action) {
        // A later call with an equal action replaces this time in lastRequestTimes, which marks
        // this result as outdated.
        final long requestTime = System.currentTimeMillis();
        if (null != action) {
            lastRequestTimes.put(action, requestTime);
        }

        // Any cache error is mapped to null. fetchData therefore gets null when nothing is saved
        // yet or when the JSON could not be parsed.
        final Observable<Data> zipped = getCachedObservable()
                .l(error -> null)
                .g(cachedData -> {
                    return ReactivePersistentDataset.this.fetchData(cachedData, action);
                })
                .a(writeScheduler)
                .c(newData -> {
                    // Only the latest request for a given action saves its result. Calls without
                    // an action always save. Two calls in the same millisecond both pass this
                    // check.
                    if (null != action &&
                            lastRequestTimes.get(action) != requestTime) {
                        a.d.a("result received, but request is outdated. key=%s, action=%s",
                                preferenceKey, action);
                        return;
                    }

                    saveData(newData);
                }).a(p.v.a.b())
                .b();

        return zipped.c(zipped.a(
                data -> { },
                (Action1<Throwable>) error -> a.d.c(error,
                        "error happened while updating '%s'",
                        preferenceKey))::d);
    }

    public Scheduler getWriteScheduler() {
        return writeScheduler;
    }

    public void saveData(Data newData) {
        try {
            final String json = objectMapper.writeValueAsString(newData);
            // The memory copy is set before the write, so reads that find this JSON reuse the
            // object without parsing it.
            cachedData = newData;
            cachedJson = json;

            // commit() writes synchronously and returns false on failure. This loop retries
            // without bound on the thread that calls saveData.
            while (!preferences.edit()
                    .putString(preferenceKey, json)
                    .commit()) {
                a.d.a("changes didn't committed for %s, retrying...",
                        preferenceKey);
            }

            a.d.a("changes committed for key=%s", preferenceKey);
        } catch (JsonProcessingException e) {
            a.d.c(e, "can not save updated result %s for key %s",
                    newData, preferenceKey);
        }
    }

    /**
     * Returns null when nothing is saved or the stored value cannot be parsed.
     */
    public Data getBlocking() {
        return getCachedObservable()
                .l(error -> null)
                .v()
                .a();
    }
}
