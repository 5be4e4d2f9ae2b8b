package com.brivivel.android.app.adapters.guide

import com.brivivel.android.app.model.rss.RssArticle

/**
 * A news row: the article and the URL of its first image, null when it has none.
 */
data class NewsItem(val article: RssArticle, val imageUrl: String?)
