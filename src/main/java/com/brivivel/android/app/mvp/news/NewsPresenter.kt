/*
 * The contract for a news list: the view attaches with a feed URL, can filter or reload, and
 * receives items and the reloading state.
 */
package com.brivivel.android.app.mvp.news

import com.brivivel.android.app.adapters.guide.NewsItem
import com.brivivel.android.app.mvp.Presenter

interface NewsPresenter : Presenter<NewsPresenter.View> {
    fun attachView(view: View, feedUrl: String)

    fun applyFilter(filter: String)

    fun reload()

    interface View {
        fun onNewsReloading(reloading: Boolean)

        fun onNewsReceived(items: List<NewsItem>)
    }
}
