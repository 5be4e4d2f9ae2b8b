@file:JvmName("TwitterKt")

package com.brivivel.android.app.data.reductor

import com.yheriatovych.reductor.Action
import com.yheriatovych.reductor.Dispatcher
import com.yheriatovych.reductor.Actions

val twitterActions: TwitterActions = Actions.from(TwitterActions::class.java)

/**
 * The lambda runs with twitterActions as its receiver to build the action.
 */
inline fun Dispatcher.doTwitter(action: TwitterActions.() -> Action) =
    dispatch(twitterActions.action())

/**
 * @return [TwitterFeedState] for specified feed or new one if not found
 */
fun TwitterState.findFeed(feedName: String): TwitterFeedState = feeds[feedName] ?: TwitterFeedState()
