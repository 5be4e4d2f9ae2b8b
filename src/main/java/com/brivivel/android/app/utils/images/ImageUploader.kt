/*
 * Uploads an image to the photo upload endpoint and parses the JSON reply into an
 * ImageUploadResult. A Uri is first turned into a Bitmap by BitmapLoader, and the upload result is
 * then mapped through BitmapReleaser for that bitmap. A Bitmap is compressed and sent as an
 * image/jpeg multipart part with the session's HTTP headers, which the access manager supplies
 * through withSession. The HTTP call blocks inside the session callback, and both public upload
 * calls subscribe on the io scheduler.
 */
package com.brivivel.android.app.utils.images

import android.graphics.Bitmap
import android.net.Uri

import com.brivivel.android.app.providers.retroapi.management.AccessManager
import com.brivivel.android.app.providers.retroapi.management.session.DefaultSessionUpdater
import com.brivivel.android.app.rpc.RpcHeaders
import com.brivivel.android.app.utils.PhotoUtils
import com.fasterxml.jackson.databind.ObjectMapper

import lib.core.android.app.utils.imaging.BitmapReleaser

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.util.UUID

import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class ImageUploader(private val okHttpClient: OkHttpClient,
                    private val accessManager: AccessManager,
                    private val headers: RpcHeaders,
                    private val mapper: ObjectMapper) {

    companion object {
        const val URL_IMAGE_DOWNLOAD = "https://files.eventapp.example/download"
        const val URL_IMAGE_UPLOAD = "https://files.eventapp.example/m/photo/upload"
        const val URL_IMAGE_DOWNLOAD_OLD = "https://s3.amazonaws.com/sample-photos/"

        @JvmStatic
        fun isUploadedImageUrl(imageUrl: String?) =
                imageUrl?.let {
                    imageUrl.startsWith(URL_IMAGE_DOWNLOAD) ||
                    imageUrl.startsWith(URL_IMAGE_DOWNLOAD_OLD)
                } ?: false
    }

    fun upload(imageUri: Uri): Single<ImageUploadResult> {
        return Single.fromCallable(BitmapLoader(imageUri))
                .flatMap { upload(it).map(BitmapReleaser(it)) }
                .subscribeOn(Schedulers.io())
    }

    fun upload(image: Bitmap): Single<ImageUploadResult> {
        return accessManager
                .withSession(headers, DefaultSessionUpdater()) { session ->
                    upload(session.toHttpHeaders(), image).asSingle()
                }
                .subscribeOn(Schedulers.io())
    }

    private fun upload(sessionHeaders: Headers, image: Bitmap): ImageUploadResult =
            runCatching {
                val request = createRequest(image.toBytes(), sessionHeaders)
                okHttpClient.newCall(request).execute().use { response ->
                    response.takeIf { it.isSuccessful && it.body() != null }
                            ?.let { mapper.readValue(it.body()!!.byteStream(), ImageUploadResult::class.java) }
                            ?: throw IllegalStateException("Image uploading failed")
                }
            }.getOrThrow()

    private fun createRequest(bytes: ByteArray, sessionHeaders: Headers): Request {
        // A random UUID is used as the multipart boundary, which makes it unlikely to occur inside
        // the image bytes.
        val requestBody = MultipartBody.Builder(UUID.randomUUID().toString())
                .setType(MultipartBody.FORM)
                .addFormDataPart("image", "image.jpg",
                        RequestBody.create(MediaType.parse("image/jpeg"), bytes))
                .build()

        // headers() replaces the builder's whole header set with the session headers, so only
        // those headers plus what OkHttp adds are sent.
        return Request.Builder()
                .url(URL_IMAGE_UPLOAD)
                .post(requestBody)
                .headers(sessionHeaders)
                .build()
    }

    private fun Bitmap.toBytes(): ByteArray {
        ByteArrayOutputStream().use { os ->
            PhotoUtils.compressImage(this, os)
            // The bytes are copied out before use closes the stream on this return.
            return os.toByteArray()
        }
    }

    private fun ImageUploadResult.asSingle(): Single<ImageUploadResult> = Single.just(this)

}
