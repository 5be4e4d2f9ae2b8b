/*
 * Turns each RpcApi call into an RpcRequest made of a backend method name and positional
 * parameters. The request goes to the RequestManager together with the shared session updater, the
 * headers built for that call, and the type to read the reply as. Calls that need a session use
 * registeredRequest and the others use unregisteredRequest. The private helpers timelineCall,
 * registered, unregistered and done only shorten this wiring.
 */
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
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;
import com.brivivel.android.app.providers.retroapi.management.RequestManager;
import com.brivivel.android.app.providers.retroapi.management.session.DefaultSessionUpdater;
import com.brivivel.android.app.providers.retroapi.management.session.SessionUpdater;
import com.brivivel.android.app.rpc.RpcRequest;

import java.util.Arrays;
import java.lang.reflect.Type;
import java.util.Collections;

import rx.Completable;
import rx.Single;

/**
 * RpcApi over the RequestManager: one backend method per call. Twitter feeds are public and go
 * without a session, and so do the hub settings and the stage config; the attendee, ads and profile calls
 * need one.
 */
public class RpcApiImpl implements RpcApi {

    /**
     * Every call goes through it, and headersBuilder is asked once per request.
     */
    public final RequestManager requestManager;
    /**
     * One DefaultSessionUpdater, created with this instance and passed along with each of its
     * requests.
     */
    public final SessionUpdater sessionUpdater = new DefaultSessionUpdater();

