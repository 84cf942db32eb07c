// Stand-in for the secure display library's text view: shows the revealed value after its transformation
// regexes and copies the raw or shown value to the clipboard.
package com.torsadex.vgsshow.widget

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.os.PersistableBundle
import android.util.TypedValue
import android.widget.TextView
import com.torsadex.vgsshow.widget.core.VGSView

class VGSTextView(context: Context) : VGSView<TextView>(context) {
  private val textView = TextView(context).also(::addView)
  private val transformations = ArrayList<Pair<Regex, String>>()
  private var raw: String? = null

  fun setTextColor(color: Int) = textView.setTextColor(color)
  fun setHint(hint: CharSequence) = textView.setHint(hint)
  fun setHintTextColor(color: Int) = textView.setHintTextColor(color)
  /** [size] is in pixels. */
  fun setTextSize(size: Float) = textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
  fun setTypeface(typeface: Typeface) = textView.setTypeface(typeface)

  fun addTransformationRegex(regex: Regex, replacement: String) {
    transformations += regex to replacement
    raw?.let(::show)
  }

  override fun show(value: String) {
    raw = value
    textView.text = transformations.fold(value) { text, (regex, replacement) -> regex.replace(text, replacement) }
  }

  /** Copies nothing until a value is revealed; [isSensitive] keeps the clip out of clipboard previews. */
  fun copyToClipboard(format: CopyTextFormat, isSensitive: Boolean) {
    val value = raw ?: return
    val text = if (format == CopyTextFormat.RAW) value else textView.text
    val clip = ClipData.newPlainText(contentPath, text)
    if (isSensitive) clip.description.extras = PersistableBundle().apply { putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true) }
    context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(clip)
  }

  enum class CopyTextFormat { RAW, FORMATTED }
}
