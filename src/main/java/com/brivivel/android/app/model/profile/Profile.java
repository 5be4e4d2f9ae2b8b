package com.brivivel.android.app.model.profile;

/**
 * A user's profile as the backend sends it.
 */
public class Profile {
    public String id;
}
