package com.ixrevan.sns.core.presentation.helper

import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.theme.SNSColorElement
import com.ixrevan.sns.core.theme.SNSMetricElement
import com.ixrevan.sns.core.theme.SNSTheme

/**
 * Reads the app's theme for the SDK's screens; every answer is null where the theme sets nothing.
 */
object MetricElementResolver {
    /**
     * Read on every call, so a newly set theme applies to the next lookup.
     */
    fun currentTheme(): SNSTheme? = SNSMobileSDK.theme

    fun resolveMetric(element: SNSMetricElement): Float? = currentTheme()?.let { resolveMetric(it, element) }

    /**
     * Null for an element absent from the theme's map, so callers keep their own value.
     */
    fun resolveMetric(theme: SNSTheme, element: SNSMetricElement): Float? = theme.metrics[element]

    /**
     * The dark variant when [isDark], else the light one.
     */
    fun resolveColor(theme: SNSTheme, element: SNSColorElement, isDark: Boolean): Int? =
        theme.colors[element]?.let { if (isDark) it.dark else it.light }
}
