package com.ixrevan.sns.internal.core.common

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

object TextLinkBinder {
    /**
     * Taps on the links of the text view's text (set before or after) go to [onLinkClicked] with the link's
     * address; without a handler the links open as usual.
     */
    fun bindLinks(textView: TextView, onLinkClicked: ((String) -> Unit)?) {
        textView.movementMethod = if (onLinkClicked == null) LinkMovementMethod.getInstance() else LinkHandler(onLinkClicked)
    }

    private class LinkHandler(private val onLinkClicked: (String) -> Unit) : LinkMovementMethod() {
        override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
            // Only a lifted finger opens a link. Other events scroll and select as usual.
            if (event.action != MotionEvent.ACTION_UP) return super.onTouchEvent(widget, buffer, event)
            val layout = widget.layout ?: return false
            // The touch point is moved into the text's own coordinates: padding is removed and
            // scroll is added.
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
            val link = buffer.getSpans(offset, offset, URLSpan::class.java).firstOrNull()
                ?: return super.onTouchEvent(widget, buffer, event)
            // The span itself is not clicked, so the handler alone decides what opens.
            onLinkClicked(link.url)
            return true
        }
    }
}
