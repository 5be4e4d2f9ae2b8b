package com.brivivel.android.app.model.profile;

import com.brivivel.android.app.model.SocialNetwork;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's profile: its settings (string values, e.g. "disable_push" -> "true", or a network's
 * metadata JSON under its metadata name) and its social connections (network name -> account id).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Profile {
    public String id;
    @JsonProperty("settings")
    private Map<String, String> settings = new HashMap<>();
    @JsonProperty("social")
    private Map<String, String> social = new HashMap<>();

    public Map<String, String> settings() {
        return settings;
    }

    public Map<String, String> social() {
        return social;
    }

    public boolean isConnectedTo(SocialNetwork network) {
        return social.get(network.name()) != null;
    }

    /** A copy of this profile with the setting set to value. */
    public Profile withSetting(String key, String value) {
        final Profile copy = new Profile();
        copy.id = id;
        copy.settings = new HashMap<>(settings);
        copy.settings.put(key, value);
        copy.social = social;
        return copy;
    }
}
