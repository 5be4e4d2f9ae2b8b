/*
 * Drives an image crop screen: precacheImage decodes a picture off the main thread, stores it
 * through InternalFileManager and hands the stored Uri and bitmap to the view. cropImage asks the
 * view to crop, and the view reports the result back through onImageCropped, which compresses and
 * saves it. A processing flag is kept so that a view attached later can restore its progress
 * state.
 */
package com.brivivel.android.app.mvp.camera

import android.graphics.Bitmap
import android.net.Uri

import com.brivivel.android.app.mvp.BasePresenterKt
import com.brivivel.android.app.utils.PhotoUtils
import com.brivivel.android.app.utils.helpers.InternalFileManager

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageCropPresenterImpl : BasePresenterKt<ImageCropPresenter.View>(), ImageCropPresenter {

    /**
     * True while precacheImage is running, so onViewAttached can show progress to a view that
     * attaches mid-load.
     */
    private var imagePrecaching = false

    private fun onImagePrecaching(inProgress: Boolean) {
        imagePrecaching = inProgress
        view?.onImageProcessing(imagePrecaching)
    }

    /**
     * Decoding runs on the IO dispatcher so callers inside launch blocks are not held up.
     */
    private suspend fun loadBitmap(uri: Uri): Bitmap = withContext(Dispatchers.IO) {
        PhotoUtils.fromUri(uri, 4096)
    }

    override fun onViewAttached() {
        view?.onImageProcessing(imagePrecaching)
    }

    /**
     * With no view attached nothing happens and Unit is returned; progress switched on here is
     * switched off only in onImageCropped's success or failure branch.
     */
    override fun cropImage() = view?.let {
        it.onImageProcessing(true)
        it.onImageCrop(4096)
    } ?: Unit

    override fun onImageCropped(internalImageUri: Uri, bitmap: Bitmap) {
        launch {
            val fileManager = InternalFileManager.get()
            // Exceptions from compression, saving or await all reach onFailure, so progress is
            // cleared on both paths.
            runCatching {
                ByteArrayOutputStream().use {
                    PhotoUtils.compressImage(bitmap, it)
                    fileManager.putAsync(this, internalImageUri,
                            ByteArrayInputStream(it.toByteArray())).await()
                }
            }
                    .onSuccess {
                        view?.onImageProcessing(false)
                        view?.onImageSaved(it)
                    }
                    .onFailure {
                        view?.onImageProcessing(false)
                        view?.onImageSavingFailed()
                    }
        }
    }

    override fun precacheImage(imageUri: Uri) {
        launch {
            val fileManager = InternalFileManager.get()

            // onImagePrecaching(true) sits inside runCatching, so even a failure there reaches
            // onFailure and resets the flag.
            runCatching {
                onImagePrecaching(true)
                val result = loadBitmap(imageUri)
                val internalUri = fileManager.putAsync(this,
                        imageUri, result).await()
                internalUri to result
            }
                    .onSuccess {
                        onImagePrecaching(false)
                        view?.onInternalImageReceived(it.first, it.second)
                    }
                    .onFailure {
                        onImagePrecaching(false)
                        view?.onImagePrecachingFailed(it)
                    }
        }
    }

    override fun removePrecachedImage(internalImageUri: Uri) {
        val fileManager = InternalFileManager.get()
        // Removal is started but not awaited, and any exception thrown while starting it is
        // discarded.
        runCatching { fileManager.removeAsync(this, internalImageUri) }
    }
}
