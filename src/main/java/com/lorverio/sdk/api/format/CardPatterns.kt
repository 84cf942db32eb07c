/*
 * Holds shared regex-and-replacement pairs that Serializer maps its values onto.
 */
package com.lorverio.sdk.api.format

/**
 * Standard patterns details
 *
 */
object CardPatterns {
    val panWithDashes = Pattern(Regex("(\\d{4})(\\d{4})(\\d{4})(\\d{4})"), "$1-$2-$3-$4")
    val panWithSpaces = Pattern(Regex("(\\d{4})(\\d{4})(\\d{4})(\\d{4})"), "$1 $2 $3 $4")
    val expiryFull = Pattern(Regex("(\\d{2})(\\d{4})"), "$1/$2")
    /**
     * Skips the middle two digits of a six-digit input, so 123456 becomes 12/56.
     */
    val expiryShort = Pattern(Regex("(\\d{2})\\d{2}(\\d{2})"), "$1/$2")
}
