/*
 * Lists supported document kinds, each paired with a lowercase string identifier.
 */
package com.lorverio.sdk.api.types

/**
 * Class describing Document details
 *
 */
enum class DocumentType(val wireValue: String) {
    SSN("ssn"),
    ID_CARD("id_card"),
    LICENSE("license"),
    PASSPORT("passport")
}
