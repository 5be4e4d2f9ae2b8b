/*
 * Timeline photo, typed "photo"; it sorts by its entry's creation date, so entry must be set.
 */
package com.brivivel.android.app.model.timeline;

import java.util.Date;

public class TimeLinePhoto extends AbstractTimeLineContentItem {
    public TimeLinePhotoContentEntry entry;

    @Override
    public String type() {
        return "photo";
    }

    @Override
    public Date createdAt() {
        return entry.createdAt;
    }
}
