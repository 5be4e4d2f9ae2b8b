/*
 * Binds a TweetItem into a tweet row: relative time, author name and avatar, and a body whose
 * shortened links are swapped for their original URLs. When the tweet wraps a retweet, the inner
 * tweet supplies the text, name and avatar, and the outer tweet's user appears only in the
 * "retweeted by" line. Each branch assigns requestCreator, which is then finished with a shared
 * placeholder and loaded into the avatar view.
 */
package app.adapters.guide.twitter

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.brivivel.android.app.adapters.base.BaseViewHolderKt
import com.brivivel.android.app.adapters.guide.twitter.TwitterItem
import com.brivivel.android.app.model.twitter.TwitterUser
import com.brivivel.android.app.utils.LinkClickMovementMethod
import com.brivivel.android.app.utils.TimeUtils
import com.brivivel.android.app.utils.Utils
import com.brivivel.android.app.utils.binding.bindView
import com.brivivel.android.app.utils.images.PicassoProvider
import com.brivivel.confwe4vpu.R
import com.squareup.picasso.RequestCreator

class TweetViewHolder(itemView: View) : BaseViewHolderKt<TwitterItem.TweetItem>(itemView) {

    val userImageView: ImageView by bindView(R.id.user_icon)
    val userNameView: TextView by bindView(R.id.user_name)
    val descriptionView: TextView by bindView(R.id.description)
    val retweetView: TextView by bindView(R.id.retweet)
    val timeView: TextView by bindView(R.id.time)

    override fun bind(item: TwitterItem.TweetItem) {
        val tweet = item.tweet
        val context = itemView.context
        // createdAt.time is the epoch-millisecond value that TimeUtils turns into text relative to
        // now, using this row's context.
        timeView.text = TimeUtils.getRelativeTimeSpanString(tweet.createdAt.time, context)

        val requestCreator: RequestCreator
        val retweet = tweet.retweet
        // A non-null retweet means the outer tweet only reposts it, so the content comes from
        // retweet and the outer tweet.user is the person who reposted it.
        if (retweet != null) {
            val retweeterUser = tweet.user
            // If there is no retweeting user, the line is hidden instead of showing an empty name,
            // and the retweet body is still shown.
            if (retweeterUser == null) {
                retweetView.visibility = View.GONE
            } else {
                retweetView.visibility = View.VISIBLE
                retweetView.text = context.getString(R.string.retweeted_by_s, retweeterUser.screenName)
            }

            // replace twitter's short url with actual url
            var text = retweet.text
            // Each short url is replaced case-sensitively everywhere it occurs. Link and media
            // entities go through the same replace, so a text holding one short link and one short
            // photo link ends up with both full addresses.
            for (url in retweet.entities.urls) {
                text = text.replace(url.url, url.originalUrl, false)
            }
            for (url in retweet.entities.media) {
                text = text.replace(url.url, url.originalUrl, false)
            }
            descriptionView.text = text
            // This runs after the expanded text is set, so it acts on the final URLs.
            LinkClickMovementMethod.setTextViewLinkClickable(descriptionView)

            // The name line shows the original author, not the retweeter, with the handle in the
            // rhino color.
            userNameView.text = formatUserName(retweet.user, ContextCompat.getColor(context, R.color.rhino))
            requestCreator = PicassoProvider.get().load(retweet.user.imageUrl)
        } else {
            // The line is hidden explicitly because an earlier bind of this holder to a retweet
            // may have left it visible.
            retweetView.visibility = View.GONE

            // replace twitter's short url with actual url
            var text = tweet.text
            for (url in tweet.entities.urls) {
                text = text.replace(url.url, url.originalUrl, false)
            }
            for (url in tweet.entities.media) {
                text = text.replace(url.url, url.originalUrl, false)
            }
            descriptionView.text = text
            LinkClickMovementMethod.setTextViewLinkClickable(descriptionView)

            userNameView.text = formatUserName(tweet.user, ContextCompat.getColor(context, R.color.rhino))
            requestCreator = PicassoProvider.get().load(tweet.user.imageUrl)
        }

        // The same avatar placeholder covers both loading and error, and fit() scales the image to
        // the view's bounds.
        requestCreator
            .placeholder(R.drawable.placeholder_avatar)
            .error(R.drawable.placeholder_avatar)
            .fit()
            .into(userImageView)
    }

    fun formatUserName(user: TwitterUser,  displayNameColor: Int): CharSequence {
            return SpannableStringBuilder()
                .append(Utils.textSpan(user.name, user.name, StyleSpan(Typeface.BOLD)))
                .append(Utils.textTint(" @" + user.screenName, displayNameColor))
    }
}
