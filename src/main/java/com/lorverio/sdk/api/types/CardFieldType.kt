package com.lorverio.sdk.api.types

/**
 * Class describing card details
 *
 */
enum class CardFieldType(val wireValue: String) {
    /**
     * wireValue is the lowercase string sent to the backend, so renaming an entry does not change
     * the payload.
     */
    PAN("pan"),
    CVV("cvv"),
    EXPIRY("expiry"),
}
