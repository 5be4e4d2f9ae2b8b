/*
 * Post content whose only type-specific attribute is its text.
 */
package com.brivivel.android.app.model.timeline;

public class TimeLinePostContentEntry extends TimeLineContentEntry<TimeLinePostContentEntry.PostAttrs> {
    public static class PostAttrs {
        public String text;
    }
}
