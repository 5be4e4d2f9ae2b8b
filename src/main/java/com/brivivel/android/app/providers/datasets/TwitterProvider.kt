package com.brivivel.android.app.providers.datasets

import com.brivivel.android.app.data.reductor.TwitterFeedState
import com.brivivel.android.app.data.reductor.TwitterState
import com.brivivel.android.app.data.reductor.doTwitter
import com.brivivel.android.app.data.reductor.findFeed
import com.yheriatovych.reductor.Cursor
import com.yheriatovych.reductor.Dispatcher
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * The twitter feeds by name, over the twitter slice.
 */
class TwitterProvider(
        private val twitterStateCursor: Cursor<TwitterState>,
        private val dispatcher: Dispatcher
) {
    /** The feed's state now and at each change, until the channel is cancelled. */
    fun updatesChannel(feedName: String): ReceiveChannel<TwitterFeedState> =
            twitterStateCursor.partChannel { it.findFeed(feedName) }

    fun reload(feedName: String) = dispatcher.doTwitter { reload(feedName) }

    fun loadMore(feedName: String) = dispatcher.doTwitter { loadMore(feedName) }

    fun getFeed(feedName: String): TwitterFeedState = twitterStateCursor.state.findFeed(feedName)
}
