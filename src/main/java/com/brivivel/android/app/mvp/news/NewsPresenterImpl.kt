/*
 * Presents one news feed as list items, each pairing an article with the first image URL found in
 * its content. The feed URL must be set through the two-argument attachView before applyFilter or
 * reload run, since feedUrl is lateinit. Once the view attaches, a coroutine reads the provider's
 * update channel and drives the view. The filter is kept in a field and reapplied on every update.
 */
package com.brivivel.android.app.mvp.news

import com.brivivel.android.app.adapters.guide.NewsItem
import com.brivivel.android.app.data.reductor.NewsFeedState
import com.brivivel.android.app.model.rss.RssArticle
import com.brivivel.android.app.mvp.BasePresenterKt
import com.brivivel.android.app.providers.datasets.NewsProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewsPresenterImpl(
        private val newsProvider: NewsProvider
) : BasePresenterKt<NewsPresenter.View>(), NewsPresenter {
    private lateinit var feedUrl: String

    private var filter = ""

    /**
     * Group 1 is the quoted src value of the first img tag, so `<img src='a.png'>` yields a.png.
     */
    private val imageExpression = Regex("<img.+?src=[\\\"'](.+?)[\\\"'].*?>")

    override fun attachView(view: NewsPresenter.View, feedUrl: String) {
        this.feedUrl = feedUrl
        attachView(view)
    }

    override fun applyFilter(filter: String) {
        this.filter = filter

        val articles = newsProvider.getFeed(feedUrl)

        if (articles.isNotEmpty()) {
            onNewsUpdated(articles)
        } else {
            // An empty feed is fetched again instead, and the result arrives through the update
            // channel.
            newsProvider.reload(feedUrl)
        }
    }

    override fun onViewAttached() {
        trackNewsUpdates()
    }

    override fun reload() {
        newsProvider.reload(feedUrl)
    }

    private fun trackNewsUpdates() = launch {
        val channel = newsProvider.updatesChannel(feedUrl)
        try {
            for (state in channel) {
                notifyStateUpdated(state)
            }
        } finally {
            // Cancelling the channel in finally stops updates, including when the launching
            // coroutine is cancelled.
            channel.cancel()
        }
    }

    private fun notifyStateUpdated(state: NewsFeedState) {
        view?.onNewsReloading(state.reloading)

        if (!state.reloading) {
            onNewsUpdated(state.articles.articles)
        }
    }

    private fun onNewsUpdated(articles: List<RssArticle>) = launch {
        val items = withContext(Dispatchers.Default) {
            (if (filter.isBlank()) {
                articles
            } else {
                articles.filter {
                    it.title.contains(filter, true) ||
                            it.content.contains(filter, true)
                }
            }).map { NewsItem(it, it.findImage()) }
        }
        view?.onNewsReceived(items)
    }

    private fun RssArticle.findImage(): String? {
        // Returns null when the content has no img tag.
        return imageExpression.find(content, 0)?.groupValues?.getOrNull(1)
    }
}
