/*
 * Ties a view to one named feed from TwitterProvider: each non-reloading update on the provider's
 * channel makes the view invalidate, and update turns the current feed into items and a diff for
 * the view. The feed name must be set before any provider call.
 */
package com.brivivel.android.app.mvp.twitter

import com.brivivel.android.app.adapters.guide.twitter.TwitterDiffEvaluator
import com.brivivel.android.app.adapters.guide.twitter.TwitterItem
import com.brivivel.android.app.data.reductor.TwitterFeedState
import com.brivivel.android.app.data.reductor.TwitterFeedStatus
import com.brivivel.android.app.mvp.BasePresenterKt
import com.brivivel.android.app.providers.datasets.TwitterProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TwitterPresenterImpl(
        private val twitterProvider: TwitterProvider
) : BasePresenterKt<TwitterPresenter.View>(), TwitterPresenter {

    override fun attachView(view: TwitterPresenter.View, feedName: String) {
        // Set before attaching, since trackTwitterFeed reads this lateinit name and reading it
        // unset throws.
        this.feedName = feedName
        attachView(view)
    }

    private lateinit var feedName: String

    override fun onViewAttached() {
        trackTwitterFeed()
    }

    private fun trackTwitterFeed() = launch {
        val channel = twitterProvider.updatesChannel(feedName)
        // consumeEach cancels the channel when this loop ends.
        channel.consumeEach {
            notifyFeedUpdated(it)
        }
    }

    private fun notifyFeedUpdated(state: TwitterFeedState) {
        if (state.status != TwitterFeedStatus.RELOADING) {
            view?.onInvalidateTweets()
        }
    }

    override fun loadMore() = twitterProvider.loadMore(feedName)

    override fun reload() = twitterProvider.reload(feedName)

    override fun update(oldTweets: List<TwitterItem>) {
        val feed = twitterProvider.getFeed(feedName)
        launch {
            // The list and diff are built on Dispatchers.Default, off the launch context, which
            // then delivers the result.
            val diff = withContext(Dispatchers.Default) {
                val items = mutableListOf<TwitterItem>()
                items.addAll(feed.tweets.map { TwitterItem.TweetItem(it) })

                // A trailing progress item marks loading; three tweets while LOADING give four
                // items.
                if (feed.status === TwitterFeedStatus.LOADING) {
                    items.add(TwitterItem.ProgressItem())
                }

                val evaluator = TwitterDiffEvaluator(oldTweets, items)
                evaluator.calculate()
                evaluator
            }
            view?.onTweetsUpdated(diff)
        }
    }
}
