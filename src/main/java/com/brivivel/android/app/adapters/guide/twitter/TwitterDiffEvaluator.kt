package com.brivivel.android.app.adapters.guide.twitter

import androidx.recyclerview.widget.DiffUtil

/**
 * The changes from oldItems to newItems. calculate() may run off the main thread; the view then
 * shows newItems and dispatches diffResult to its adapter.
 */
class TwitterDiffEvaluator(val oldItems: List<TwitterItem>, val newItems: List<TwitterItem>) {

    lateinit var diffResult: DiffUtil.DiffResult
        private set

    fun calculate() {
        diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldItems.size

            override fun getNewListSize() = newItems.size

            // Tweets are the same row when their ids match; there is one progress row at most.
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
                val old = oldItems[oldPosition]
                val new = newItems[newPosition]
                return when (old) {
                    is TwitterItem.TweetItem -> new is TwitterItem.TweetItem && old.tweet.id == new.tweet.id
                    is TwitterItem.ProgressItem -> new is TwitterItem.ProgressItem
                }
            }

            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                    oldItems[oldPosition] == newItems[newPosition]
        })
    }
}
