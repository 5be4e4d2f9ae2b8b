package com.brivivel.android.app.model;

/**
 * Whether moderation has hidden a timeline item.
 */
public class Hidden {
    public boolean hidden;

    public static Hidden shown() {
        return new Hidden();
    }
}
