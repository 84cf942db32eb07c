package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.FrameLayout

/**
 * A text field with a country flag at the start of its text; the text starts after the flag while it shows one.
 */
class SNSFlaggedInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SNSTextInputLayout(context, attrs) {

    val flagView = SNSFlagView(context)

    private var textPaddingStart = 0

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        // The flag goes into the frame that holds the edit text, which exists once the edit text is added.
        if (child is EditText) {
            // The edit text's own start padding, which comes back whenever no flag is shown.
            textPaddingStart = child.paddingStart
            (child.parent as? FrameLayout)?.addView(flagView, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))
            // The flag is inset by the same padding, so it sits where the text would start.
            flagView.setPaddingRelative(textPaddingStart, 0, 0, 0)
            flagView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                val start = if (flagView.drawable != null) flagView.width else textPaddingStart
                // Setting padding requests a layout, so it is set only when it differs, which
                // keeps this listener from looping.
                if (child.paddingStart != start) child.setPaddingRelative(start, child.paddingTop, child.paddingEnd, child.paddingBottom)
            }
        }
    }
}
