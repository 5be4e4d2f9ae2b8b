package com.brivivel.android.app.model.attendee;

/**
 * The request for the first page of attendees.
 */
public class AttendeesConfig {
    public enum Sorting {
        firstName,
        lastName
    }

    public Sorting sorting;

    public static AttendeesConfig fetch(Sorting sorting) {
        AttendeesConfig config = new AttendeesConfig();
        config.sorting = sorting;
        return config;
    }
}
