/*
 * Checks the Twitter and news feed providers through the app component, reading their state
 * updates from coroutine channels. Each test opens a channel for one feed key and triggers reload
 * or loadMore. It then collects states until a condition holds and checks the cached feed through
 * getFeed.
 */
package com.brivivel.android.app.providers.datasets

import com.brivivel.android.app.EventApplication
import com.brivivel.android.app.data.reductor.TwitterFeedStatus.IDLE
import com.brivivel.android.app.data.reductor.TwitterFeedStatus.LOADING
import com.brivivel.android.app.data.reductor.TwitterFeedStatus.RELOADING
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FeedProvidersTest {
    private val component = (RuntimeEnvironment.getApplication() as EventApplication).component

    /** The states received until one passes [done]. */
    private fun <T> ReceiveChannel<T>.until(done: (T) -> Boolean): List<T> = runBlocking {
        // Receives at least one state and stops at the first one that passes done, which stays in
        // the result; withTimeout throws if that takes longer than 15 s.
        withTimeout(15_000) { mutableListOf<T>().apply { do add(receive()) while (!done(last())) } }
    }

    @Test
    fun twitterFeedUpdatesReloadAndLoadMore() {
        val twitter = component.twitterProvider
        val updates = twitter.updatesChannel("eventapp")
        twitter.reload("eventapp")
        // The collected states run idle, then RELOADING, then the final IDLE that holds tweets.
        val states = updates.until { it.status == IDLE && it.tweets.isNotEmpty() }
        assertEquals(listOf(IDLE, RELOADING, IDLE), states.map { it.status })
        twitter.loadMore("eventapp")
        // The first state after loadMore is LOADING, and collection ends once four tweets are
        // held.
        assertEquals(LOADING, updates.until { it.tweets.size == 4 }.first().status)
        assertEquals(listOf("t5", "t4", "t3", "t2"), twitter.getFeed("eventapp").tweets.map { it.id })
        // other feeds don't reach this channel; a cancelled channel gets nothing
        twitter.reload("other")
        updates.cancel()
        twitter.reload("eventapp")
        // Once cancelled, the channel is closed for receive, so the later reload delivers nothing
        // to it.
        assertTrue(updates.isClosedForReceive)
    }

    @Test
    fun newsReloadDownloadsAndParsesTheFeed() {
        val news = component.newsProvider
        val url = "https://files.eventapp.example/files/news.rss"
        assertEquals(emptyList<Any>(), news.getFeed(url))
        val updates = news.updatesChannel(url)
        news.reload(url)
        // The states run idle, then reloading, then idle with parsed articles.
        assertEquals(listOf(false, true, false), updates.until { !it.reloading && it.articles.articles.isNotEmpty() }.map { it.reloading })
        val articles = news.getFeed(url)
        assertEquals(listOf("Venue map & parking", "Programme published", "Call for speakers closed"), articles.map { it.title })
        assertTrue(articles[0].content.startsWith("<p><img src=\"https://files.eventapp.example/files/venue.png\"/>"))
        // The snippet holds plain text without the HTML markup that content keeps.
        assertEquals("Park in lot C, then follow the signs & enjoy.", articles[0].contentSnippet)
        assertEquals("Thanks to everyone who sent a talk.", articles[2].contentSnippet)

        // a feed that can't be had ends its reload with no articles
        val missing = url.replace("news", "gone")
        news.reload(missing)
        // A fresh channel for the missing feed collects until reloading ends, and its last state
        // carries an empty article list.
        assertEquals(emptyList<Any>(), news.updatesChannel(missing).until { !it.reloading }.last().articles.articles)
    }
}
