package com.brivivel.android.app.model.twitter;

import java.util.ArrayList;
import java.util.List;

/** One page of a feed, newest first. */
public class TwitterFeed {
    public List<Tweet> items = new ArrayList<>();
}
