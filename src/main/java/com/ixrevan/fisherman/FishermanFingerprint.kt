/*
 * Value returned by a successful capture, holding only the visitor identifier.
 */
package com.ixrevan.fisherman

data class FishermanFingerprint(
    val visitorId: String
)
