/*
 * A horizontal progress bar that defaults to the platform horizontal style and tints its progress
 * with the theme's PROGRESS_BAR_TINT color for dark or light mode.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar
import com.ixrevan.sns.core.presentation.helper.ColorElementResolver
import com.ixrevan.sns.core.presentation.helper.MetricElementResolver
import com.ixrevan.sns.core.theme.SNSColorElement

public class SNSHorizontalProgressBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal,
) : ProgressBar(
    context,
    attrs,
    defStyleAttr,
) {

    init {
        MetricElementResolver.currentTheme()?.let { theme ->
            MetricElementResolver.resolveColor(
                theme,
                SNSColorElement.PROGRESS_BAR_TINT,
                ColorElementResolver.isDarkTheme(this)
            )
        }?.let {
            // A single-color list gives every state the same tint; with no theme, the style's tint
            // stays.
            setProgressTintList(ColorStateList.valueOf(it))
        }
    }
}
