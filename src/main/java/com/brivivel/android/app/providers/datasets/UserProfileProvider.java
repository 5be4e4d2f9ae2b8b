/*
 * Wraps the store's UserProfile slice together with the RpcApi social-network endpoints and three
 * opt-out settings. Reads come from the cursor. Setting changes are dispatched into the store,
 * while connect and disconnect calls go to RpcApi and then trigger a reload. A reload is
 * dispatched only when appMetadataHelper reports a social app and no reload is running, so for
 * non-social apps the profile is never reloaded from here.
 */
package com.brivivel.android.app.providers.datasets;

import com.brivivel.android.app.analytics.Logbook;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.data.reductor.meta.UserProfile;
import com.brivivel.android.app.model.SocialNetwork;
import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.model.profile.SocialNetworkAuth;
import com.brivivel.android.app.model.profile.SocialNetworkInfo;
import com.brivivel.android.app.providers.retroapi.RpcApi;
import com.brivivel.android.app.utils.AppMetadataHelper;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.utils.social.SocialMetadataHelper;
import com.yheriatovych.reductor.Cursor;
import com.yheriatovych.reductor.Dispatcher;

import rx.Completable;
import rx.Observable;
import rx.Single;

public class UserProfileProvider {

    /**
     * Settings are stored as "disable" flags, held as strings in profile.settings(), and the
     * public getters invert them. For example, "disable_push" -> "true" makes
     * isPushNotificationsEnabled false, while a missing key gives parseBoolean(null) = false, so
     * push counts as enabled.
     */
    public static final String SETTING_DISABLE_MESSAGING = "disable_messaging";
    public static final String SETTING_DISABLE_PUSH = "disable_push";
    public static final String SETTING_DISABLE_SOUNDS = "disable_sounds";

    public final Dispatcher dispatcher;
    public final RpcApi rpcApi;
    public final SocialMetadataHelper socialMetadataHelper;
    public final Cursor<UserProfile.State> userProfileCursor;
    public final AppMetadataHelper appMetadataHelper;

    public UserProfileProvider(@ForApplication Dispatcher dispatcher,
                               @ForApplication RpcApi rpcApi,
                               SocialMetadataHelper socialMetadataHelper,
                               Cursor<UserProfile.State> userProfileCursor,
                               AppMetadataHelper appMetadataHelper) {
        this.dispatcher = dispatcher;
        this.rpcApi = rpcApi;
        this.socialMetadataHelper = socialMetadataHelper;
        this.userProfileCursor = userProfileCursor;
        this.appMetadataHelper = appMetadataHelper;
    }

    public Profile profile() {
        return userProfileCursor.getState().profile();
    }

    /**
     * States that are mid-reload are filtered out, so subscribers see a profile only once the
     * reload has finished; a null profile is still emitted when the state holds none.
     */
    public Observable<Profile> profileUpdates() {
        final UserProfile.State state = userProfileCursor.getState();
        if (state.profile() == null) {
            reload(state);
        }

        return RxUtils.asObservable(userProfileCursor)
                .filter(profile -> !profile.reloading())
                .map(UserProfile.State::profile);
    }

    /**
     * Returns the current profile immediately via {@link Single} if it is present,
     * otherwise the first non-null profile from {@link #profileUpdates()}.
     */
    public Single<Profile> justProfile() {
        final UserProfile.State state = userProfileCursor.getState();
        if (state.profile() != null) {
            return Single.just(state.profile());
        } else {
            return profileUpdates().first(RxUtils.notNull).toSingle();
        }
    }

    /**
     * Dispatches only when the requested value differs from the current one; the returned Single
     * yields the profile as the store holds it after the dispatch.
     */
    private Single<Profile> enableSetting(String setting, boolean value) {
        // update if setting value changed
        if (isSettingEnabled(setting) != value) {
            dispatcher.dispatch(UserProfile.actionsCreator.enableSetting(setting, value));
        }
        return justProfile();
    }

    /**
     * With no profile loaded every setting reads false, so every isXEnabled method returns true
     * until a profile arrives.
     */
    private boolean isSettingEnabled(String setting) {
        final Profile profile = profile();
        if (profile == null) return false;

        final String value = profile.settings().get(setting);
        return Boolean.parseBoolean(value);
    }

    /**
     * Null metadata is rejected before any network call. Connecting and saving the metadata run in
     * order, and the reload happens only after both complete.
     */
    public Completable connectFacebook(String facebookAccessToken, String metadata) {
        if (metadata == null) {
            return Completable.error(
                    new IllegalArgumentException("Facebook metadata is empty"));
        }

        return rpcApi.profileConnect(SocialNetwork.facebook, facebookAccessToken)
                .andThen(rpcApi.profileSettings(SocialNetwork.facebook.getMetadataName(), metadata))
                .doOnCompleted(this::reload);
    }

    public Single<SocialNetworkInfo> connectLinkedIn(String token) {
        return rpcApi.profileConnectLinkedIn(token)
                .doOnSuccess(info -> reload());
    }

    public Single<SocialNetworkInfo> connectTwitter(String token, String secret) {
        return rpcApi.profileConnectTwitter(token, secret)
                .doOnSuccess(info -> reload());
    }

    /**
     * The social map is keyed by network.name(). When the profile is missing or not connected, an
     * error is returned without making a request.
     */
    public Completable disconnect(SocialNetwork network) {
        final Profile profile = profile();
        if (profile != null && profile.isConnectedTo(network)) {
            return rpcApi.profileDisconnect(network, profile.social().get(network.name()))
                    .doOnCompleted(this::reload);
        }

        return Completable.error(
                new IllegalStateException("Social network has already been disconnected"));
    }

    public Single<SocialNetworkInfo> getLinkedInInfo() {
        return rpcApi.fetchConnectedLinkedInAccount();
    }

    public Single<SocialNetworkInfo> getTwitterInfo() {
        return rpcApi.fetchConnectedTwitterAccount();
    }

    public Single<SocialNetworkAuth> fetchSocialNetworkAuthInfo(SocialNetwork network) {
        return rpcApi.fetchSocialAuthUrl(network);
    }

    public boolean isMessagingEnabled() {
        return !isSettingEnabled(SETTING_DISABLE_MESSAGING);
    }

    public boolean isPushNotificationsEnabled() {
        return !isSettingEnabled(SETTING_DISABLE_PUSH);
    }

    public boolean isSoundsEnabled() {
        return !isSettingEnabled(SETTING_DISABLE_SOUNDS);
    }

    /**
     * Logs the analytics event before the setting changes, whether or not the value actually
     * changes.
     */
    public Single<Profile> enableMessaging(boolean enabled) {
        if (enabled) {
            Logbook.logChatEnablePrivateMessaging();
        } else {
            Logbook.logChatDisablePrivateMessaging();
        }
        return enableSetting(SETTING_DISABLE_MESSAGING, !enabled);
    }

    public Single<Profile> enablePushNotifications(boolean enabled) {
        return enableSetting(SETTING_DISABLE_PUSH, !enabled);
    }

    public Single<Profile> enableSounds(boolean enabled) {
        return enableSetting(SETTING_DISABLE_SOUNDS, !enabled);
    }

    public void reload() {
        reload(userProfileCursor.getState());
    }

    /**
     * Skips the dispatch for non-social apps and while a reload is already running, so repeated
     * calls cannot queue duplicate reloads.
     */
    private void reload(UserProfile.State state) {
        if (appMetadataHelper.isSocial() && !state.reloading()) {
            dispatcher.dispatch(UserProfile.actionsCreator.reload());
        }
    }
}
