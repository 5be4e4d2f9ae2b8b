package com.brivivel.android.app.model.timeline;

import com.brivivel.android.app.providers.timeline.SendingStatus;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;
import java.util.Map;

/**
 * A timeline item: a post, a photo or a group of photos as the backend sends them (by "type"), or
 * one created on this device (fake) that is still being sent. Items order by creation time.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = TimeLinePost.class, name = "post"),
        @JsonSubTypes.Type(value = TimeLinePhoto.class, name = "photo"),
        @JsonSubTypes.Type(value = TimeLineDisplayGroup.class, name = "group")})
public abstract class AbstractTimeLineContentItem implements Comparable<AbstractTimeLineContentItem> {
    public String id;
    public String rev;
    /** Items from the backend are delivered; a fake one starts as SENDING. */
    @JsonIgnore
    public SendingStatus status = SendingStatus.SENT;
    @JsonIgnore
    public boolean fake;
    /** Network name -> whether a new item is also posted there. */
    @JsonIgnore
    public Map<String, Boolean> sharedToMap;

    /**
     * The item's kind, written into its JSON also when it is an element of an untyped list.
     */
    @JsonProperty("type")
    public abstract String type();

    public abstract Date createdAt();

    @Override
    public int compareTo(AbstractTimeLineContentItem other) {
        return createdAt().compareTo(other.createdAt());
    }
}
