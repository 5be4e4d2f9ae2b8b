/*
 * The contract between an attendee's social panel and its presenter: it takes an attendee or a
 * network, and answers with the connected networks or a profile URL to open.
 */
package com.brivivel.android.app.mvp.attendees

import com.brivivel.android.app.model.SocialNetwork
import com.brivivel.android.app.model.attendee.Attendee
import com.brivivel.android.app.mvp.Presenter

interface AttendeeSocialPanelPresenter : Presenter<AttendeeSocialPanelPresenter.View> {
    fun updateSocialInfo(attendee: Attendee)

    fun showProfile(network: SocialNetwork)

    interface View {
        fun onSocialInfoReceived(connectedNetworks: Set<SocialNetwork>)

        fun onOpenSocialProfile(profileUrl: String)
    }
}
