package com.brivivel.android.app.utils;

import com.github.andrewoma.dexx.collection.List;

public final class FunctionalUtils {
    private FunctionalUtils() {
    }

    /**
     * A list of the items of list followed by those of items; list itself is not changed.
     */
    public static <T> List<T> appendAll(List<T> list, java.util.List<? extends T> items) {
        for (T item : items) {
            list = list.append(item);
        }
        return list;
    }
}
