/*
 * Holds every feed's state keyed by feed name, empty at start.
 */
package com.brivivel.android.app.data.reductor

data class TwitterState @JvmOverloads constructor(
    val feeds: Map<String, TwitterFeedState> = emptyMap()
)
