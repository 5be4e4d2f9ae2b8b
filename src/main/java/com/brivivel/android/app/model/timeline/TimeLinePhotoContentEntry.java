/*
 * Photo content whose only type-specific attribute is a title.
 */
package com.brivivel.android.app.model.timeline;

public class TimeLinePhotoContentEntry extends TimeLineContentEntry<TimeLinePhotoContentEntry.PhotoAttrs> {
    public static class PhotoAttrs {
        public String title;
    }
}
