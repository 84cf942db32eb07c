/*
 * Names the fixed operations passed to submitKycData and the secure field composables: document
 * submits, plus card-field and document reveals.
 */
package com.lorverio.sdk.api

/**
 * Predefined SDK operations.
 */
enum class SdkOperation {
    SUBMIT_DOCUMENT_ID,
    SUBMIT_DOCUMENT_SSN,
    SUBMIT_DOCUMENT_DRIVERS_LICENCE,
    SUBMIT_DOCUMENT_PASSPORT,
    REVEAL_CARD_PAN,
    REVEAL_CARD_CVV,
    REVEAL_CARD_EXPIRY,
    REVEAL_DOCUMENT_ID,
    REVEAL_DOCUMENT_DRIVERS_LICENCE,
    REVEAL_DOCUMENT_PASSPORT,
    REVEAL_DOCUMENT_SSN;
}
