/*
 * Declares the suspend contract for reading an MRTD chip through an IsoDep connection while
 * reporting integer progress, and the outcomes a read returns: Success, or an ErrorResult
 * (AuthFailed, TagLost, ReadFailed) that carries a message.
 */
package com.ixrevan.sns.internal.features.domain.preview.photo.mrtd

import android.nfc.tech.IsoDep
import com.ixrevan.sns.internal.features.data.repository.applicant.DocumentUploadRepository
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository

internal abstract class MrtdReadUseCase(
    val applicantRepository: DocumentUploadRepository,
    val commonRepository: CommonRepository,
) {
    abstract suspend fun read(isoDep: IsoDep, onProgress: (Int) -> Unit): ReadOutcome

    companion object

    data object AuthFailed : ErrorResult {
        override val message = "Authentication failed"

        override fun toString(): String = "MRTDAuthFailed"
    }

    sealed interface ErrorResult : ReadOutcome {
        val message: String
    }

    data class ReadFailed(val t: Throwable? = null) : ErrorResult {
        /**
         * Falls back to a fixed text when no throwable is given or its message is null, so message
         * is never null.
         */
        override val message = t?.message ?: "Unknown error"

        override fun toString(): String = "MRTDReadFailed(t=$t)"
    }

    interface ReadOutcome

    data object Success : ReadOutcome {
        override fun toString(): String = "MRTDReadSuccess"
    }

    data object TagLost : ErrorResult {
        override val message = "Tag was lost"

        override fun toString(): String = "MRTDTagLost"
    }
}
