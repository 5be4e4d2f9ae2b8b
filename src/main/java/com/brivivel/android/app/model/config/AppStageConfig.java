/*
 * Maps the stage config JSON, keeping only its data object; unknown fields are skipped.
 */
package com.brivivel.android.app.model.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The config of the app's current stage.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppStageConfig {
    @JsonProperty("data")
    private ConfigDetails data;

    public ConfigDetails data() {
        return data;
    }
}
