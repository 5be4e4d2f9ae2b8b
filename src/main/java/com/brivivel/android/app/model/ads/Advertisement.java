package com.brivivel.android.app.model.ads;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A sponsor ad; rev orders the changes on the backend.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Advertisement {
    @JsonProperty("id")
    private String id;
    @JsonProperty("rev")
    private String rev;

    public String id() {
        return id;
    }

    public String rev() {
        return rev;
    }
}
