package com.brivivel.android.app.data.reductor

/**
 * Where a feed is: idle, reloading from its newest page, loading its next page, or completed
 * (the last page came back empty).
 */
enum class TwitterFeedStatus {
    IDLE,
    RELOADING,
    LOADING,
    COMPLETED
}
