package com.ixrevan.sns.internal.core.exception

/**
 * Thrown when the SDK state was restored after process death and the static callbacks were lost.
 */
internal class SNSCallbacksLostOnRestoreException : RuntimeException(
    "SDK state was restored after process death; static callbacks were lost."
)
