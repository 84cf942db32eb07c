package com.ixrevan.sns.core.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.ixrevan.sns.R

/**
 * A sheet drawn over its screen: a dimmed backdrop with the content that [inflate] puts in at the
 * bottom. It starts hidden; the state callback hears true when it is shown and false when it is hidden.
 */
class SNSCommonBottomSheetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val content = FrameLayout(context).apply {
        setBackgroundColor(ContextCompat.getColor(context, R.color.sns_bottomSheetBackground))
        // A clickable content area takes its own taps, so only taps on the backdrop reach the hide
        // listener.
        isClickable = true
    }
    private var stateCallback: ((Boolean) -> Unit)? = null
    private var dismissOnTouchOutside = true

    init {
        // A backdrop of black at 0x66 of 0xFF alpha, about 40%.
        setBackgroundColor(Color.argb(0x66, 0, 0, 0))
        visibility = View.GONE
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // Taps on the backdrop outside the content hide the sheet unless
        // setDismissOnTouchOutside(false).
        setOnClickListener { if (dismissOnTouchOutside) hide() }
    }

    /**
     * Replaces the sheet's content with the layout and gives its root.
     */
    fun inflate(@LayoutRes layout: Int): View {
        content.removeAllViews()
        // Inflated unattached and then added, so the layout's own root is returned rather than the
        // content frame.
        return LayoutInflater.from(context).inflate(layout, content, false).also { content.addView(it) }
    }

    fun show() {
        visibility = View.VISIBLE
        // Calling show on a sheet that is already shown reports true again.
        stateCallback?.invoke(true)
    }

    fun hide() {
        // Hiding a hidden sheet does nothing and reports nothing.
        if (visibility != View.VISIBLE) return
        visibility = View.GONE
        stateCallback?.invoke(false)
    }

    fun setStateCallback(callback: (Boolean) -> Unit) {
        stateCallback = callback
    }

    fun setDismissOnTouchOutside(dismiss: Boolean) {
        dismissOnTouchOutside = dismiss
    }
}
