package com.ixrevan.sns.core.theme

/**
 * The text styles of the SDK's screens that an app theme ([SNSTheme]) may set.
 */
enum class SNSTypographyElement {
    /**
     * Keys of SNSTheme.fonts, looked up by TextView.applyTextStyle.
     */
    SUBTITLE2,
}
