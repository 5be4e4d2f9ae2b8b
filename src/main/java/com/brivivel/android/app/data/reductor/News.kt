/*
 * Keeps downloaded RSS feeds in the app state, one entry per feed URL. A RELOAD for a URL marks
 * its entry reloading. NewsEpics answers it by downloading and parsing the feed on the io
 * scheduler and dispatching RELOADED, which NewsReducer stores back under the same URL. Each URL
 * has its own entry, so several feeds can reload at once.
 */
package com.brivivel.android.app.data.reductor

import android.util.Xml
import androidx.core.text.HtmlCompat
import com.brivivel.android.app.model.rss.RssArticle
import com.brivivel.android.app.model.rss.RssFeed
import com.yheriatovych.reductor.Action
import com.yheriatovych.reductor.ActionCreator
import com.yheriatovych.reductor.Actions
import com.yheriatovych.reductor.Cursor
import com.yheriatovych.reductor.Reducer
import com.yheriatovych.reductor.rx.TypeFilter
import okhttp3.OkHttpClient
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser
import rx.Observable
import rx.schedulers.Schedulers
import java.io.IOException
import java.io.InputStream

/** The news feeds, keyed by feed URL. */
data class NewsState(val feeds: Map<String, NewsFeedState> = emptyMap())

data class NewsFeedState(val reloading: Boolean = false, val articles: RssFeed = RssFeed())

@ActionCreator
interface NewsActions {
    @ActionCreator.Action(RELOAD)
    fun reload(feedUrl: String): Action

    /** A failed download brings null, which keeps the articles held. */
    @ActionCreator.Action(RELOADED)
    fun reloaded(feedUrl: String, feed: RssFeed?): Action

    companion object {
        const val RELOAD = "NEWS_RELOAD"
        const val RELOADED = "NEWS_RELOADED"
    }
}

val newsActions: NewsActions = Actions.from(NewsActions::class.java)

class NewsReducer : Reducer<NewsState> {
    override fun reduce(state: NewsState?, action: Action): NewsState {
        val current = state ?: NewsState()
        // Both news actions carry the URL as value 0; other actions give a null url and a default
        // feed that no branch uses.
        val url = if (action.values.isNotEmpty()) action.values[0] as? String else null
        val feed = current.feeds[url] ?: NewsFeedState()
        return when (action.type) {
            NewsActions.RELOAD -> current.copy(feeds = current.feeds + (url!! to feed.copy(reloading = true)))
            // A null feed keeps the held articles but still clears reloading: five held articles
            // with RELOADED(url, null) stay five.
            NewsActions.RELOADED -> current.copy(feeds = current.feeds +
                    (url!! to NewsFeedState(false, action.getValue<RssFeed?>(1) ?: feed.articles)))
            else -> current
        }
    }
}

/**
 * Downloads the RSS feed named by each reload and parses its items; feeds load side by side.
 */
class NewsEpics(private val okHttpClient: OkHttpClient) {

    fun reload(): AppStageEpic = object : AppStageEpic {
        override fun run(actions: Observable<Action>, state: Cursor<AppStageState>): Observable<Any> =
                actions.filter(TypeFilter(NewsActions.RELOAD)).flatMap { action ->
                    val feedUrl = action.getValue<String>(0)
                    // fromCallable runs the blocking download on the io scheduler; any failure,
                    // from HTTP or parsing, becomes RELOADED with a null feed.
                    Observable.fromCallable { download(feedUrl) }
                            .subscribeOn(Schedulers.io())
                            .map { newsActions.reloaded(feedUrl, it) }
                            .onErrorReturn { newsActions.reloaded(feedUrl, null) }
                }
    }

    /**
     * Runs synchronously on the io thread; use closes the response, and a non-2xx status throws
     * IOException.
     */
    private fun download(feedUrl: String): RssFeed =
            okHttpClient.newCall(Request.Builder().url(feedUrl).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $feedUrl")
                parse(response.body()!!.byteStream())
            }

    /** The feed's items: title, content (content:encoded, else description) and that as plain text. */
    private fun parse(input: InputStream): RssFeed {
        val parser = Xml.newPullParser()
        // With namespaces off, prefixed names such as content:encoded arrive as the literal tag
        // name that FIELDS lists.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(input, null)
        val articles = mutableListOf<RssArticle>()
        var item: MutableMap<String, String>? = null
        // Elements outside an item, like the channel title, are ignored because item is null;
        // unknown elements inside an item are skipped whole so their children can't set fields.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                if (parser.name == "item") item = mutableMapOf()
                else if (item != null && parser.name in FIELDS) item[parser.name] = parser.nextText().trim()
                else if (item != null) skipSubtree(parser)
            } else if (parser.eventType == XmlPullParser.END_TAG && parser.name == "item") {
                // content:encoded wins over description; with neither, content and snippet are
                // empty.
                val content = item!!["content:encoded"] ?: item["description"] ?: ""
                // U+FFFC, the object replacement character left by images, becomes a space, and
                // whitespace runs collapse: <p>Hi<br>there</p> gives Hi there.
                val snippet = HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY)
                        .toString().replace('\uFFFC', ' ').replace(Regex("\\s+"), " ").trim()
                articles.add(RssArticle(item["title"] ?: "", content, snippet))
                item = null
            }
        }
        return RssFeed(articles)
    }

    /** Moves the parser to the end tag of the element it is on. */
    private fun skipSubtree(parser: XmlPullParser) {
        // Starts at depth 1 on the current start tag and returns on its matching end tag.
        var depth = 1
        while (depth > 0) {
            when (parser.next()) {
                XmlPullParser.START_TAG -> depth++
                XmlPullParser.END_TAG -> depth--
            }
        }
    }

    private companion object {
        /** The item's elements that the parser reads. */
        val FIELDS = setOf("title", "description", "content:encoded")
    }
}
