package com.brivivel.android.app.utils.images

import android.graphics.Bitmap
import android.net.Uri
import com.brivivel.android.app.EventApplication
import com.sun.net.httpserver.HttpServer
import lib.core.android.app.utils.imaging.ExifTransformation
import lib.core.android.app.utils.imaging.NoOpTransformation
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.net.InetSocketAddress
import java.util.Base64
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ImageLoadingTest {
    private val app = RuntimeEnvironment.getApplication() as EventApplication

    /** A 1x1 PNG. */
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=")

    /** A local server: .png paths answer with the PNG, others with 20 KB; all say no-store. */
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/") { exchange ->
            val body = if (exchange.requestURI.path.endsWith(".png")) png else ByteArray(20_000)
            exchange.responseHeaders.add("Cache-Control", "no-store")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    private fun url(path: String) = "http://localhost:${server.address.port}/$path"

    @After
    fun stop() = server.stop(0)

    @Test
    fun picassoFromTheStartReportsDownloadProgressPerImage() {
        val image = Uri.parse(url("a.png"))
        val seen = Collections.synchronizedList(mutableListOf<Int>())
        val done = CountDownLatch(1)
        val other = Collections.synchronizedList(mutableListOf<Int>())
        PicassoProvider.getProgress(Uri.parse(url("b.png"))).subscribe { other += it }
        PicassoProvider.getProgress(image).subscribe { seen += it; if (it == 100) done.countDown() }

        PicassoProvider.get().load(image).fetch()
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals(seen.sorted(), seen)
        assertEquals(emptyList<Int>(), other)
        assertSame(PicassoProvider.get(), PicassoProvider.get())
    }

    @Test
    fun interceptorCachesForAYearAndCountsProgressTo100() {
        val progress = mutableListOf<Pair<Uri, Int>>()
        val client = OkHttpClient.Builder()
                .addInterceptor(ImageDownloadInterceptor { uri, p -> progress += uri to p })
                .build()
        client.newCall(Request.Builder().url(url("c.dat")).build()).execute().use {
            assertEquals("max-age=31536000", it.header("Cache-Control"))
            assertEquals(20_000, it.body()!!.bytes().size)
        }
        assertTrue(progress.all { it.first == Uri.parse(url("c.dat")) })
        assertEquals(100, progress.last().second)
        assertTrue(progress.map { it.second }.zipWithNext().all { (a, b) -> a <= b })
    }

    @Test
    fun exifTransformationOnlyForContentUrisAndItTurnsImagesUpright() {
        assertTrue(PicassoProvider.getExifTransformation(Uri.parse(url("d.png"))) is NoOpTransformation)
        assertTrue(PicassoProvider.getExifTransformation(Uri.parse("file:///sdcard/e.jpg")) is NoOpTransformation)
        val photo = Uri.parse("content://media/external/images/1")
        val exif = PicassoProvider.getExifTransformation(photo)
        assertTrue(exif is ExifTransformation)

        // A JPEG whose EXIF says "rotate 90": a 4x2 image comes out 2x4.
        shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream(jpegWithOrientation(6)))
        val turned = exif.transform(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888))
        assertEquals(2 to 4, turned.width to turned.height)
        // Unreadable EXIF leaves the image as it is.
        val plain = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888)
        shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        assertSame(plain, exif.transform(plain))
    }

    @Test
    fun providerFailsUntilInitialized() {
        val field = PicassoProvider::class.java.getDeclaredField("instance").apply { isAccessible = true }
        val started = field.get(null)
        field.set(null, null)
        try {
            val uri = Uri.parse(url("f.png"))
            listOf({ PicassoProvider.get() }, { PicassoProvider.getExifTransformation(uri) }, { PicassoProvider.getProgress(uri) })
                    .forEach { call -> try { call(); fail() } catch (e: IllegalStateException) { } }
        } finally {
            field.set(null, started)
        }
    }

    /** Start of image, an EXIF segment holding only the orientation tag, end of image. */
    private fun jpegWithOrientation(orientation: Int): ByteArray {
        val tiff = byteArrayOf(0x4D, 0x4D, 0, 0x2A, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1,
                0, orientation.toByte(), 0, 0, 0, 0, 0, 0)
        val exif = "Exif".toByteArray() + byteArrayOf(0, 0) + tiff
        val length = exif.size + 2
        return byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE1.toByte(), (length shr 8).toByte(), length.toByte()) +
                exif + byteArrayOf(0xFF.toByte(), 0xD9.toByte())
    }
}
