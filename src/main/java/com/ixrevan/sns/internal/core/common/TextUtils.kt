package com.ixrevan.sns.internal.core.common

internal object TextUtils {
    private val tag = Regex("</?[a-zA-Z][a-zA-Z0-9]*(\\s[^>]*)?/?>")

    /**
     * Whether [text] is HTML (holds a tag) rather than plain or Markdown text.
     */
    fun isHtml(text: String): Boolean = tag.containsMatchIn(text)
}
