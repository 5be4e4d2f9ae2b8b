/*
 * The contract between the post editor and its presenter: it copies a picked image to an internal
 * URI or reports the failure, removes such copies, and turns cross-posting to a network on or off
 * or asks the view to connect it.
 */
package com.brivivel.android.app.mvp.post

import android.net.Uri
import com.brivivel.android.app.model.SocialNetwork
import com.brivivel.android.app.mvp.Presenter

interface CreatePostPresenter : Presenter<CreatePostPresenter.View> {
    fun enableCrossPosting(socialNetwork: SocialNetwork)

    fun precacheImage(imageUri: Uri)

    fun removePrecachedImage(internalImageUri: Uri)

    interface View {
        fun onImagePrecaching(inProgress: Boolean)

        fun onInternalImageReceived(internalImageUri: Uri)

        fun onImagePrecachingFailed(error: Throwable)

        fun onCrossPostingEnabled(socialNetwork: SocialNetwork, enabled: Boolean)

        /** The network must be connected before posts can be crossposted to it. */
        fun onConnectNetwork(socialNetwork: SocialNetwork)
    }
}
