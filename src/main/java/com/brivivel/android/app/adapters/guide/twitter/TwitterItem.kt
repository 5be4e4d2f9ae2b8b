package com.brivivel.android.app.adapters.guide.twitter

import android.view.ViewGroup
import com.brivivel.android.app.model.twitter.Tweet

/**
 * A row of a twitter feed: a tweet, or the progress row shown while more tweets load.
 */
sealed class TwitterItem {

    data class TweetItem(val tweet: Tweet) : TwitterItem()

    /**
     * size is the width and height of the progress view in pixels; by default it wraps its content.
     */
    data class ProgressItem(val size: Int = ViewGroup.LayoutParams.WRAP_CONTENT) : TwitterItem()
}
