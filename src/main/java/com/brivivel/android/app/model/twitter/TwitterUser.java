/*
 * The author of a tweet, as its name, screen name and image URL.
 */
package com.brivivel.android.app.model.twitter;

public class TwitterUser {
    public String name;
    public String screenName;
    public String imageUrl;
}
