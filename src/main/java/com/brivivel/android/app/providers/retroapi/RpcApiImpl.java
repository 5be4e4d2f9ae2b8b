package com.brivivel.android.app.providers.retroapi;

import com.brivivel.android.app.model.attendee.AttendeeAvailableFilters;
import com.brivivel.android.app.model.attendee.AttendeesConfig;
import com.brivivel.android.app.model.attendee.AttendeesPage;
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
import java.util.Collections;

import rx.Single;

/**
 * RpcApi over the RequestManager: one backend method per call. Twitter feeds are public and go
 * without a session; the attendee calls need one.
 */
public class RpcApiImpl implements RpcApi {

    public final RequestManager requestManager;
    public final SessionUpdater sessionUpdater = new DefaultSessionUpdater();

    public RpcApiImpl(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public Single<TwitterFeed> getTwitterFeed(String feedName, String lastTweetId) {
        return requestManager.unregisteredRequest(new RpcRequest("twitter.feed", Arrays.asList(feedName, lastTweetId)),
                sessionUpdater, requestManager.headersBuilder().build(), TwitterFeed.class);
    }

    @Override
    public Single<PostResponse> createTimelinePost(String text, List<Attachment> attachments, Map<String, Boolean> sharedTo) {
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
        return timelineCall("timeline.updates", new TypeReference<List<AbstractTimeLineContentItem>>() { }.getType(), lastRev);
    }

    @Override
    public Single<String[]> timelineLike(String id, boolean like) {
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
        return requestManager.registeredRequest(new RpcRequest(method, Arrays.asList(params)),
                sessionUpdater, requestManager.headersBuilder().build(), type);
    }

    @Override
    public Single<AttendeesPage> attendeesFetchPage(String cursor) {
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
        return requestManager.registeredRequest(new RpcRequest("attendees.filters"),
                sessionUpdater, requestManager.headersBuilder().build(), AttendeeAvailableFilters.class);
    }
}
