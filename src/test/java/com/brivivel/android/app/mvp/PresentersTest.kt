package com.brivivel.android.app.mvp

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Bitmap.Config.ARGB_8888
import android.net.Uri
import android.os.Looper.getMainLooper
import androidx.fragment.app.Fragment
import com.brivivel.android.app.EventApplication
import com.brivivel.android.app.adapters.guide.NewsItem
import com.brivivel.android.app.adapters.guide.twitter.TwitterDiffEvaluator
import com.brivivel.android.app.adapters.guide.twitter.TwitterItem.*
import com.brivivel.android.app.model.SocialNetwork
import com.brivivel.android.app.model.SocialNetwork.*
import com.brivivel.android.app.model.attendee.Attendee
import com.brivivel.android.app.model.profile.SocialNetworkInfo
import com.brivivel.android.app.mvp.settings.ProfileSocialNetworksPresenter
import com.brivivel.android.app.utils.PhotoUtils
import com.brivivel.android.app.utils.social.FacebookHelper
import com.facebook.AccessToken
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.*

/** The graph's presenters against the backend stand-in, with views recording their calls. */
@RunWith(RobolectricTestRunner::class)
class PresentersTest {
    private val c = (RuntimeEnvironment.getApplication() as EventApplication).component
    private val calls = CopyOnWriteArrayList<String>()
    private val args = ConcurrentHashMap<String, List<Any?>>()

    private fun show(a: Any?) = when (a) { is Bitmap -> "${a.width}x${a.height}"; is Exception -> a.javaClass.simpleName; else -> "$a" }

    /** A view recording "name(args)" of each call. */
    private inline fun <reified V> view(noinline block: (List<Any?>) -> Unit = {}): V =
            Proxy.newProxyInstance(V::class.java.classLoader, arrayOf(V::class.java)) { _, m, a ->
                val l = a?.toList().orEmpty()
                calls += "${m.name}(${l.joinToString { show(it) }})"
                args[m.name] = l
                block(l); null
            } as V

    private fun until(done: () -> Boolean) {
        repeat(750) { if (done()) return; shadowOf(getMainLooper()).idle(); Thread.sleep(20) }
        fail("timeout: $calls")
    }

    /** Runs [action], waits for a call of [name] (or any): the calls since. */
    private fun step(name: String? = null, action: () -> Unit): List<String> {
        calls.clear(); args.clear(); action()
        until { if (name == null) calls.isNotEmpty() else args.containsKey(name) }
        return calls.toList()
    }

    private fun arg(name: String) = args[name]!![0]

    /** The arguments of the call of [name] after [action]. */
    private fun got(name: String, action: () -> Unit) = step(name, action).first { it.startsWith("$name(") }.substringAfter('(').dropLast(1)

    private fun image(w: Int = 6, h: Int = 4) = Uri.fromFile(File(c.application.cacheDir, "p$w.jpg").apply {
        outputStream().use { PhotoUtils.compressImage(Bitmap.createBitmap(w, h, ARGB_8888), it) } })

    @After
    fun logOut() = AccessToken.setCurrentAccessToken(null)

    @Test
    fun createPost() {
        val p = c.createPostPresenter.get()
        p.attachView(view())
        p.enableCrossPosting(twitter) // no profile yet
        c.userProfileProvider.connectLinkedIn("li-code-1").toBlocking().value()
        until { c.userProfileProvider.profile()?.isConnectedTo(linkedin) == true }
        p.enableCrossPosting(twitter)
        p.enableCrossPosting(linkedin)
        assertEquals(listOf("onImagePrecaching(false)", "onCrossPostingEnabled(twitter, false)",
                "onCrossPostingEnabled(twitter, false)", "onConnectNetwork(twitter)", "onCrossPostingEnabled(linkedin, true)"), calls)

        val copy = step("onInternalImageReceived") { p.precacheImage(image()) }
        val internal = arg("onInternalImageReceived") as Uri
        assertEquals(listOf("onImagePrecaching(true)", "onImagePrecaching(false)", "onInternalImageReceived($internal)"), copy)
        assertTrue(File(internal.path!!).exists())
        assertEquals(listOf("onInternalImageReceived($internal)"), step { p.precacheImage(internal) })
        p.removePrecachedImage(internal)
        until { !File(internal.path!!).exists() }
    }

