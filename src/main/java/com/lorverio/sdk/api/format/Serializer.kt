package com.lorverio.sdk.api.format

/**
 * Class describing serializer
 *
 */
enum class Serializer {
    PAN_WITH_DASHES, // AAAA-BBBB-CCCC-DDDD
    PAN_WITH_SPACES, // AAAA BBBB CCCC DDDD
    EXPIRY_FULL,     // MM/YYYY
    EXPIRY_SHORT;    // MM/YY

    /**
     * The when is exhaustive, so a new entry will not compile until it is mapped to a pattern.
     */
    fun pattern(): Pattern = when (this) {
        PAN_WITH_DASHES  -> CardPatterns.panWithDashes
        PAN_WITH_SPACES  -> CardPatterns.panWithSpaces
        EXPIRY_FULL      -> CardPatterns.expiryFull
        EXPIRY_SHORT     -> CardPatterns.expiryShort
    }
}
