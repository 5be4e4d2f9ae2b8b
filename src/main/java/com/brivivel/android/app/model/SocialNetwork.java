package com.brivivel.android.app.model;

import com.brivivel.android.app.model.requestademo.HubSettings;

/**
 * The social networks a profile can connect to. A network's metadata (account id, names, profile
 * URL) is kept in the profile settings under its metadata name.
 */
public enum SocialNetwork {
    facebook("facebook_metadata", "Facebook"),
    twitter("twitter_metadata", "Twitter"),
    linkedin("linkedin_metadata", "LinkedIn");

    private final String metadataName;
    private final String readableName;

    SocialNetwork(String metadataName, String readableName) {
        this.metadataName = metadataName;
        this.readableName = readableName;
    }

    public String getMetadataName() {
        return metadataName;
    }

    public String getReadableName() {
        return readableName;
    }

    /**
     * A network is enabled when the hub settings list it; without hub settings none is.
     */
    public static boolean isEnabled(SocialNetwork network, HubSettings hubSettings) {
        return hubSettings != null && hubSettings.socialNetworks().contains(network.name());
    }
}
