package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.card.MaterialCardView
import com.ixrevan.sns.core.presentation.helper.MetricElementResolver
import com.ixrevan.sns.core.theme.SNSMetricElement

/**
 * A card that a tap checks and unchecks; its corner radius follows the theme's metric for its style.
 */
class SNSCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : MaterialCardView(context, attrs) {

    init {
        // Without checkable, toggle() leaves the checked state unchanged.
        isCheckable = true
    }

    fun setCardStyle(element: SNSMetricElement) {
        // With no metric in the theme, the card keeps its current radius.
        MetricElementResolver.resolveMetric(element)?.let { radius = it }
    }

    override fun performClick(): Boolean {
        // Toggled before super, so click listeners see the new checked state.
        toggle()
        return super.performClick()
    }
}
