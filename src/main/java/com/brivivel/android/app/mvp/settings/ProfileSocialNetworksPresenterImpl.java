/*
 * Presents the profile's social network connections: it splits each network enabled by hub
 * settings into connected and disconnected sets, keeps the view updated as the profile or settings
 * change, and runs connect, disconnect and avatar requests. Facebook goes through a FacebookHelper
 * whose login, profile and error callbacks chain back into this presenter. Other networks open a
 * connector screen whose result comes back through onAuthenticationResult. One-shot requests share
 * actionSubscription, so starting one cancels the previous. It exists only after attach, which
 * therefore must precede disconnect, avatar or Facebook connect calls.
 */
package com.brivivel.android.app.mvp.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.brivivel.android.app.model.SocialNetwork;
import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.model.profile.SocialNetworkInfo;
import com.brivivel.android.app.model.requestademo.HubSettings;
import com.brivivel.android.app.mvp.BasePresenter;
import com.brivivel.android.app.providers.datasets.AppSettingsProvider;
import com.brivivel.android.app.providers.datasets.UserProfileProvider;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.utils.social.FacebookHelper;
import com.brivivel.android.app.utils.social.SocialMetadataHelper;

import java.util.EnumMap;

import kotlin.Unit;

import rx.android.schedulers.AndroidSchedulers;

import rx.Observable;
import rx.Single;
import rx.functions.Action0;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.SerialSubscription;

