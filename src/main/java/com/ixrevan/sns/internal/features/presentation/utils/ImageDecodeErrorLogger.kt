/*
 * Logs an image decode failure as an error to the KIBANA logger, using the exception given at
 * construction and a tag taken from the caller's scope.
 */
package com.ixrevan.sns.internal.features.presentation.utils

import com.ixrevan.sns.internal.log.LogHolder
import com.ixrevan.sns.internal.log.LoggerType
import com.ixrevan.sns.internal.log.logTag
import kotlinx.coroutines.CoroutineScope

internal class ImageDecodeErrorLogger(private val exception: Throwable) {

    operator fun invoke(scope: CoroutineScope) {
        LogHolder
            .logger(LoggerType.KIBANA)
            .e(
                scope.logTag(),
                "Can't decode image",
                exception,
            )
    }

}
