package com.brivivel.android.app.mvp.settings;

import android.content.Intent;
import android.net.Uri;

import com.brivivel.android.app.model.SocialNetwork;
import com.brivivel.android.app.model.profile.SocialNetworkInfo;
import com.brivivel.android.app.mvp.Presenter;

import java.util.EnumMap;

public interface ProfileSocialNetworksPresenter extends Presenter<ProfileSocialNetworksPresenter.View> {
    void connectToNetwork(SocialNetwork network);

    void disconnectFromNetwork(SocialNetwork network);

    void getUserAvatar(SocialNetwork network);

    /** The host's activity results: the connector screen's and Facebook login's. */
    void onAuthenticationResult(int requestCode, int resultCode, Intent data);

    interface View {
        /** Each enabled network with its title, split into disconnected and connected ones. */
        void onSocialDataUpdated(EnumMap<SocialNetwork, String> disconnected, EnumMap<SocialNetwork, String> connected);

        /** Opens the connector screen, whose result comes back with REQUEST_CODE_CONNECT_NETWORK. */
        void openSocialNetworkConnector(SocialNetwork network);

        void onSocialNetworkConnected(SocialNetworkInfo socialNetworkInfo);

        void onConnectSuccessful(SocialNetworkInfo socialNetworkInfo);

        void onConnectFailed(Throwable error);

        void onDisconnectSuccess(SocialNetwork network);

        void onDisconnectFailed(Throwable error);

        void onSetAvatar(Uri avatarUri);

        void onAvatarReceiveFailed(Throwable error);
    }
}
