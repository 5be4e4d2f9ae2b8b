/*
 * Drives the settings screen's social-network linking: authorize asks the provider for an auth URL
 * for the view to open, and connect then handles the returned callback URI. Each step runs in a
 * coroutine and reports its result to the view, which may be null.
 */
package com.brivivel.android.app.mvp.settings

import android.net.Uri

import com.brivivel.android.app.model.SocialNetwork
import com.brivivel.android.app.model.profile.SocialNetworkInfo
import com.brivivel.android.app.mvp.BasePresenterKt
import com.brivivel.android.app.providers.datasets.UserProfileProvider
import com.brivivel.android.app.utils.await

import kotlinx.coroutines.launch

/**
 * Implements [SocialNetworkConnectorPresenter] using [UserProfileProvider].
 */
class SocialNetworkConnectorPresenterImpl(
        val userProfileProvider: UserProfileProvider
) : BasePresenterKt<SocialNetworkConnectorPresenter.View>(),
        SocialNetworkConnectorPresenter {

    /**
     * A callback without a "code" parameter is reported as permissions not granted, not as a
     * connection error.
     */
    private fun connectLinkedIn(callbackUri: Uri) {
        launch {
            val code = callbackUri.getQueryParameter("code")
            if (code != null) {
                safeConnect { connectLinkedIn(code).await() }
            } else {
                view?.onSocialPermissionsNotGranted()
            }
        }
    }

    private fun connectTwitter(callbackUri: Uri) {
        launch {
            val token = callbackUri.getQueryParameter("oauth_token")
            val verifier = callbackUri.getQueryParameter("oauth_verifier")
            // Both parameters must be present; if either is missing, the view hears permissions
            // not granted.
            if (token != null && verifier != null) {
                safeConnect { connectTwitter(token, verifier).await() }
            } else {
                view?.onSocialPermissionsNotGranted()
            }
        }
    }

    private inline fun connect(
            callbackUri: Uri,
            connectAction: (Uri) -> Unit
    ) : Boolean {
        // A URI with any other host is ignored and returns false, even for a supported network.
        val uri = callbackUri.takeIf { it.host == "callback.example" }
        if (uri != null) {
            connectAction(uri)
        }
        return uri != null
    }

    /**
     * runCatching turns any exception from the provider call into the view's connection-error
     * callback.
     */
    private inline fun safeConnect(connectAction: UserProfileProvider.() -> SocialNetworkInfo) {
        userProfileProvider.runCatching { connectAction() }
                .onSuccess { view?.onSocialNetworkConnected(it) }
                .onFailure { view?.onSocialNetworkConnectionError() }
    }

    override fun authorize(network: SocialNetwork) {
        launch {
            // Any failure of the fetch is reported as auth info not found.
            userProfileProvider.runCatching { fetchSocialNetworkAuthInfo(network).await() }
                    .onSuccess { view?.onAuthorize(it.url) }
                    .onFailure { view?.onSocialAuthInfoNotFound() }
        }
    }

    /**
     * True only means the callback was accepted; the connection finishes later in a coroutine.
     * Other networks return false.
     */
    override fun connect(network: SocialNetwork, authCallbackUri: Uri): Boolean =
        when (network) {
            SocialNetwork.twitter -> connect(authCallbackUri) { callbackUri -> connectTwitter(callbackUri) }
            SocialNetwork.linkedin -> connect(authCallbackUri) { callbackUri -> connectLinkedIn(callbackUri) }
            else -> false
        }
}