    @Test
    fun imageCrop() {
        val p = c.imageCropPresenter.get()
        p.attachView(view())
        assertEquals(listOf("onImageProcessing(true)", "onImageProcessing(false)", "onImagePrecachingFailed(FileNotFoundException)"),
                step("onImagePrecachingFailed") { p.precacheImage(Uri.parse("file:///none.jpg")) })

        // a view attaching during a load is shown the progress
        p.attachView(view { if (it == listOf(true)) p.attachView(view()) })
        step("onInternalImageReceived") { p.precacheImage(image(5000, 40)) }
        val internal = arg("onInternalImageReceived") as Uri
        assertEquals(listOf("onImageProcessing(true)", "onImageProcessing(true)", "onImageProcessing(false)",
                "onInternalImageReceived($internal, 2500x20)"), calls)

        assertEquals(listOf("onImageProcessing(true)", "onImageCrop(4096)"), step { p.cropImage() })
        val folder = Uri.fromFile(File(File(internal.path!!).parentFile, "d").apply { mkdir() })
        val crop = Bitmap.createBitmap(3, 2, ARGB_8888)
        assertEquals(listOf("onImageProcessing(false)", "onImageSavingFailed()"), step("onImageSavingFailed") { p.onImageCropped(folder, crop) })
        assertEquals("$internal", got("onImageSaved") { p.onImageCropped(internal, crop) })
        assertEquals(3, PhotoUtils.fromUri(internal, 4096).width)
    }

    @Test
    fun twitter() {
        val p = c.twitterPresenter.get()
        fun diff() = (arg("onTweetsUpdated") as TwitterDiffEvaluator).newItems
        step { p.attachView(view(), "eventapp") }
        step { p.reload() } // RELOADING doesn't invalidate, the loaded feed does
        assertEquals(2, c.twitterProvider.getFeed("eventapp").tweets.size)
        step("onTweetsUpdated") { p.loadMore(); p.update(emptyList()) }
        assertEquals(listOf(TweetItem::class, TweetItem::class, ProgressItem::class), diff().map { it::class })
        until { calls.count { it == "onInvalidateTweets()" } == 2 } // LOADING and the loaded page
        val shown = diff()
        got("onTweetsUpdated") { p.update(shown) }
        assertEquals(listOf("t5", "t4", "t3", "t2"), diff().map { (it as TweetItem).tweet.id })
    }

    @Test
    fun news() {
        val p = c.newsPresenter.get()
        val f = "https://files.eventapp.example/files/"
        fun items() = arg("onNewsReceived") as List<NewsItem>
        fun titles(filter: String) = got("onNewsReceived") { p.applyFilter(filter) }.let { items().map { it.article.title } }
        assertEquals(listOf("onNewsReloading(false)", "onNewsReceived([])"),
                step("onNewsReceived") { p.attachView(view(), f + "news.rss") })
        assertEquals("onNewsReloading(true)", step("onNewsReceived") { p.applyFilter("") }[0])
        assertEquals(listOf(f + "venue.png", null, null), items().map { it.imageUrl })
        assertEquals(listOf("Venue map & parking"), titles("LOT c"))
        assertEquals(listOf("Programme published"), titles("PROGRAMME"))
    }

    @Test
    fun attendeeSocialPanel() {
        val attendee = c.objectMapper.readValue("""{"profile":{"social":{"twitter":"t","linkedin":"l"},"settings":{"twitter_metadata":"{\"nickname\":\"ada\"}"}}}""", Attendee::class.java)
        val p = c.attendeeSocialPanelPresenter.get()
        p.attachView(view())
        assertEquals(listOf("onSocialInfoReceived([])"), step { p.updateSocialInfo(attendee) }) // no hub settings yet
        c.appSettingsProvider.hubSettingsUpdates().toBlocking().first()
        assertEquals(listOf("onSocialInfoReceived([twitter, linkedin])"), step { p.updateSocialInfo(attendee) })
        calls.clear()
        p.showProfile(linkedin) // no URL
        p.showProfile(twitter)
        assertEquals(listOf("onOpenSocialProfile(https://twitter.com/ada)"), calls)
    }

