package com.brivivel.android.app.model.attendee;

import com.brivivel.android.app.model.profile.Profile;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An attendee of the event as the backend sends it.
 */
public class Attendee {
    public String id;
    public String firstName;
    public String lastName;
    @JsonProperty("profile")
    Profile profile;

    public Profile profile() {
        return profile;
    }
}
