package com.ixrevan.sns.core.theme

/**
 * The parts of the SDK's screens whose colour an app theme ([SNSTheme]) may set.
 */
enum class SNSColorElement {
    /**
     * Keys of SNSTheme.colors. ColorElementResolver.bind tints a checked button with FIELD_CONTENT
     * and an unchecked one with CONTENT_WEAK.
     */
    CONTENT_WEAK,
    CONTENT_CRITICAL,
    CONTENT_WARNING,
    CONTENT_SUCCESS,
    FIELD_CONTENT,
    FIELD_PLACEHOLDER,
    LIST_SEPARATOR,
    LIST_SELECTED_ITEM_BACKGROUND,
    BOTTOM_SHEET_BACKGROUND,
    PROGRESS_BAR_TINT,
}
