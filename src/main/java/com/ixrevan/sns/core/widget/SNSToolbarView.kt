/*
 * Builds two image buttons in code and pins them to the frame's start and end, centred vertically.
 * The option button starts GONE and shows only after setOptionButtonVisible(true). Callers give
 * each button its own drawable and click listener. iconTintList tints both buttons, while
 * optionButtonTintList tints only the option button, so whichever of the two is set last decides
 * the option button's tint.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton

/**
 * The top bar of an SDK screen, with a close button at its start and an option button at its end.
 */
class SNSToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val optionButton = ImageButton(context).apply {
        // With no background only the icon is drawn, with no button frame behind it.
        background = null
        contentDescription = "option"
        visibility = View.GONE
    }

    private val closeButton = ImageButton(context).apply {
        background = null
        contentDescription = "close"
    }

    /** The tint of the bar's icons. */
    var iconTintList: ColorStateList?
        get() = closeButton.imageTintList
        set(value) {
            // Reading iconTintList gives only the close button's tint, which can differ from the
            // option button's once optionButtonTintList has been set.
            closeButton.imageTintList = value
            optionButton.imageTintList = value
        }

    var optionButtonTintList: ColorStateList?
        get() = optionButton.imageTintList
        set(value) {
            optionButton.imageTintList = value
        }

    init {
        addView(closeButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(optionButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
    }

    fun setCloseButtonDrawable(drawable: Drawable?) = closeButton.setImageDrawable(drawable)

    fun setOnCloseButtonClickListener(listener: (View) -> Unit) = closeButton.setOnClickListener(listener)

    fun setOptionButtonDrawable(drawable: Drawable?) = optionButton.setImageDrawable(drawable)

    fun setOnOptionButtonClickListener(listener: (View) -> Unit) = optionButton.setOnClickListener(listener)

    fun setOptionButtonVisible(visible: Boolean) {
        // GONE, not INVISIBLE, so the hidden button takes no space in the layout.
        optionButton.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
