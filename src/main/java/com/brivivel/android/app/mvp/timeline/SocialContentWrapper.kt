package com.brivivel.android.app.mvp.timeline

import com.brivivel.android.app.model.timeline.AbstractTimeLineContentItem
import com.brivivel.android.app.model.timeline.TimeLineContentEntry
import com.brivivel.android.app.model.timeline.TimeLinePhoto
import com.brivivel.android.app.model.timeline.TimeLinePost
import com.brivivel.android.app.model.timeline.attachment.firstPhoto
import com.brivivel.android.app.providers.timeline.SendingStatus

/**
 * A post or a photo as the social actions see it.
 */
class SocialContentWrapper private constructor(
        val item: AbstractTimeLineContentItem,
        private val entry: TimeLineContentEntry<*>
) {
    constructor(post: TimeLinePost) : this(post, post.entry)

    constructor(photo: TimeLinePhoto) : this(photo, photo.entry)

    /** Null until the backend has the item. */
    val id: String?
        get() = item.id

    var isLiked: Boolean
        get() = entry.liked
        set(liked) {
            entry.liked = liked
        }

    val isCommented: Boolean
        get() = entry.commented

    val isHidden: Boolean
        get() = entry.hidden.hidden

    val isDelivered: Boolean
        get() = item.status == SendingStatus.SENT

    /** Never null: empty when the item has no text. */
    val text: String
        get() = when (item) {
            is TimeLinePost -> item.entry.attrs?.text
            is TimeLinePhoto -> item.entry.attrs?.title
            else -> null
        } ?: ""

    /** The URL of the item's first photo, or null. */
    val photoUrl: String?
        get() = firstPhoto(entry.attachments)?.url
}
