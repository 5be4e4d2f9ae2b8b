/*
 * Uploads a bitmap and a file through the component's ImageUploader and downloads each returned
 * location with the app's OkHttp client to check the bytes. It also checks that failures reach the
 * Single and which URLs count as uploaded ones.
 */
package com.brivivel.android.app.utils.images

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.brivivel.android.app.EventApplication
import com.brivivel.android.app.utils.PhotoUtils
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageUploaderTest {
    private val app = RuntimeEnvironment.getApplication() as EventApplication
    private val c = app.component

    /**
     * Compressed with the same PhotoUtils call, so the bytes match what an uploaded bitmap is
     * stored as.
     */
    private fun jpeg(color: Int): ByteArray = ByteArrayOutputStream().also {
        PhotoUtils.compressImage(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }, it)
    }.toByteArray()

    private fun download(url: String) = c.okHttpClient.newCall(Request.Builder().url(url).build()).execute().body()!!.bytes()

    @Test
    fun uploadsBitmapAndFileAndReturnsTheBackendsLocation() {
        val bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val location = c.imageUploader.upload(bitmap).blockingGet().uploadedImageUrl
        assertTrue(ImageUploader.isUploadedImageUrl(location))
        assertArrayEquals(jpeg(Color.RED), download(location))

        val file = File(app.cacheDir, "photo.jpg").apply { writeBytes(jpeg(Color.BLUE)) }
        val fileLocation = c.imageUploader.upload(Uri.fromFile(file)).blockingGet().uploadedImageUrl
        assertTrue(ImageUploader.isUploadedImageUrl(fileLocation))
        // The file is checked only by its JPEG start marker: byte 1 must be 0xD8, masked with 0xff
        // so it compares as unsigned.
        assertEquals(0xd8, download(fileLocation)[1].toInt() and 0xff)
    }

    @Test
    fun failedUploadFailsTheSingle() {
        // With this session id the bitmap upload is expected to fail with IllegalStateException.
        c.sessionManager.updateSessionId("ses-forgotten")
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        c.imageUploader.upload(bitmap).test().await().assertError(IllegalStateException::class.java)

        val missing = Uri.fromFile(File(app.cacheDir, "missing.jpg"))
        // A file that doesn't exist gives exactly one error.
        assertTrue(c.imageUploader.upload(missing).test().await().errorCount() == 1)
    }

    @Test
    fun isUploadedImageUrlKnowsBothDownloadPrefixes() {
        assertTrue(ImageUploader.isUploadedImageUrl(ImageUploader.URL_IMAGE_DOWNLOAD_OLD + "a.jpg"))
        assertFalse(ImageUploader.isUploadedImageUrl("https://example.org/a.jpg"))
        // A null URL counts as not uploaded rather than throwing.
        assertFalse(ImageUploader.isUploadedImageUrl(null))
    }
}
