package com.brivivel.android.app.providers.retroapi;

import com.brivivel.android.app.model.attendee.AttendeeAvailableFilters;
import com.brivivel.android.app.model.attendee.AttendeesConfig;
import com.brivivel.android.app.model.attendee.AttendeesPage;
import com.brivivel.android.app.model.twitter.TwitterFeed;

import rx.Single;

/**
 * The app's backend calls.
 */
public interface RpcApi {
    /**
     * The page of the feed after the tweet lastTweetId, or its newest page when that is null.
     */
    Single<TwitterFeed> getTwitterFeed(String feedName, String lastTweetId);

    /**
     * The page of attendees the cursor points at.
     */
    Single<AttendeesPage> attendeesFetchPage(String cursor);

    /**
     * The first page of attendees for the config.
     */
    Single<AttendeesPage> attendeesInitialConfig(AttendeesConfig config);

    Single<AttendeeAvailableFilters> attendeeAvailableFilters();
}
