/*
 * Presenter for creating a post: it decides whether cross-posting to a social network can be
 * turned on and copies picked images into internal storage. The image copy runs in a coroutine,
 * and the view is told when precaching starts and stops and whether the resulting URI or a failure
 * came back.
 */
package com.brivivel.android.app.mvp.post

import android.graphics.Bitmap
import android.net.Uri

import com.brivivel.android.app.model.SocialNetwork
import com.brivivel.android.app.mvp.BasePresenterKt
import com.brivivel.android.app.providers.datasets.UserProfileProvider
import com.brivivel.android.app.utils.PhotoUtils
import com.brivivel.android.app.utils.helpers.InternalFileManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreatePostPresenterImpl(private val userProfileProvider: UserProfileProvider) : BasePresenterKt<CreatePostPresenter.View>(),
        CreatePostPresenter {

    /**
     * The setter notifies the view only on an actual change, so repeated assignments of the same
     * value fire no callback.
     */
    private var imagePrecaching = false
        private set(value) {
            if (value != field) {
                field = value
                view?.onImagePrecaching(value)
            }
        }

    /**
     * Replays the current precaching state to a newly attached view.
     */
    override fun onViewAttached() =
            view?.onImagePrecaching(imagePrecaching) ?: Unit

    override fun enableCrossPosting(socialNetwork: SocialNetwork) {
        view?.let { view ->
            userProfileProvider.profile()?.let {
                if (it.isConnectedTo(socialNetwork))
                    view.onCrossPostingEnabled(socialNetwork, true)
                else
                    requestAuthentication(view, socialNetwork)
            } ?: view.onCrossPostingEnabled(socialNetwork, false)

        }
    }

    // Copies an external image into internal storage; internal URIs are passed through unchanged.
    override fun precacheImage(imageUri: Uri) {
        launch {
            val fileManager = InternalFileManager.get()
            kotlin.runCatching {
                if (fileManager.isInternal(imageUri))
                    imageUri
                else {
                    // The flag is raised only when a copy is needed, so internal URIs never toggle
                    // the progress state.
                    imagePrecaching = true
                    // A null result from putAsync falls back to the original URI.
                    fileManager.putAsync(this, imageUri, loadBitmap(imageUri)).await() ?: imageUri
                }
            }.onSuccess {
                imagePrecaching = false
                view?.onInternalImageReceived(it)
            }.onFailure {
                imagePrecaching = false
                view?.onImagePrecachingFailed(it)
            }
        }
    }

    override fun removePrecachedImage(internalImageUri: Uri) {
        val fileManager = InternalFileManager.get()
        // Errors thrown while starting the removal are swallowed, and the removal is not awaited.
        kotlin.runCatching {
            fileManager.removeAsync(this, internalImageUri)
        }
    }

    private fun requestAuthentication(view: CreatePostPresenter.View,
                                      socialNetwork: SocialNetwork) {
        view.onCrossPostingEnabled(socialNetwork, false)
        view.onConnectNetwork(socialNetwork)
    }

    private suspend fun loadBitmap(uri: Uri): Bitmap =
            withContext(Dispatchers.IO) {
                // Decoding runs on the IO dispatcher rather than the launching coroutine's
                // context.
                PhotoUtils.fromUri(uri, 4096)
            }
}
