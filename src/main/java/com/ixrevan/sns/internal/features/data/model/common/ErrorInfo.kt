package com.ixrevan.sns.internal.features.data.model.common

/**
 * An error a screen showed to the user, with its [message].
 */
data class ErrorInfo(val message: String?)
