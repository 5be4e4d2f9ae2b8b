package com.brivivel.android.app.mvp.twitter

import com.brivivel.android.app.adapters.guide.twitter.TwitterDiffEvaluator
import com.brivivel.android.app.adapters.guide.twitter.TwitterItem
import com.brivivel.android.app.mvp.Presenter

interface TwitterPresenter : Presenter<TwitterPresenter.View> {
    fun attachView(view: View, feedName: String)

    fun loadMore()

    fun reload()

    /** Compares the shown items with the feed; the view gets the result in onTweetsUpdated. */
    fun update(oldTweets: List<TwitterItem>)

    interface View {
        /** The feed changed: the view asks for update(its items). */
        fun onInvalidateTweets()

        fun onTweetsUpdated(diff: TwitterDiffEvaluator)
    }
}
