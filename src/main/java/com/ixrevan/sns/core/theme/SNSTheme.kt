package com.ixrevan.sns.core.theme

/**
 * The app's theme for the SDK's screens (set on SNSMobileSDK.theme): an element that is not in a map
 * keeps the look the SDK's resources give it.
 */
class SNSTheme(
    val colors: Map<SNSColorElement, SNSThemeColor> = emptyMap(),
    val metrics: Map<SNSMetricElement, Float> = emptyMap(),
    val fonts: Map<SNSTypographyElement, SNSThemeFont> = emptyMap(),
)
