package com.ixrevan.sns.internal.features.data.model.common

import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository.DynamicStrings

/**
 * A document type such as "PASSPORT" or "ID_CARD".
 */
data class IdDocType(val value: String) {
    /**
     * The type's name from the strings ("sns_idDocType_<type>"), or the type itself when they have none.
     */
    fun localizedName(strings: DynamicStrings): String = strings["sns_idDocType_$value"] ?: value

    companion object {
        /**
         * Wraps the string as it is. Any string gives a type.
         */
        fun parseDocumentType(value: String): IdDocType = IdDocType(value)
    }
}
