package com.brivivel.android.app.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Keeps values as JSON in the app's private storage, one entry per StorageKeys.
 */
public class Persister {
    private final SharedPreferences preferences;
    private final ObjectMapper mapper;

    public Persister(Context context, ObjectMapper mapper) {
        this.preferences = context.getSharedPreferences("persister", Context.MODE_PRIVATE);
        this.mapper = mapper;
    }

    /**
     * The stored value, or null when nothing is stored under the key.
     */
    public <T> T load(StorageKeys<T> key) {
        String json = preferences.getString(key.name, null);
        if (json == null) {
            return null;
        }
        try {
            return mapper.readValue(json, key.type);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + key.name, e);
        }
    }

    /**
     * A null value removes the entry.
     */
    public <T> void save(StorageKeys<T> key, T value) {
        try {
            SharedPreferences.Editor editor = preferences.edit();
            if (value == null) {
                editor.remove(key.name);
            } else {
                editor.putString(key.name, mapper.writeValueAsString(value));
            }
            editor.commit();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot store " + key.name, e);
        }
    }
}
