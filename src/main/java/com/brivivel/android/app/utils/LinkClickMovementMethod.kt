package com.brivivel.android.app.utils

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.util.Linkify
import android.view.MotionEvent
import android.widget.TextView

/**
 * Opens the links of a text; a touch anywhere else in the text goes on to the views behind it,
 * so a row stays clickable around its links.
 */
class LinkClickMovementMethod : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val layout = widget.layout
        val line = layout.getLineForVertical(event.y.toInt() - widget.totalPaddingTop + widget.scrollY)
        val offset = layout.getOffsetForHorizontal(line,
                event.x - widget.totalPaddingLeft + widget.scrollX)
        if (buffer.getSpans(offset, offset, ClickableSpan::class.java).isEmpty()) {
            Selection.removeSelection(buffer)
            return false
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    companion object {
        private val instance by lazy { LinkClickMovementMethod() }

        /**
         * Turns the web URLs of the text into links that open on a tap.
         */
        @JvmStatic
        fun setTextViewLinkClickable(textView: TextView) {
            Linkify.addLinks(textView, Linkify.WEB_URLS)
            textView.movementMethod = instance
            // setMovementMethod makes the text clickable; links are handled by onTouchEvent anyway.
            textView.isClickable = false
            textView.isLongClickable = false
        }
    }
}
