/*
 * Timeline post, typed "post"; it sorts by its entry's creation date, so entry must be set.
 */
package com.brivivel.android.app.model.timeline;

import java.util.Date;

public class TimeLinePost extends AbstractTimeLineContentItem {
    public TimeLinePostContentEntry entry;

    @Override
    public String type() {
        return "post";
    }

    @Override
    public Date createdAt() {
        return entry.createdAt;
    }
}
