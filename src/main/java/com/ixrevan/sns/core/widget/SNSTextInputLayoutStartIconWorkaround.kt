/*
 * Adds a custom start icon to the text input layout by placing an SNSImageView inside the
 * FrameLayout that holds the EditText, then keeps the EditText's start padding in step with the
 * icon's laid-out width. The icon view is created and tinted up front, but it is attached only
 * when an EditText child arrives through addView. From then on, a layout-change listener on the
 * icon recomputes the padding. setStartIconDrawable sends drawables to this view instead of the
 * parent's own start icon.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.FrameLayout
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.helper.MetricElementResolver
import com.ixrevan.sns.core.presentation.helper.ColorElementResolver
import com.ixrevan.sns.core.theme.SNSColorElement
import kotlin.math.abs

/**
 * Temporal solution for custom start icon inside material TIL.
 */
internal open class SNSTextInputLayoutStartIconWorkaround @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.sns_TextInputLayoutStyle,
    defStyleRes: Int = R.style.Widget_SNSTextInputLayout,
) : SNSTextInputLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The tint starts as the sns_fieldContent color resource and is replaced by the theme's
     * CONTENT_WEAK color when a current theme exists and resolves it for the light or dark mode of
     * this layout.
     */
    val startIconView = SNSImageView(context).apply {

        imageTintList = ColorStateList.valueOf(
            context.resources.getColor(R.color.sns_fieldContent, context.theme)
        )

        MetricElementResolver.currentTheme()?.let { theme ->
            MetricElementResolver.resolveColor(
                theme,
                SNSColorElement.CONTENT_WEAK,
                ColorElementResolver.isDarkTheme(this@SNSTextInputLayoutStartIconWorkaround)
            )?.let { tintColor ->
                imageTintList = ColorStateList.valueOf(tintColor)
            }
        }
    }

    /**
     * Start inset in pixels: it is applied as the icon's start padding when the EditText is
     * attached, and it is added to the EditText's start padding on every icon layout.
     */
    var iconMarginStart: Int = 0

    private fun updateEditTextPadding(editText: EditText) {
        // Start padding is iconMarginStart plus the icon's laid-out width plus its marginStart
        // when a drawable is set, otherwise iconMarginStart alone; for example, 8 + 40 + 0 gives
        // 48.
        val iconEnd = abs(startIconView.right - startIconView.left).let { iconWidth ->
            if (startIconView.drawable != null) {
                // we should add icon dimensions to EditText's padding and a user's margin if it is present
                val margin = (startIconView.layoutParams as? MarginLayoutParams)?.marginStart ?: 0
                iconMarginStart + iconWidth + margin
            } else {
                iconMarginStart
            }
        }

        // Only the start padding changes; top, end and bottom keep their current values.
        editText.setPaddingRelative(iconEnd, editText.paddingTop, editText.paddingEnd, editText.paddingBottom)
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {

        // We need to add our startIconView to the container that holds editText.
        // It is accessible only when both editText and view itself is added.
        super.addView(child, index, params)

        if (child is EditText) {
            (editText?.parent as? FrameLayout)?.let { editTextContainer ->
                val startIconLayoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                // Pins the icon to the start edge, centred vertically over the text.
                startIconLayoutParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                editTextContainer.addView(startIconView, startIconLayoutParams)
                startIconView.setPaddingRelative(
                    iconMarginStart,
                    startIconView.paddingTop,
                    startIconView.paddingEnd,
                    startIconView.paddingBottom
                )
                // Padding can be computed only once the icon has real bounds, so it is recomputed
                // on each icon layout change, including width changes from a new drawable.
                startIconView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> editText?.let(::updateEditTextPadding) }
            }
        }
    }

    /**
     * A null drawable makes later padding updates fall back to iconMarginStart alone.
     */
    override fun setStartIconDrawable(icon: Drawable?) {
        startIconView.setImageDrawable(icon)
    }
}
