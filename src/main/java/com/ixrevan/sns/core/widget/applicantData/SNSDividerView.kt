/*
 * Draws a horizontal separator row: a full-width View filled with a color and sized to a height,
 * both taken from the current theme when available and from resources otherwise. Equal top and
 * bottom padding frames the line.
 */
package com.ixrevan.sns.core.widget.applicantData

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.helper.MetricElementResolver
import com.ixrevan.sns.core.presentation.helper.ColorElementResolver
import com.ixrevan.sns.core.theme.SNSColorElement
import com.ixrevan.sns.core.theme.SNSMetricElement

internal class SNSDividerView(context: Context) : SNSApplicantDataBaseFieldView(context) {

    /**
     * Stored only; the divider shows no text.
     */
    override var label: CharSequence? = null

    init {
        // Uses CONTENT_WEAK for the light or dark mode of this view, or the sns_listSeparator
        // color when there is no theme or the element does not resolve.
        val color = MetricElementResolver.currentTheme()?.let { theme ->
            MetricElementResolver.resolveColor(theme, SNSColorElement.CONTENT_WEAK, ColorElementResolver.isDarkTheme(this))
        } ?: context.getColor(R.color.sns_listSeparator)
        // The LIST_SEPARATOR_HEIGHT metric is truncated by toInt, so 1.5 becomes 1; otherwise the
        // default dimension is used.
        val height = MetricElementResolver.currentTheme()?.let { theme ->
            MetricElementResolver.resolveMetric(theme, SNSMetricElement.LIST_SEPARATOR_HEIGHT)?.toInt()
        } ?: context.resources.getDimensionPixelSize(R.dimen.sns_list_separator_height_default)

        val divider = View(context).apply {
            setBackgroundColor(color)
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, height)
        }

        addView(divider)

        val top = context.resources.getDimensionPixelSize(R.dimen.sns_margin_tiny_plus)
        val bottom = context.resources.getDimensionPixelSize(R.dimen.sns_margin_tiny_plus)
        // Horizontal padding is kept, while top and bottom both take the same tiny-plus margin.
        setPadding(paddingLeft, top, paddingRight, bottom)

        // Called after the divider and padding are set.
        onInitializationFinished()
    }

}
