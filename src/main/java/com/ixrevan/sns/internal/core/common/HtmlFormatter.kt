package com.ixrevan.sns.internal.core.common

import android.content.Context
import android.text.SpannableString
import android.text.util.Linkify
import androidx.core.text.HtmlCompat

object HtmlFormatter {
    /**
     * The HTML [text] as styled text, without the trailing line breaks that closing blocks leave.
     */
    fun fromHtml(text: String): CharSequence =
        HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT).trimEnd('\n')

    /**
     * HTML [text] styled; plain text as it is, with its web addresses made links.
     */
    fun format(text: String, context: Context): CharSequence =
        if (TextUtils.isHtml(text)) fromHtml(text) else SpannableString(text).also { Linkify.addLinks(it, Linkify.WEB_URLS) }
}

object TextUtils {
    /**
     * This matches any opening or closing tag, such as <b> or </ p>. In 3 < 4 no letter follows
     * the <, so it does not match.
     */
    private val tag = Regex("<\\s*/?\\s*[a-zA-Z][a-zA-Z0-9]*[^<>]*>")

    /**
     * True when [text] holds an HTML tag.
     */
    fun isHtml(text: String?): Boolean = text != null && tag.containsMatchIn(text)
}
