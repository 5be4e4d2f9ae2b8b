package com.brivivel.android.app.model.requestademo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The hub's settings: the social networks enabled for it (by name) and the names it gives the
 * timeline and attendees features (null keeps the app's own).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HubSettings {
    @JsonProperty("socialNetworks")
    private List<String> socialNetworks = new ArrayList<>();
    @JsonProperty("timelineName")
    private String timelineName;
    @JsonProperty("attendeesName")
    private String attendeesName;

    public List<String> socialNetworks() {
        return socialNetworks;
    }

    public String timelineName() {
        return timelineName;
    }

    public String attendeesName() {
        return attendeesName;
    }
}
