/*
 * Exercises ReactivePersistentDataset persistence through SharedPreferences. The sponsor ads
 * dataset merges its cached JSON with fetched ads, and corrupted JSON is dropped. A failing commit
 * must not block saveData, and only the newest request for an action may save. All tests share the
 * component's dataset preferences, so each one writes or clears the keys it reads, and
 * asynchronous emissions are awaited through the shared await helper or by polling with main
 * looper idles.
 */
package com.brivivel.android.app.providers.datasets

import android.content.SharedPreferences
import android.os.Handler
import com.brivivel.android.app.EventApplication
import com.brivivel.android.app.model.ads.Advertisement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.Observable
import rx.subjects.PublishSubject
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.Collections.synchronizedList
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class DatasetsTest {
    private val component = (RuntimeEnvironment.getApplication() as EventApplication).component
    private val prefs = component.datasetPreferences
    private val ads = component.sponsorAdsDataset

    @Suppress("UNCHECKED_CAST")
    private fun Any?.ads() = (this as List<Advertisement>).map { it.id() + "@" + it.rev() }

    @Test
    fun sponsorAdsLoadFromTheHighestCachedRevisionNewFirstOnePerId() {
        // Seeds a cache holding ad4 at rev 0000 and ad2 at rev 0002. After the load, ad4 is at
        // 0003, ad3 is added at 0004, ad2 stays at 0002, and no id repeats.
        prefs.edit().putString("sponsor_ads", """[{"id":"ad4","rev":"0000"},{"id":"ad2","rev":"0002"}]""").commit()
        val loaded = ads.update().toBlocking().first().ads()
        assertEquals(listOf("ad4@0003", "ad3@0004", "ad2@0002"), loaded)
        // saved: the stored JSON parses back, and the parsed copy is reused while the JSON stays
        assertEquals(loaded, ads.updates.await().ads())
        assertSame(ads.blocking, ads.blocking)
        // with nothing cached every ad is loaded, page after page, and emitted once: its own save
        // is no further update, while a later change is one
        prefs.edit().clear().commit()
        val emitted = synchronizedList(mutableListOf<List<String>>())
        val subscription = ads.updates.subscribe { emitted += it.ads() }
        var changes = 0
        val deadline = System.currentTimeMillis() + 15_000
        while (emitted.size < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(component.application.mainLooper).idle()
            // After the first emission, each pass commits a distinct value, an empty JSON array
            // followed by a growing run of spaces, so every write is a real change that should
            // surface as an empty list.
            if (emitted.isNotEmpty()) prefs.edit().putString("sponsor_ads", "[]" + " ".repeat(++changes)).commit()
            Thread.sleep(20)
        }
        subscription.unsubscribe()
        // The first emission is the full load of four ads and the second is the empty list from
        // the test's own edit, which shows the dataset's own save emitted nothing.
        assertEquals(listOf(listOf("ad1@0001", "ad2@0002", "ad4@0003", "ad3@0004"), emptyList()), emitted.take(2))
    }

    @Test
    fun aCorruptedValueIsRemoved() {
        prefs.edit().putString("sponsor_ads", "[{bad").commit()
        // Reading the unparsable value yields null and deletes the key.
        assertNull(ads.blocking)
        assertFalse(prefs.contains("sponsor_ads"))
    }

    @Test
    fun aFailedCommitEndsTheSave() {
        // Dynamic proxies: the editor returns false from commit and returns itself from every
        // other call, so chaining still works. The preferences proxy hands out that editor and
        // forwards everything else to the real prefs, with null arguments turned into an empty
        // array.
        val editor: SharedPreferences.Editor = proxy { self, m, _ -> if (m.name == "commit") false else self }
        val failing: SharedPreferences = proxy { _, m, a -> if (m.name == "edit") editor else m.invoke(prefs, *a.orEmpty()) }
        val dataset = object : ReactivePersistentDataset<String, String>("lost", failing,
                component.objectMapper.constructType(String::class.java), component.objectMapper, Handler(component.application.mainLooper)) {
            override fun fetchData(cachedData: String?, action: String?): Observable<String> = Observable.empty()
        }
        // saveData runs on a daemon thread so a hang cannot keep the JVM alive; the join waits at
        // most 5 s, after which the thread must have finished.
        val save = thread(isDaemon = true) { dataset.saveData("never") }
        save.join(5_000)
        assertFalse(save.isAlive)
    }

    /**
     * Builds a JDK proxy that implements only T, so T must be an interface, as SharedPreferences
     * and its Editor are.
     */
    private inline fun <reified T> proxy(handler: InvocationHandler) =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java), handler) as T

    @Test
    fun onlyTheLatestRequestForAnActionSaves() {
        val fetches = listOf(PublishSubject.create<String>(), PublishSubject.create<String>())
        val dataset = object : ReactivePersistentDataset<String, String>("words", prefs,
                component.objectMapper.constructType(String::class.java), component.objectMapper, Handler(component.application.mainLooper)) {
            var calls = 0
            // Each fetch takes the next subject, so the first update gets fetches[0] and the
            // second gets fetches[1].
            override fun fetchData(cachedData: String?, action: String?): Observable<String> = fetches[calls++]
        }
        dataset.update("a")
        // Spaces the two requests for the same action a few milliseconds apart.
        Thread.sleep(5)
        dataset.update("a")
        // the outdated first request answers last and is dropped
        fetches[1].onNext("second")
        fetches[0].onNext("first")
        shadowOf(component.application.mainLooper).idle()
        // The value is stored as JSON, hence the quotes, and the first request's answer arriving
        // afterwards did not overwrite it.
        assertEquals("\"second\"", prefs.getString("words", null))
    }
}