public class ProfileSocialNetworksPresenterImpl extends BasePresenter<ProfileSocialNetworksPresenter.View>
        implements ProfileSocialNetworksPresenter {
    /**
     * Request code a connector screen result must carry to be handled here; results with any other
     * code are forwarded to facebookHelper.
     */
    public static final int REQUEST_CODE_CONNECT_NETWORK = 13;

    public final UserProfileProvider userProfileProvider;
    public final AppSettingsProvider appSettingsProvider;
    public final SocialMetadataHelper socialMetadataHelper;
    public final FacebookHelper facebookHelper;

    /**
     * Holds at most one in-flight disconnect, avatar or Facebook-connect request, because set()
     * unsubscribes whatever it held before; created in attach and added to its
     * CompositeSubscription so it is torn down with the view's subscriptions.
     */
    public SerialSubscription actionSubscription;
    /**
     * Deferred view callback for a connector result that arrived while no view was attached; run
     * once and then cleared by executeAttachAction.
     */
    public Action0 onAttach;

    public ProfileSocialNetworksPresenterImpl(UserProfileProvider userProfileProvider,
                                              SocialMetadataHelper socialMetadataHelper,
                                              AppSettingsProvider appSettingsProvider) {
        this.userProfileProvider = userProfileProvider;
        this.socialMetadataHelper = socialMetadataHelper;
        this.appSettingsProvider = appSettingsProvider;
        // Built here rather than injected, so each presenter owns its own helper and the callbacks
        // set on it.
        this.facebookHelper = new FacebookHelper();
    }

    /**
     * Clearing after the call makes the action run once, even though both attach and
     * onAuthenticationResult can trigger it.
     */
    private void executeAttachAction() {
        if (onAttach != null) {
            onAttach.call();
            onAttach = null;
        }
    }

    private void logout(SocialNetwork network) {
        if (network == SocialNetwork.facebook) {
            facebookHelper.logout();
        }
    }


    /**
     * Sorts each network enabled in hubSettings into connected or disconnected according to the
     * profile, mapped to its title from socialMetadataHelper; disabled networks appear in neither
     * map. The pair is returned disconnected first and connected second, the order attach passes
     * them to the view, and each EnumMap iterates in enum declaration order.
     */
    private Pair<EnumMap<SocialNetwork, String>, EnumMap<SocialNetwork, String>>
    updateSocialNetworks(Profile profile, HubSettings hubSettings) {
        EnumMap<SocialNetwork, String> connectedNetworks = new EnumMap<>(SocialNetwork.class);
        EnumMap<SocialNetwork, String> disconnectedNetworks = new EnumMap<>(SocialNetwork.class);
        for (SocialNetwork network : SocialNetwork.values()) {
            if (SocialNetwork.isEnabled(network, hubSettings)) {
                String title = socialMetadataHelper.getSocialTitle(profile, network);
                if (profile.isConnectedTo(network)) {
                    connectedNetworks.put(network, title);
                } else {
                    disconnectedNetworks.put(network, title);
                }
            }
        }
        return new Pair<>(disconnectedNetworks, connectedNetworks);
    }

    @Override
    public void attach(View view, CompositeSubscription subscriptions) {
        // The profile-received callback is not set here; onFacebookLoginSucceed and getUserAvatar
        // each install their own, one-shot.
        facebookHelper.setOnLoginFailed(this::onFacebookError);
        facebookHelper.setOnLoginSuccess(this::onFacebookLoginSucceed);
        facebookHelper.setOnProfileFailed(this::onFacebookError);

        actionSubscription = new SerialSubscription();
        subscriptions.add(actionSubscription);

        // combineLatest emits only once both a non-null profile and hub settings have arrived,
        // then recomputes on every later change of either.
        Observable<Pair<EnumMap<SocialNetwork, String>, EnumMap<SocialNetwork, String>>> observable =
                Observable.combineLatest(userProfileProvider.profileUpdates().filter(RxUtils.notNull),
                        appSettingsProvider.hubSettingsUpdates(),
                        this::updateSocialNetworks);
        subscriptions.add(observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(networksPair ->
                        view.onSocialDataUpdated(networksPair.first,
                                networksPair.second)));


        // Runs last so a deferred connector result reaches a view whose subscriptions are already
        // in place.
        executeAttachAction();
    }

    @Override
    public void connectToNetwork(SocialNetwork network) {
        // Facebook login takes the view cast to a Fragment; other networks use the view's
        // connector screen, which reports back with REQUEST_CODE_CONNECT_NETWORK.
        if (network == SocialNetwork.facebook) {
            facebookHelper.login((Fragment) getView());
        } else {
            withView(v -> v.openSocialNetworkConnector(network));
        }
    }

    @Override
    public void detachView() {
        // Clearing all four callbacks, including the profile one set by getUserAvatar or
        // onFacebookLoginSucceed, stops Facebook results from reaching a detached view.
        facebookHelper.setOnLoginFailed(null);
        facebookHelper.setOnLoginSuccess(null);
        facebookHelper.setOnProfileFailed(null);
        facebookHelper.setOnProfileReceived(null);

        super.detachView();
    }

    @Override
    public void disconnectFromNetwork(SocialNetwork network) {
        // The Facebook session is logged out only after the disconnect completes, so a failed
        // disconnect leaves the login in place and the view gets onDisconnectFailed.
        actionSubscription.set(userProfileProvider.disconnect(network)
                .doOnCompleted(() -> logout(network))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> withView(v -> v.onDisconnectSuccess(network)),
                        e -> withView(v -> v.onDisconnectFailed(e))));
    }

    @Override
    public void getUserAvatar(SocialNetwork network) {
        switch (network) {
            case facebook:
                // One-shot listener: it removes itself before handling, so a later profile
                // response is not taken as an avatar.
                facebookHelper.setOnProfileReceived(socialNetworkInfo -> {
                    facebookHelper.setOnProfileReceived(null);
                    onAvatarReceived(Single.just(socialNetworkInfo));
                    return Unit.INSTANCE;
                });
                facebookHelper.requestProfile();
                break;
            case twitter:
                onAvatarReceived(userProfileProvider.getTwitterInfo());
                break;
            case linkedin:
                onAvatarReceived(userProfileProvider.getLinkedInInfo());
                break;
            // Networks with no avatar source do nothing and the view gets no callback.
            default:
                break;
        }
    }

    /**
     * Turns the network info into its image URL and then a Uri, delivered on the main thread; an
     * error anywhere in the chain goes to onAvatarReceiveFailed.
     */
    private void onAvatarReceived(Single<SocialNetworkInfo> observable) {
        actionSubscription.set(
                observable
                        .map(SocialNetworkInfo::getImageUrl)
                        .map(imageUrl ->
                                Utils.nullSafe(() -> Uri.parse(imageUrl)))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(uri -> withView(view ->
                                        view.onSetAvatar(uri)),
                                e -> withView(v ->
                                        v.onAvatarReceiveFailed(e))));
    }

    @Override
    public void onAuthenticationResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CONNECT_NETWORK) {
            if (resultCode == Activity.RESULT_OK) {
                // The connector screen returns the connected network's info under this extra; a
                // result other than RESULT_OK is ignored.
                SocialNetworkInfo networkInfo = data.getParcelableExtra("connected_social_network_data");
                // Stored rather than called directly so that, if no view is attached now, the next
                // attach delivers it.
                onAttach = () -> withView(v -> v.onSocialNetworkConnected(networkInfo));

                if (getView() != null) {
                    executeAttachAction();
                }
            }
        } else {
            facebookHelper.onAuthResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns Unit because the helper's callbacks are Kotlin functions; the same holds for the two
     * handlers below.
     */
    private Unit onFacebookError(Throwable throwable) {
        withView(view -> view.onConnectFailed(throwable));
        return Unit.INSTANCE;
    }

    /**
     * Second step of a Facebook connect: after login the profile is fetched, and its result
     * continues in onFacebookProfileReceived.
     */
    private Unit onFacebookLoginSucceed() {
        facebookHelper.setOnProfileReceived(this::onFacebookProfileReceived);
        facebookHelper.requestProfile();
        return Unit.INSTANCE;
    }

    /**
     * Final step: links the Facebook user id and metadata to the profile; if linking fails the
     * Facebook session is logged out so it does not stay logged in without a link, and the view
     * gets onConnectFailed.
     */
    private Unit onFacebookProfileReceived(SocialNetworkInfo socialNetworkInfo) {
        facebookHelper.setOnProfileReceived(null);
        String metadata = socialMetadataHelper.createMetadata(socialNetworkInfo);
        actionSubscription.set(userProfileProvider.connectFacebook(socialNetworkInfo.getUserId(), metadata)
                .doOnError(throwable -> facebookHelper.logout())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() ->
                                withView(view ->
                                        view.onConnectSuccessful(socialNetworkInfo)),
                        e -> withView(v -> v.onConnectFailed(e))));
        return Unit.INSTANCE;
    }
}
