package com.brivivel.android.app.providers.retroapi;

import com.brivivel.android.app.model.attendee.AttendeeAvailableFilters;
import com.brivivel.android.app.model.attendee.AttendeesConfig;
import com.brivivel.android.app.model.attendee.AttendeesPage;
import com.brivivel.android.app.model.twitter.TwitterFeed;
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
