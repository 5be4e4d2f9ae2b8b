package com.brivivel.android.app.utils

import android.content.Context
import android.text.format.DateUtils
import com.brivivel.android.app.R

object TimeUtils {

    /**
     * How long ago time was: "just now" under a minute, else "5 minutes ago", "2 hours ago",
     * "3 days ago" and so on.
     */
    @JvmStatic
    fun getRelativeTimeSpanString(time: Long, context: Context): CharSequence {
        val now = System.currentTimeMillis()
        return if (now - time in 0 until DateUtils.MINUTE_IN_MILLIS) {
            context.getString(R.string.just_now)
        } else {
            DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS)
        }
    }
}
