/*
 * Runs the app's image loading against a local HTTP server and checks four things. PicassoProvider
 * reports download progress for each URL on its own. ImageDownloadInterceptor rewrites the cache
 * header and counts the bytes read. The EXIF transformation is chosen by URI scheme, and the
 * provider refuses to work before it holds an instance. The server starts as the test instance is
 * built and stops after each test; it binds port 0, so uri reads the port the system picked.
 */
package com.brivivel.android.app.utils.images

import android.graphics.Bitmap
import android.net.Uri
import com.sun.net.httpserver.HttpServer
import lib.core.android.app.utils.imaging.ExifTransformation
import lib.core.android.app.utils.imaging.NoOpTransformation
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.net.InetSocketAddress
import java.util.Base64
import java.util.Collections.synchronizedList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ImageLoadingTest {
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=")

    /** A local server: .png paths answer with the PNG, others with 20 KB; all say no-store. */
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/") {
            val body = if (it.requestURI.path.endsWith(".png")) png else ByteArray(20_000)
            it.responseHeaders.add("Cache-Control", "no-store")
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        start()
    }

    private fun uri(path: String) = Uri.parse("http://localhost:${server.address.port}/$path")

    @After
    fun stop() = server.stop(0)

    @Test
    fun picassoFromTheStartReportsDownloadProgressPerImage() {
        // Synchronized lists, as progress callbacks may come from download threads while the test
        // thread reads.
        val seen = synchronizedList(mutableListOf<Int>())
        val other = synchronizedList(mutableListOf<Int>())
        val done = CountDownLatch(1)
        // b.png is never loaded, so nothing may reach this subscriber: progress is kept per URL.
        PicassoProvider.getProgress(uri("b.png")).subscribe { other += it }
        // the files host is served by the backend setting; progress keeps the URL that was asked for
        val image = Uri.parse("https://files.eventapp.example/files/hall-b.jpg")
        // Counting down at 100 lets the test thread wait for the end of the download.
        PicassoProvider.getProgress(image).subscribe { seen += it; if (it == 100) done.countDown() }
        // fetch downloads into Picasso's cache without a target view.
        PicassoProvider.get().load(image).fetch()
        assertTrue(done.await(10, TimeUnit.SECONDS))
        // seen must already be in ascending order, and other must be empty.
        assertEquals(seen.sorted() to emptyList<Int>(), seen to other)
    }

    @Test
    fun interceptorCachesForAYearAndCountsProgressTo100() {
        val progress = mutableListOf<Pair<Uri, Int>>()
        // The interceptor's callback takes the URI and the percentage read so far.
        val client = OkHttpClient.Builder().addInterceptor(ImageDownloadInterceptor { u, p -> progress += u to p }).build()
        client.newCall(Request.Builder().url(uri("c.dat").toString()).build()).execute().use {
            // The server sent no-store; the interceptor replaces it with max-age of one year, 365
            // × 24 × 3600 = 31,536,000 seconds.
            assertEquals("max-age=31536000", it.header("Cache-Control"))
            // Counting progress leaves the 20,000-byte body intact.
            assertEquals(20_000, it.body()!!.bytes().size)
        }
        assertEquals(setOf(uri("c.dat")), progress.map { it.first }.toSet())
        // The percentages never go down, and the last one is 100.
        assertEquals(progress.map { it.second }.sorted(), progress.map { it.second })
        assertEquals(100, progress.last().second)
    }

    @Test
    fun exifTransformationOnlyForContentUrisAndItTurnsImagesUpright() {
        // An http URI gets the no-op transformation; only the content URI below gets the EXIF one.
        assertTrue(PicassoProvider.getExifTransformation(uri("d.png")) is NoOpTransformation)
        val photo = Uri.parse("content://media/external/images/1")
        val exif = PicassoProvider.getExifTransformation(photo)
        assertTrue(exif is ExifTransformation)

        // A JPEG whose EXIF says "rotate 90" (SOI, APP1 with the orientation tag only, EOI): 4x2 comes out 2x4.
        val tiff = byteArrayOf(0x4D, 0x4D, 0, 0x2A, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0)
        val app1 = "Exif".toByteArray() + byteArrayOf(0, 0) + tiff
        val jpeg = byteArrayOf(-1, -40, -1, -31, 0, (app1.size + 2).toByte()) + app1 + byteArrayOf(-1, -39)
        val resolver = shadowOf(RuntimeEnvironment.getApplication().contentResolver)
        // The transformation reads EXIF through the content resolver, so the bytes are registered
        // under the photo's URI.
        resolver.registerInputStream(photo, ByteArrayInputStream(jpeg))
        assertEquals(2 to 4, exif.transform(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888)).run { width to height })
        // Unreadable EXIF leaves the image as it is.
        val plain = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888)
        resolver.registerInputStream(photo, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        // When the EXIF can't be read, the very same bitmap object comes back.
        assertSame(plain, exif.transform(plain))
    }

    @Test
    fun providerFailsUntilInitialized() {
        // Reaches the provider's private static instance field by reflection; clearing it puts the
        // provider back in its state before initialization.
        val instance = PicassoProvider::class.java.getDeclaredField("instance").apply { isAccessible = true }
        val started = instance.get(null)
        instance.set(null, null)
        try {
            // Each of the three calls must throw IllegalStateException; fail throws
            // AssertionError, which the catch doesn't take, so a call that returns fails the test.
            listOf({ PicassoProvider.get() }, { PicassoProvider.getExifTransformation(uri("f")) }, { PicassoProvider.getProgress(uri("f")) })
                    .forEach { try { it(); fail() } catch (e: IllegalStateException) { } }
        } finally {
            // Restored in finally so that later tests in the same process find the provider
            // initialized.
            instance.set(null, started)
        }
    }
}
