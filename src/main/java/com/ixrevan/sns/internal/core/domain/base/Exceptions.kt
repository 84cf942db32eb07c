package com.ixrevan.sns.internal.core.domain.base

import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import java.io.IOException

/**
 * The SDK's exception for a failure of a use case: an SDK exception stays, a failed connection is a
 * network error, anything else an unknown error.
 */
internal fun mapException(commonRepository: CommonRepository, e: Exception): SNSException = when (e) {
    is SNSException -> e
    is IOException -> SNSException.Network(e)
    else -> SNSException.Unknown(e)
}
