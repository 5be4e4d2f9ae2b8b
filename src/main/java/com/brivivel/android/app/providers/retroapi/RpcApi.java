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

import com.brivivel.android.app.model.timeline.AbstractTimeLineContentItem;
import com.brivivel.android.app.model.timeline.PostResponse;
import com.brivivel.android.app.model.timeline.attachment.Attachment;

import java.util.List;
import java.util.Map;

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
     * A new timeline post by the user; with a photo attachment it is a photo and text its title.
     * sharedTo (network name -> true) names the networks to post it to as well.
     */
    Single<PostResponse> createTimelinePost(String text, List<Attachment> attachments, Map<String, Boolean> sharedTo);

    /**
     * Edits of the user's post or photo at revision rev; each replies [id, the new revision] and
     * fails when rev is no longer the item's revision.
     */
    Single<String[]> timelineEditPost(String id, String rev, String text, List<Attachment> attachments);

    Single<String[]> timelineEditPhoto(String id, String rev, String title, List<Attachment> attachments);

    /**
     * Posts the post to the networks (name -> true) the user is connected to.
     */
    Single<PostResponse> crossPost(String postId, Map<String, Boolean> networks);

    /**
     * The timeline items changed after revision lastRev (all when null), a page at a time in the
     * order of their revisions. A removed item comes back without text or photos.
     */
    Single<List<AbstractTimeLineContentItem>> timeline(String lastRev);

    /** Likes or unlikes an item; replies [id, the new revision]. */
    Single<String[]> timelineLike(String id, boolean like);

    /** Removes the user's item; replies [id, the new revision]. */
    Single<String[]> timelineRemove(String id);

    /** Reports an item to the moderators; replies [id, its revision]. */
    Single<String[]> timelineComplain(String id);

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
