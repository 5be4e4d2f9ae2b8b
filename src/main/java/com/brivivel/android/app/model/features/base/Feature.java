package com.brivivel.android.app.model.features.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A navigation item: its id (the navigation selection) and its title. Custom features come from
 * the stage config; the app's own ones are in model.features.fake.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Feature {
    @JsonProperty("id")
    private String id;
    @JsonProperty("title")
    private String title;

    public Feature() {
    }

    public Feature(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String id() {
        return id;
    }

    public String title() {
        return title;
    }
}
