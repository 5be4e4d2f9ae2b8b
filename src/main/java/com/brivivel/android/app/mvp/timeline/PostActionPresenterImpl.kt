/*
 * Carries out the actions on one timeline item. init stores the item. Each action then either
 * answers the view at once, as comment and copyText do, or sends a backend call through request,
 * whose success updates the item or the view on the main thread. Every call in flight sits in one
 * subscription set, and detachView clears that set before the base class detaches.
 */
package com.brivivel.android.app.mvp.timeline

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import com.brivivel.android.app.R
import com.brivivel.android.app.mvp.BasePresenterKt
import com.brivivel.android.app.providers.retroapi.RpcApi
import okhttp3.OkHttpClient
import okhttp3.Request
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import java.io.File
import java.io.IOException

class PostActionPresenterImpl(
        private val context: Context,
        private val rpcApi: RpcApi,
        private val okHttpClient: OkHttpClient
) : BasePresenterKt<PostActionPresenter.View>(), PostActionPresenter {

    /**
     * Set by init. An action run before init throws UninitializedPropertyAccessException.
     */
    private lateinit var content: SocialContentWrapper
    private val requests = CompositeSubscription()

    override fun init(content: SocialContentWrapper) {
        this.content = content
    }

    override fun detachView() {
        // clear rather than unsubscribe, so the set stays usable and requests made after a later
        // attachView are still tracked and cancelled.
        requests.clear()
        super.detachView()
    }

    override fun toggleLike() {
        // The new state is computed first and stored only once the backend accepts it, so a failed
        // call leaves isLiked as it was. For example, a liked item sends like=false and becomes
        // unliked on success.
        val liked = !content.isLiked
        request(rpcApi.timelineLike(content.id, liked)) {
            content.isLiked = liked
            view?.onPostLike()
        }
    }

    override fun comment() {
        view?.onPostComment()
    }

    override fun copyText() {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, content.text))
        view?.onCopyText()
    }

    override fun remove() {
        request(rpcApi.timelineRemove(content.id)) { view?.onPostRemoved() }
    }

    override fun complain(authorized: Boolean) {
        if (!authorized) {
            view?.onError(context.getString(R.string.action_failed), context.getString(R.string.login_required))
            return
        }
        request(rpcApi.timelineComplain(content.id)) { view?.onComplain() }
    }

    /**
     * Downloads the item's first photo into the public pictures folder.
     */
    override fun savePhoto() {
        val url = content.photoUrl
        request(Single.fromCallable {
            // A null photoUrl throws inside the callable, so it reaches the view through onError.
            // use closes the response on every path, and subscribeOn runs all of this on an io
            // thread.
            okHttpClient.newCall(Request.Builder().url(url!!).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $url")
                val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                // The file takes the URL's last path segment as its name. For example,
                // .../photos/abc.jpg is saved as Pictures/abc.jpg, and writeBytes replaces any
                // file with that name.
                File(folder.apply { mkdirs() }, Uri.parse(url).lastPathSegment!!).apply {
                    writeBytes(response.body()!!.bytes())
                }
            }
        }.subscribeOn(Schedulers.io())) { view?.onSavePhoto() }
    }

    /**
     * Runs the call and hands its result to onSuccess on the main thread; a failure goes to the
     * view as an error. Detaching drops both.
     */
    private fun <T> request(call: Single<T>, onSuccess: (T) -> Unit) {
        // observeOn delivers both success and error on the main thread. An error without a message
        // shows an empty one.
        requests.add(call.observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess) { error ->
            view?.onError(context.getString(R.string.action_failed), error.message ?: "")
        })
    }
}
