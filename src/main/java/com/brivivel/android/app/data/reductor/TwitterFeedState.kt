/*
 * Holds one feed's loaded tweets and load status, idle and empty by default.
 */
package com.brivivel.android.app.data.reductor

import com.brivivel.android.app.model.twitter.Tweet

data class TwitterFeedState(
    val tweets: List<Tweet> = emptyList(),
    val status: TwitterFeedStatus = TwitterFeedStatus.IDLE
)
