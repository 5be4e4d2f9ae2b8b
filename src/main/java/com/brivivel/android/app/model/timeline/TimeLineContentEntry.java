package com.brivivel.android.app.model.timeline;

import com.brivivel.android.app.model.Hidden;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.timeline.attachment.Attachment;

import java.util.Date;
import java.util.List;

/**
 * The content of a post or photo; Attrs holds what differs between them. liked and commented are
 * the signed-in user's own.
 */
public abstract class TimeLineContentEntry<Attrs> {
    public Date createdAt;
    public Date updatedAt;
    public Attrs attrs;
    public List<Attachment> attachments;
    public Attendee owner;
    public Hidden hidden;
    public boolean liked;
    public boolean commented;
}