    @Test
    fun socialNetworkConnector() {
        val p = c.socialNetworkConnectorPresenter.get()
        p.attachView(view())
        fun connect(n: SocialNetwork, q: String) = step { assertTrue(p.connect(n, Uri.parse("https://callback.example/cb?$q"))) }.single()
        assertEquals("onAuthorize(https://www.linkedin.example/oauth/authorize?client_id=eventapp)", step { p.authorize(linkedin) }[0])
        assertEquals("onSocialAuthInfoNotFound()", step { p.authorize(facebook) }[0])
        assertFalse(p.connect(linkedin, Uri.parse("https://other.example/cb?code=li-code-1")))
        assertFalse(p.connect(facebook, Uri.parse("https://callback.example/cb?code=li-code-1")))
        assertEquals("onSocialPermissionsNotGranted()", connect(twitter, "oauth_token=tw-token-1"))
        assertEquals("onSocialNetworkConnectionError()", connect(linkedin, "code=wrong"))
        assertTrue(connect(linkedin, "code=li-code-1").contains("userId=li-ada"))
        assertTrue(connect(twitter, "oauth_token=tw-token-1&oauth_verifier=tw-secret-1").contains("userId=tw-ada"))
    }

    @Test
    fun profileSocialNetworks() {
        val p = c.profileSocialNetworksPresenter.get()
        val info = SocialNetworkInfo("li-ada", null, "Ada", "Varga", null)
        p.onAuthenticationResult(13, RESULT_OK, Intent().putExtra("connected_social_network_data", info))
        val v = object : Fragment(), ProfileSocialNetworksPresenter.View by view() {
            override fun onActivityResult(r: Int, s: Int, d: Intent?) = p.onAuthenticationResult(r, s, d)
        }
        assertEquals(listOf("onSocialNetworkConnected($info)", "onSocialDataUpdated({facebook=Facebook, twitter=Twitter, linkedin=LinkedIn}, {})"),
                step("onSocialDataUpdated") { p.attachView(v) })
        assertEquals("twitter", got("openSocialNetworkConnector") { p.connectToNetwork(twitter) })
        assertEquals("FacebookException", got("onConnectFailed") { p.connectToNetwork(facebook) })

        AccessToken.setCurrentAccessToken(AccessToken("tok", "fb-7"))
        assertTrue(got("onConnectSuccessful") { p.connectToNetwork(facebook) }.contains("userId=fb-7, imageUrl=,"))
        until { calls.last() == "onSocialDataUpdated({twitter=Twitter, linkedin=LinkedIn}, {facebook=Facebook})" }
        assertEquals("", got("onSetAvatar") { p.getUserAvatar(facebook) }) // a silhouette
        c.userProfileProvider.connectTwitter("tw-token-1", "tw-secret-1").toBlocking().value()
        until { calls.last().endsWith("twitter=adavarga})") }
        assertEquals("https://pbs.twitter.example/ada.png", got("onSetAvatar") { p.getUserAvatar(twitter) })
        assertEquals("RpcException", got("onAvatarReceiveFailed") { p.getUserAvatar(linkedin) })

        assertEquals("facebook", got("onDisconnectSuccess") { p.disconnectFromNetwork(facebook) })
        assertNull(AccessToken.getCurrentAccessToken())
        assertEquals("IllegalStateException", got("onDisconnectFailed") { p.disconnectFromNetwork(linkedin) })
    }

    @Test
    fun facebookHelper() {
        val fb = FacebookHelper()
        fb.onLoginSuccess = { calls += "in" }
        fb.onProfileReceived = { calls += "$it" }
        fb.onProfileFailed = { calls += show(it) }
        assertFalse(fb.requestProfile())
        AccessToken.setCurrentAccessToken(AccessToken("tok", "fb-1"))
        assertEquals(listOf("in"), step { fb.login(Fragment()) })
        assertEquals("SocialNetworkInfo(userId=fb-1, imageUrl=, firstName=, lastName=, profileUrl=, occupation=)", step { fb.requestProfile() }[0])
        assertEquals("FacebookException", step { fb.requestProfile(); fb.logout() }[0]) // the token is gone
    }
}
