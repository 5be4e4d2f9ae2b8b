/*
 * Holds one process-wide Picasso instance whose OkHttp client caches web images on disk and
 * reports download progress. initialize must run first; until then get, getExifTransformation and
 * getProgress throw IllegalStateException. Progress flows from ImageDownloadInterceptor through a
 * callback into a shared subject, and getProgress filters that stream by image URI.
 */
package com.brivivel.android.app.utils.images

import android.content.Context
import android.net.Uri

import com.brivivel.android.app.utils.Utils
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

import okhttp3.Cache
import okhttp3.Protocol

import rx.Observable
import rx.subjects.PublishSubject

import java.io.File

class PicassoProvider private constructor(context: Context) {
    private val exifTransformFactory = ExifTransformFactory(context)
    /**
     * PublishSubject does not replay, so subscribers see only progress emitted after they
     * subscribe. Serialized, as downloads on several threads report progress.
     */
    private val imageDownloadProgressSubject = PublishSubject.create<Pair<Uri, Int>>().toSerialized()
    private val picasso = createPicasso(context)

    private fun createPicasso(context: Context): Picasso {
        val webCacheDirectory = File(context.cacheDir, WEB_CACHE_DIRECTORY)
        if (!webCacheDirectory.exists()) webCacheDirectory.mkdirs()

        val webCache = Cache(webCacheDirectory, WEB_CACHE_SIZE)
        // Emits only while someone is subscribed; otherwise the update is dropped and no Pair is
        // created.
        val onProgressChanged: (Uri, Int) -> Unit = { imageUri: Uri, progress: Int ->
            imageDownloadProgressSubject
                    .takeIf { it.hasObservers() }
                    ?.onNext(Pair(imageUri, progress))
        }
        val interceptor = ImageDownloadInterceptor(onProgressChanged)
        val client = Utils.buildOkHttpClient()
                .newBuilder()
                .protocols(listOf(Protocol.HTTP_1_1))
                .cache(webCache)
                .apply {
                    // At index 0 this is the outermost application interceptor, so it receives the
                    // response after any interceptors from buildOkHttpClient have run.
                    interceptors().add(0, interceptor)
                }
                .build()

        return Picasso.Builder(context)
                .downloader(OkHttp3Downloader(client))
                .build()
    }

    companion object {
        private const val WEB_CACHE_DIRECTORY = "picasso-cache"
        /**
         * 50 * 1024 * 1024 = 52,428,800 bytes.
         */
        private const val WEB_CACHE_SIZE = 50L * 1024 * 1024 // 50 Mb

        /**
         * Volatile so that the unsynchronized first null check in initialize sees a fully
         * constructed instance.
         */
        @Volatile private var instance: PicassoProvider? = null

        @JvmStatic fun initialize(context: Context) {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        // Keeps the application context, so the singleton holds no Activity; later
                        // initialize calls with other contexts change nothing.
                        instance = PicassoProvider(context.applicationContext)
                    }
                }
            }
        }

        @JvmStatic fun get(): Picasso = instance?.picasso
                ?: throw IllegalStateException("Picasso is not initialized. Call initialize() first.")

        @JvmStatic fun getExifTransformation(imageUri: Uri): Transformation =
                instance?.exifTransformFactory?.transformFor(imageUri)
                        ?: throw IllegalStateException("Picasso is not initialized. Call initialize() first.")

        /**
         * Each subscriber sees only updates emitted after it subscribes and only for an equal Uri.
         * It keeps just the newest percentage when it falls behind, and gets 0 in place of an
         * error.
         */
        @JvmStatic fun getProgress(imageUri: Uri): Observable<Int> =
                instance?.imageDownloadProgressSubject
                        ?.filter { it.first == imageUri }
                        ?.onBackpressureLatest()
                        ?.map { it.second }
                        ?.onErrorReturn { 0 }
                        ?: throw IllegalStateException("Picasso is not initialized. Call initialize() first.")
    }

}
