/*
 * The body of a failure report: its message and stack trace as text.
 */
package com.ixrevan.fisherman.impl.data.model

import kotlinx.serialization.Serializable

@Serializable
internal data class ErrorReport(
    val message: String,
    val stackTrace: String,
)
