package com.brivivel.android.app.model.rss

/**
 * An item of an RSS feed: content is its HTML, contentSnippet the same as plain text.
 */
data class RssArticle(val title: String, val content: String, val contentSnippet: String)

data class RssFeed(val articles: List<RssArticle> = emptyList())
