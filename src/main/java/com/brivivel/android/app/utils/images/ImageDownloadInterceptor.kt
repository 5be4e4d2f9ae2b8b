/*
 * Rewrites each OkHttp response to carry a one-year Cache-Control max-age and a body that reports
 * read progress. The new body forwards to the original byte stream. As the consumer reads it, the
 * body calls the listener with the request URL as a Uri and a percentage, so progress appears only
 * while the body is being read.
 */
package com.brivivel.android.app.utils.images

import android.net.Uri

import androidx.core.net.toUri

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import okio.source

internal class ImageDownloadInterceptor(
        private val downloadProgressListener: (imageUri: Uri, progress: Int) -> Unit
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.proceed(chain.request())

        // The max-age is 60 * 60 * 24 * 365 = 31,536,000 seconds, and it replaces any
        // Cache-Control value the server sent.
        return original.newBuilder()
                .header("Cache-Control", "max-age=${60 * 60 * 24 * 365}")
                .body(getImageBody(original))
                .build()
    }

    private fun getImageBody(response: Response): ResponseBody? {
        return response.body()?.let { body ->
            val uri = response.request().url().url().toString().toUri()
            ResponseBody.create(
                    body.contentType(),
                    body.contentLength(),
                    toProgressAwareBuffer(body, uri)
            )
        }
    }

    private fun toProgressAwareBuffer(body: ResponseBody, uri: Uri): BufferedSource {
        return object: ForwardingSource(body.byteStream().source()) {
            var totalRead = 0.0
            val totalLength = body.contentLength().toDouble()

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // At end of stream (-1) the total jumps to the full length, so the last report is
                // 100 even if earlier counts fell short.
                totalRead = if (bytesRead == -1L) totalLength
                            else totalRead + bytesRead
                // Example: 250 of 1000 bytes read reports 25. An unknown length (-1) reports none.
                if (totalLength > 0) downloadProgressListener.invoke(uri, (totalRead * 100 / totalLength).toInt())
                return bytesRead
            }
        }.buffer()
    }

}
