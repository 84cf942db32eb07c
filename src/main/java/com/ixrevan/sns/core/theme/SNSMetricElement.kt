package com.ixrevan.sns.core.theme

/**
 * The sizes of the SDK's screens, in pixels, that an app theme ([SNSTheme]) may set.
 */
enum class SNSMetricElement {
    /**
     * Keys of SNSTheme.metrics. SNSCardView.setCardStyle uses one as its corner radius.
     */
    BOTTOM_SHEET_CORNER_RADIUS,
    LIST_SEPARATOR_HEIGHT,
    LIST_SEPARATOR_MARGIN_LEFT,
    LIST_SEPARATOR_MARGIN_RIGHT,
    SCREEN_HORIZONTAL_MARGIN,
    DOCUMENT_FRAME_CORNER_RADIUS,
    DOCUMENT_FRAME_CORNER_SIZE,
    DOCUMENT_FRAME_BORDER_WIDTH,
    SUMSUB_ID_CARD_STYLE,
}
