package com.brivivel.android.app.model.timeline;

import java.util.Date;
import java.util.List;

/**
 * Photos shown together; the group is as old as its first photo.
 */
public class TimeLineDisplayGroup extends AbstractTimeLineContentItem {
    public List<TimeLinePhoto> entry;

    public TimeLineDisplayGroup() {
    }

    public TimeLineDisplayGroup(List<TimeLinePhoto> entry) {
        this.entry = entry;
    }

    @Override
    public String type() {
        return "group";
    }

    @Override
    public Date createdAt() {
        return entry.get(0).createdAt();
    }
}
