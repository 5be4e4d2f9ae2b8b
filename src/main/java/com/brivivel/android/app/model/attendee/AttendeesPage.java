package com.brivivel.android.app.model.attendee;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of attendees and the cursor of the next page.
 */
public class AttendeesPage {
    @JsonProperty("items")
    List<Attendee> items = new ArrayList<>();
    @JsonProperty("cursor")
    String cursor;

    public List<Attendee> items() {
        return items;
    }

    public String cursor() {
        return cursor;
    }
}
