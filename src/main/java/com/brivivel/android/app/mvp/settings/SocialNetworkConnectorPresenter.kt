/*
 * The contract for linking a social network account: authorize yields the network's authorization
 * URL, and connect takes the URI the network calls back with and returns a Boolean. The outcome
 * reaches the view as the connected info or as one of three failures.
 */
package com.brivivel.android.app.mvp.settings

import android.net.Uri
import com.brivivel.android.app.model.SocialNetwork
import com.brivivel.android.app.model.profile.SocialNetworkInfo
import com.brivivel.android.app.mvp.Presenter

interface SocialNetworkConnectorPresenter : Presenter<SocialNetworkConnectorPresenter.View> {
    fun authorize(network: SocialNetwork)

    fun connect(network: SocialNetwork, authCallbackUri: Uri): Boolean

    interface View {
        /** The network's page where the user authorizes the app. */
        fun onAuthorize(url: String)

        fun onSocialAuthInfoNotFound()

        fun onSocialPermissionsNotGranted()

        fun onSocialNetworkConnected(socialNetworkInfo: SocialNetworkInfo)

        fun onSocialNetworkConnectionError()
    }
}
