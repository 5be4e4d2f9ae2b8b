package com.brivivel.android.app.mvp.timeline

import com.brivivel.android.app.mvp.Presenter

/**
 * The actions on one timeline item: like, reply, copy, remove, complain and save its photo.
 */
interface PostActionPresenter : Presenter<PostActionPresenter.View> {
    /** The item the actions apply to; given before attachView. */
    fun init(content: SocialContentWrapper)

    fun toggleLike()

    fun comment()

    fun copyText()

    fun remove()

    /** Only a signed-in user's complaint is sent. */
    fun complain(authorized: Boolean)

    fun savePhoto()

    interface View {
        fun onPostComment()

        fun onPostLike()

        fun onPostRemoved()

        fun onComplain()

        fun onSavePhoto()

        fun onError(title: String, message: String)

        fun onCopyText()
    }
}
