package com.ixrevan.sns.internal.features.data.model.common

/**
 * The side of a document; [value] is the wire name sent with an upload.
 */
enum class IdentitySide(val value: String) {
    /**
     * value, not the enum name, is what is sent: Front goes as "FRONT_SIDE".
     */
    Front("FRONT_SIDE"),
    Back("BACK_SIDE"),
    Selfie("SELFIE"),
}
