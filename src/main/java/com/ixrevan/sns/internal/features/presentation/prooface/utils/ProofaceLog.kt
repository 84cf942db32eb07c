/*
 * Forward error and debug messages, with an optional throwable, to ProofaceLogger.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.utils

internal fun logError(message: String, t: Throwable? = null) = ProofaceLogger.INSTANCE.logError(message, t)

internal fun logDebug(message: String, t: Throwable? = null) = ProofaceLogger.logDebug(message, t)
