package com.brivivel.android.app.model.twitter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A tweet as the backend sends it. For a retweet, user is who retweeted and retweet the original.
 */
public class Tweet {
    public String id;
    public String text = "";
    public Date createdAt = new Date(0);
    public TwitterUser user;
    public Tweet retweet;
    public Entities entities = new Entities();

    public static class Entities {
        public List<UrlEntity> urls = new ArrayList<>();
        public List<UrlEntity> media = new ArrayList<>();
    }

    /** A short URL in the text and the URL it stands for. */
    public static class UrlEntity {
        public String url;
        public String originalUrl;
    }
}