    public RpcApiImpl(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public Single<TwitterFeed> getTwitterFeed(String feedName, String lastTweetId) {
        // Parameters are positional, feedName then lastTweetId. Arrays.asList keeps a null
        // lastTweetId in its place, which asks for the newest page.
        return requestManager.unregisteredRequest(new RpcRequest("twitter.feed", Arrays.asList(feedName, lastTweetId)),
                sessionUpdater, requestManager.headersBuilder().build(), TwitterFeed.class);
    }

    @Override
    public Single<PostResponse> createTimelinePost(String text, List<Attachment> attachments, Map<String, Boolean> sharedTo) {
        // The trailing arguments follow the order of the backend method's parameters: text,
        // attachments, sharedTo.
        return timelineCall("timeline.create", PostResponse.class, text, attachments, sharedTo);
    }

    @Override
    public Single<String[]> timelineEditPost(String id, String rev, String text, List<Attachment> attachments) {
        return timelineCall("timeline.editPost", String[].class, id, rev, text, attachments);
    }

    @Override
    public Single<String[]> timelineEditPhoto(String id, String rev, String title, List<Attachment> attachments) {
        return timelineCall("timeline.editPhoto", String[].class, id, rev, title, attachments);
    }

    @Override
    public Single<PostResponse> crossPost(String postId, Map<String, Boolean> networks) {
        return timelineCall("timeline.crossPost", PostResponse.class, postId, networks);
    }

    @Override
    public Single<List<AbstractTimeLineContentItem>> timeline(String lastRev) {
        // The element type of a List is lost at runtime, so the anonymous TypeReference supplies
        // the full List<AbstractTimeLineContentItem> type. A null lastRev is sent as one null
        // parameter.
        return timelineCall("timeline.updates", new TypeReference<List<AbstractTimeLineContentItem>>() { }.getType(), lastRev);
    }

    @Override
    public Single<String[]> timelineLike(String id, boolean like) {
        // like travels as a boolean parameter, so one backend method serves both like and unlike.
        return timelineCall("timeline.like", String[].class, id, like);
    }

    @Override
    public Single<String[]> timelineRemove(String id) {
        return timelineCall("timeline.remove", String[].class, id);
    }

    @Override
    public Single<String[]> timelineComplain(String id) {
        return timelineCall("timeline.complain", String[].class, id);
    }

    /** The timeline calls all need a session. */
    private <T> Single<T> timelineCall(String method, java.lang.reflect.Type type, Object... params) {
        // Varargs become the parameter list in call order. For example, timelineLike("a1", true)
        // sends timeline.like with [a1, true]. A single null String argument is wrapped, giving
        // [null] rather than an empty list.
        return requestManager.registeredRequest(new RpcRequest(method, Arrays.asList(params)),
                sessionUpdater, requestManager.headersBuilder().build(), type);
    }

    @Override
    public Single<AttendeesPage> attendeesFetchPage(String cursor) {
        // singletonList accepts a null cursor and sends it as the only parameter.
        return requestManager.registeredRequest(new RpcRequest("attendees.page", Collections.singletonList(cursor)),
                sessionUpdater, requestManager.headersBuilder().build(), AttendeesPage.class);
    }

    @Override
    public Single<AttendeesPage> attendeesInitialConfig(AttendeesConfig config) {
        return requestManager.registeredRequest(new RpcRequest("attendees.initial", Collections.singletonList(config)),
                sessionUpdater, requestManager.headersBuilder().build(), AttendeesPage.class);
    }

    @Override
    public Single<AttendeeAvailableFilters> attendeeAvailableFilters() {
        // No parameters, so the RpcRequest constructor without a list is used.
        return requestManager.registeredRequest(new RpcRequest("attendees.filters"),
                sessionUpdater, requestManager.headersBuilder().build(), AttendeeAvailableFilters.class);
    }

    /**
     * Like timelineCall: varargs become the positional parameters of a call that needs a session.
     */
    private <T> Single<T> registered(String method, Type type, Object... params) {
        return requestManager.registeredRequest(new RpcRequest(method, Arrays.asList(params)),
                sessionUpdater, requestManager.headersBuilder().build(), type);
    }

    /**
     * For parameterless calls that go without a session; hubSettings and stageConfig use it.
     */
    private <T> Single<T> unregistered(String method, Type type) {
        return requestManager.unregisteredRequest(new RpcRequest(method),
                sessionUpdater, requestManager.headersBuilder().build(), type);
    }

    /** The backend answers these calls with true. */
    private Completable done(String method, Object... params) {
        // The explicit Boolean type argument fixes T. toCompletable drops the reply's value, so
        // the Completable completes on any successful reply and fails only when the request fails.
        return this.<Boolean>registered(method, Boolean.class, params).toCompletable();
    }

    @Override
    public Single<HubSettings> hubSettings() {
        return unregistered("hub.settings", HubSettings.class);
    }

    @Override
    public Single<AppStageConfig> stageConfig() {
        return unregistered("stage.config", AppStageConfig.class);
    }

    @Override
    public Single<AdsPage> adsAll(String revision) {
        // A null revision is wrapped as one null parameter, which asks for all ads.
        return registered("ads.all", AdsPage.class, revision);
    }

    @Override
    public Single<Attendee> userAttendee() {
        return registered("attendee.me", Attendee.class);
    }

    @Override
    public Single<Profile> profile() {
        return registered("profile.get", Profile.class);
    }

    @Override
    public Completable profileSettings(String key, String value) {
        return done("profile.settings", key, value);
    }

    @Override
    public Completable profileConnect(SocialNetwork network, String token) {
        // Networks travel by enum constant name, for example SocialNetwork.twitter as "twitter".
        // The same holds for profileDisconnect and the account calls below.
        return done("profile.connect", network.name(), token);
    }

    @Override
    public Single<SocialNetworkInfo> profileConnectLinkedIn(String code) {
        return registered("profile.connectLinkedIn", SocialNetworkInfo.class, code);
    }

    @Override
    public Single<SocialNetworkInfo> profileConnectTwitter(String token, String secret) {
        return registered("profile.connectTwitter", SocialNetworkInfo.class, token, secret);
    }

    @Override
    public Completable profileDisconnect(SocialNetwork network, String accountId) {
        return done("profile.disconnect", network.name(), accountId);
    }

    @Override
    public Single<SocialNetworkInfo> fetchConnectedLinkedInAccount() {
        return registered("profile.account", SocialNetworkInfo.class, SocialNetwork.linkedin.name());
    }

    @Override
    public Single<SocialNetworkInfo> fetchConnectedTwitterAccount() {
        // Both account lookups use the same backend method, profile.account, and differ only in
        // the network name they pass.
        return registered("profile.account", SocialNetworkInfo.class, SocialNetwork.twitter.name());
    }

    @Override
    public Single<SocialNetworkAuth> fetchSocialAuthUrl(SocialNetwork network) {
        return registered("social.authUrl", SocialNetworkAuth.class, network.name());
    }
}
