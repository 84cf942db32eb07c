package com.ixrevan.sns.core.presentation.helper

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.view.View
import android.widget.CompoundButton
import androidx.core.widget.CompoundButtonCompat
import com.ixrevan.sns.core.theme.SNSColorElement

/**
 * Colours come from the app theme in SNSMobileSDK, by the view's night mode.
 */
object ColorElementResolver {
    /**
     * Whether the view is drawn in night mode, which picks the dark variant of a theme colour.
     */
    fun isDarkTheme(view: View): Boolean =
        view.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /**
     * The current theme's colour of [element] for the view's mode, or null where the theme sets none.
     */
    fun resolve(view: View, element: SNSColorElement): Int? =
        MetricElementResolver.currentTheme()?.let { MetricElementResolver.resolveColor(it, element, isDarkTheme(view)) }

    /**
     * Tints the button with the theme: FIELD_CONTENT when checked, CONTENT_WEAK otherwise; a state the theme
     * sets no colour for keeps the tint it has.
     */
    fun bind(button: CompoundButton) {
        val checked = resolve(button, SNSColorElement.FIELD_CONTENT)
        val unchecked = resolve(button, SNSColorElement.CONTENT_WEAK)
        // The theme sets neither state, so the button's tint is left untouched.
        if (checked == null && unchecked == null) return
        val checkedState = intArrayOf(android.R.attr.state_checked)
        // The current tint supplies any state the theme leaves unset. Without a tint list, that
        // state becomes 0, transparent.
        val tint = CompoundButtonCompat.getButtonTintList(button)
        // The checked state comes first: a ColorStateList takes the first matching set, and the
        // empty set matches every state.
        CompoundButtonCompat.setButtonTintList(
            button,
            ColorStateList(
                arrayOf(checkedState, intArrayOf()),
                intArrayOf(checked ?: tint?.getColorForState(checkedState, 0) ?: 0, unchecked ?: tint?.defaultColor ?: 0),
            ),
        )
    }
}
