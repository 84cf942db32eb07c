package com.ixrevan.sns.core.presentation.helper

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import com.ixrevan.sns.core.theme.SNSColorElement
import com.ixrevan.sns.core.theme.SNSTypographyElement
import com.ixrevan.sns.internal.core.common.DebugSettings

/**
 * Whether the view's background is the dark one, so that a theme colour drawn on it takes its dark
 * variant.
 */
val View.isDarkTheme: Boolean
    get() = ColorElementResolver.isDarkTheme(this)

/**
 * The icon of that name from the app's icon handler, or the SDK's own.
 */
fun Context.iconDrawable(name: String): Drawable? = DebugSettings.iconHandler.onResolveIcon(this, name)

/**
 * The app's font for [typography] and its colour for [color], where the theme sets them.
 */
fun TextView.applyTextStyle(typography: SNSTypographyElement, color: SNSColorElement) {
    // Without a theme, the view keeps its own font, size and colour.
    val theme = MetricElementResolver.currentTheme() ?: return
    theme.fonts[typography]?.let {
        typeface = it.typeface
        // TextView.setTextSize(float) reads the value as sp, matching sizeSp.
        textSize = it.sizeSp.toFloat()
    }
    // Applied even when the theme sets no font for the typography.
    MetricElementResolver.resolveColor(theme, color, ColorElementResolver.isDarkTheme(this))?.let { setTextColor(it) }
}
