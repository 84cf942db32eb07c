package com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid

import com.ixrevan.sns.internal.log.LogHolder

/** The log of the eID scan. */
object EidLogger {
    /**
     * Always logs at debug level.
     */
    fun log(tag: String, message: String) = LogHolder.d(tag, message)
}
