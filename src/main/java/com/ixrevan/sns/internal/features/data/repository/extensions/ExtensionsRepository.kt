package com.ixrevan.sns.internal.features.data.repository.extensions

import android.text.Html
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

/**
 * Turns the texts of the settings and strings, which may hold Markdown, into the HTML and styled text
 * that the screens show.
 */
class ExtensionsRepository internal constructor() {
    private val parser = Parser.builder().build()
    /**
     * A soft break is rendered as <br>, so a single newline shows as a line break and not as a
     * space.
     */
    private val renderer = HtmlRenderer.builder().softbreak("<br>").build()

    /**
     * Markdown as HTML; a single line break stays a break.
     */
    fun normalize(text: String): String = renderer.render(parser.parse(text)).trim()

    /**
     * trimEnd drops the trailing newlines that Html.fromHtml leaves after a closing paragraph.
     */
    fun toSpanned(html: String): CharSequence = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT).trimEnd()

    fun getText(text: String): CharSequence = toSpanned(normalize(text))
}
