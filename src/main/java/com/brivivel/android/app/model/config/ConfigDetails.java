/*
 * Reads the stage type and features from the config JSON, ignoring any other fields.
 */
package com.brivivel.android.app.model.config;

import com.brivivel.android.app.model.features.base.Feature;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A stage's kind ("hub", "event" or "single_event") and its custom features.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigDetails {
    @JsonProperty("type")
    private String type;
    /**
     * The list stays empty, not null, when the JSON has no features key.
     */
    @JsonProperty("features")
    private List<Feature> features = new ArrayList<>();

    /**
     * JsonIgnore keeps this derived flag out of serialized JSON. A missing type gives false, and
     * so does "hub".
     */
    @JsonIgnore
    public boolean isEventOrSingleEvent() {
        return "event".equals(type) || "single_event".equals(type);
    }

    public List<Feature> features() {
        return features;
    }
}
