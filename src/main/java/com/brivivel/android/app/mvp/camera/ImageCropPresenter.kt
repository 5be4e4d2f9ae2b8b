package com.brivivel.android.app.mvp.camera

import android.graphics.Bitmap
import android.net.Uri
import com.brivivel.android.app.mvp.Presenter

interface ImageCropPresenter : Presenter<ImageCropPresenter.View> {
    fun precacheImage(imageUri: Uri)

    fun removePrecachedImage(internalImageUri: Uri)

    fun cropImage()

    fun onImageCropped(internalImageUri: Uri, bitmap: Bitmap)

    interface View {
        fun onImageProcessing(inProgress: Boolean)

        /** The view crops its image, at most maxSize pixels a side, and hands it to onImageCropped. */
        fun onImageCrop(maxSize: Int)

        fun onInternalImageReceived(internalImageUri: Uri?, bitmap: Bitmap)

        fun onImagePrecachingFailed(error: Throwable)

        fun onImageSaved(imageUri: Uri)

        fun onImageSavingFailed()
    }
}
