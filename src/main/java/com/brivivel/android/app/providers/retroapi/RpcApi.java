package com.brivivel.android.app.providers.retroapi;

import com.brivivel.android.app.model.SocialNetwork;
import com.brivivel.android.app.model.ads.AdsPage;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.attendee.AttendeeAvailableFilters;
import com.brivivel.android.app.model.attendee.AttendeesConfig;
import com.brivivel.android.app.model.attendee.AttendeesPage;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.model.profile.SocialNetworkAuth;
import com.brivivel.android.app.model.profile.SocialNetworkInfo;
import com.brivivel.android.app.model.requestademo.HubSettings;
import com.brivivel.android.app.model.twitter.TwitterFeed;

import rx.Completable;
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

    Single<HubSettings> hubSettings();

    Single<AppStageConfig> stageConfig();

    /**
     * The ads changed after the revision (all of them when it is null), oldest first; an empty
     * page ends them.
     */
    Single<AdsPage> adsAll(String revision);

    /** The signed-in user's own attendee record. */
    Single<Attendee> userAttendee();

    Single<Profile> profile();

    /** Stores one profile setting. */
    Completable profileSettings(String key, String value);

    /** Connects the network's account with the token the network gave. */
    Completable profileConnect(SocialNetwork network, String token);

    /** Connects LinkedIn with the code of its authorization callback. */
    Single<SocialNetworkInfo> profileConnectLinkedIn(String code);

    Single<SocialNetworkInfo> profileConnectTwitter(String token, String secret);

    /** Drops the connection to the network's account accountId. */
    Completable profileDisconnect(SocialNetwork network, String accountId);

    Single<SocialNetworkInfo> fetchConnectedLinkedInAccount();

    Single<SocialNetworkInfo> fetchConnectedTwitterAccount();

    /** Where the user authorizes the app at the network. */
    Single<SocialNetworkAuth> fetchSocialAuthUrl(SocialNetwork network);
}
