package com.brivivel.android.app.providers.datasets

import com.brivivel.android.app.data.reductor.NewsFeedState
import com.brivivel.android.app.data.reductor.NewsState
import com.brivivel.android.app.data.reductor.newsActions
import com.brivivel.android.app.model.rss.RssArticle
import com.yheriatovych.reductor.Cursor
import com.yheriatovych.reductor.Dispatcher
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * The RSS news feeds by URL, over the news slice.
 */
class NewsProvider(
        private val newsStateCursor: Cursor<NewsState>,
        private val dispatcher: Dispatcher
) {
    /** The feed's state now and at each change, until the channel is cancelled. */
    fun updatesChannel(feedUrl: String): ReceiveChannel<NewsFeedState> =
            newsStateCursor.partChannel { it.feeds[feedUrl] ?: NewsFeedState() }

    /** Downloads the feed again. */
    fun reload(feedUrl: String) = dispatcher.dispatch(newsActions.reload(feedUrl))

    /** The articles held for the feed, none before its first load. */
    fun getFeed(feedUrl: String): List<RssArticle> = newsStateCursor.state.feeds[feedUrl]?.articles?.articles ?: emptyList()
}
