/*
 * Applies feed actions to the map of feed states, copying the map each time and returning a new
 * TwitterState rather than changing the old one.
 */
package com.brivivel.android.app.data.reductor

import com.brivivel.android.app.model.twitter.TwitterFeed
import com.yheriatovych.reductor.Reducer

abstract class TwitterReducer : Reducer<TwitterState> {
    fun reload(state: TwitterState, feedName: String): TwitterState {
        val feedsCopy = state.feeds.toMutableMap()
        // An unknown feed gets an empty entry here before being marked RELOADING.
        feedsCopy[feedName] = (feedsCopy[feedName] ?: TwitterFeedState()).copy(status = TwitterFeedStatus.RELOADING)
        return state.copy(feeds = feedsCopy)
    }

    fun reloaded(state: TwitterState, feedName: String, feed: TwitterFeed): TwitterState {
        val feedsCopy = state.feeds.toMutableMap()
        // The fetched items replace the old list outright, and the status falls back to the
        // default IDLE.
        feedsCopy[feedName] = TwitterFeedState(feed.items)
        return state.copy(feeds = feedsCopy)
    }

    fun loadMore(state: TwitterState, feedName: String): TwitterState {
        val feedsCopy = state.feeds.toMutableMap()
        feedsCopy[feedName]
            ?.takeIf {
                it.tweets.isNotEmpty()
            }
            ?.let {
                feedsCopy[feedName] = it.copy(status = TwitterFeedStatus.LOADING)
            }

        return state.copy(feeds = feedsCopy)
    }

    fun moreLoaded(state: TwitterState, feedName: String, feed: TwitterFeed): TwitterState {
        val feedsCopy = state.feeds.toMutableMap()
        // An empty page means the end was reached: 20 held tweets plus 10 fetched give 30 and
        // IDLE, while 0 fetched keeps 20 and sets COMPLETED.
        val status = if (feed.items.isEmpty()) TwitterFeedStatus.COMPLETED else TwitterFeedStatus.IDLE

        feedsCopy[feedName]
            ?.takeIf {
                // A page is appended only while the feed is still LOADING, so a reply that arrives
                // after a reload has reset the status is ignored.
                it.tweets.isNotEmpty() && it.status == TwitterFeedStatus.LOADING
            }
            ?.let { oldState ->
                feedsCopy[feedName] = TwitterFeedState(oldState.tweets +  feed.items, status)
            }

        return state.copy(feeds = feedsCopy)
    }

    companion object {
        @JvmStatic
        fun create(): TwitterReducer = TwitterReducerImpl()

        @JvmStatic
        fun initialState() = TwitterState()
    }
}
