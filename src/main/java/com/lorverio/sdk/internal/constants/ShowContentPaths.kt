/*
 * Dot-separated paths into a show response body, each rooted at data, pointing at card fields and
 * four identity document values.
 */
package com.lorverio.sdk.internal.constants

object ShowContentPaths {
    const val CARD_PAN = "data.card.pan"
    const val CARD_EXPIRY_DATE = "data.card.expiryDate"
    const val CARD_CVV = "data.card.cvv"
    const val DOCUMENT_PASSPORT = "data.documentPassport"
    const val DOCUMENT_LICENSE = "data.documentLicense"
    const val DOCUMENT_SSN = "data.documentSsn"
    const val DOCUMENT_ID_CARD = "data.documentIdCard"
}
