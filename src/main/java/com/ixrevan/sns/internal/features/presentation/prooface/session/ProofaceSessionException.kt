/*
 * Defines the session error type, passing message, details and cause unchanged to
 * SNSGeneralException.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.session

import com.ixrevan.sns.core.data.model.SNSGeneralException

internal class ProofaceSessionException(
    message: String? = null,
    details: String? = null,
    cause: Throwable? = null,
) : SNSGeneralException(message, details, cause)
