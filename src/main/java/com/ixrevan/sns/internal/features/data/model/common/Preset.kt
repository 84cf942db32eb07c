package com.ixrevan.sns.internal.features.data.model.common

/**
 * The proof-of-address step's settings: the accepted document types, whether a second file may be
 * attached, and whether an identity document is accepted as proof.
 */
data class Preset(
    val allowSecondDocument: Boolean,
    val options: Options?,
    val type: List<PoaDocumentType>?,
) {
    /**
     * When options is null, the setting is not given at all.
     */
    data class Options(val allowPoiAsPoa: Boolean)
}

/**
 * An accepted proof-of-address type, how many months back it may be dated and its sub-types.
 */
data class PoaDocumentType(val type: String, val validMonths: Number?, val subTypes: List<String>?)
