/*
 * Finds which social networks an attendee has connected, among those the hub settings enable, and
 * sends that set to the attached view. updateSocialInfo stores the attendee, which showProfile
 * later uses to open one network's profile, so showProfile does nothing before the first update.
 */
package com.brivivel.android.app.mvp.attendees

import com.brivivel.android.app.model.SocialNetwork
import com.brivivel.android.app.model.attendee.Attendee
import com.brivivel.android.app.mvp.BasePresenterKt
import com.brivivel.android.app.providers.datasets.AppSettingsProvider
import com.brivivel.android.app.utils.social.SocialMetadataHelper
import kotlinx.coroutines.launch

class AttendeeSocialPanelPresenterImpl(
        private val socialMetadataHelper: SocialMetadataHelper,
        private val appSettingsProvider: AppSettingsProvider
) : BasePresenterKt<AttendeeSocialPanelPresenter.View>(), AttendeeSocialPanelPresenter {

    private var attendee: Attendee? = null

    override fun updateSocialInfo(attendee: Attendee) {
        this.attendee = attendee
        launch {
            // A null profile yields an empty set, so the view is still told there are no networks.
            val connectedNetworks = attendee.profile()?.run {
                SocialNetwork.values().asSequence()
                        .filter { SocialNetwork.isEnabled(it, appSettingsProvider.getHubSettings()) }
                        .filter { isConnectedTo(it) }
                        .toSet()
            } ?: emptySet()

            view?.onSocialInfoReceived(connectedNetworks)
        }
    }

    override fun showProfile(network: SocialNetwork) {
        attendee?.let {
            // If no URL is found, nothing opens.
            socialMetadataHelper.getSocialProfileUrl(it.profile(), network)?.let {
                view?.onOpenSocialProfile(it)
            }
        }
    }
}
