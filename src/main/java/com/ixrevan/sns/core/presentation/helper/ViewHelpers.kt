package com.ixrevan.sns.core.presentation.helper

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.ixrevan.sns.internal.core.common.DebugSettings

/**
 * Whether the view's background is the dark one, so that a theme colour drawn on it takes its dark
 * variant.
 */
val View.backgroundColorOf: Boolean
    get() = ColorElementResolver.isDarkTheme(this)

/**
 * The icon of that name from the app's icon handler, or the SDK's own.
 */
fun Context.iconDrawable(name: String): Drawable? = DebugSettings.iconHandler.onResolveIcon(this, name)
