/*
 * Typed keys for Persister. Each key pairs a storage name with a Jackson JavaType built once from
 * a TypeReference, so load reads the JSON back as the key's full type. The private constructor
 * limits keys to the constants declared here.
 */
package com.brivivel.android.app.persistance;

import com.brivivel.android.app.data.reductor.Attendees;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;

/**
 * A key of the app's storage: the name it is stored under and the type of its value.
 */
public final class StorageKeys<T> {
    public static final StorageKeys<String> SESSION_ID = new StorageKeys<>("session_id", new TypeReference<String>() { });
    public static final StorageKeys<String> DEVICE_ID = new StorageKeys<>("device_id", new TypeReference<String>() { });
    public static final StorageKeys<Attendees.Cache> ATTENDEES = new StorageKeys<>("attendees", new TypeReference<Attendees.Cache>() { });

    public final String name;
    public final JavaType type;

    private StorageKeys(String name, TypeReference<T> type) {
        this.name = name;
        // The anonymous TypeReference subclasses carry the full type, generic arguments included,
        // which a plain Class could not.
        this.type = TypeFactory.defaultInstance().constructType(type);
    }
}
