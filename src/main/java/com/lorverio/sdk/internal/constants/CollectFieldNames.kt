/*
 * Field-name strings for card parts and identity documents, kept as compile-time constants for use
 * in annotations and when branches.
 */
package com.lorverio.sdk.internal.constants

object CollectFieldNames {
    const val COLLECT_CARD_PAN = "pan"
    const val COLLECT_CARD_EXPIRY = "expiry"
    const val COLLECT_CARD_CVV = "cvv"
    const val COLLECT_SSN = "ssn"
    const val COLLECT_LICENSE = "license"
    const val COLLECT_PASSPORT = "passport"
    const val COLLECT_ID_CARD = "id_card"
}
