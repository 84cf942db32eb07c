/*
 * Passes each reported error and its message to the repository's error log, but only while error
 * reporting is on in the configuration.
 */
package com.ixrevan.fisherman.impl.log

import com.ixrevan.fisherman.ErrorReporter
import com.ixrevan.fisherman.FishermanConfiguration
import com.ixrevan.fisherman.impl.repository.FingerprintRepository

internal class FishermanErrorReporter(
    private val configuration: FishermanConfiguration,
    private val repository: FingerprintRepository,
) : ErrorReporter {

    override suspend fun reportError(message: String, e: Throwable) {
        // When reporting is off, the error is dropped and the repository is never called.
        if (!configuration.errorReportingEnabled) return

        repository.logError(message, e)
    }

}
