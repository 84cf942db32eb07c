/*
 * Scores a selfie bitmap with the on-device bad-photo analyzer against the current threshold.
 * Separately, it uploads the saved selfie file as the Selfie side of the document's set for the
 * session's applicant. The two calls are independent: upload does not check isBlocked.
 */
package com.ixrevan.sns.internal.features.domain

import android.graphics.Bitmap
import com.ixrevan.sns.internal.core.domain.AppContainer
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteDocumentDescriptor
import com.ixrevan.sns.internal.features.data.repository.applicant.Try
import com.ixrevan.sns.internal.ff.FeatureFlags
import com.ixrevan.sns.internal.ml.badphotos.BadPhotoSettings
import com.ixrevan.sns.internal.ml.core.BadPhotoAnalyzer
import java.io.File

/**
 * Checks a selfie's quality and uploads it to the applicant's selfie document set.
 */
internal class SelfieUseCase(private val appContainer: AppContainer) {

    /**
     * The feature flag is read once, when the use case is built.
     */
    private val analyzer = BadPhotoAnalyzer(FeatureFlags.badPhotos.isEnabled())

    /** Whether the selfie scores below the bad-photo threshold; a skipped check blocks nothing. */
    fun isBlocked(bitmap: Bitmap): Boolean =
        (analyzer.analyze(bitmap) as? BadPhotoAnalyzer.AnalysisResult.AnalysisSuccess)
            ?.let { it.quality().value() < BadPhotoSettings.current().scoreThreshold() } ?: false

    suspend fun upload(document: Document, file: File): Try<RemoteDocumentDescriptor> {
        // The applicant id is read from the session config on every upload.
        val applicantId = appContainer.dynamicRepository.getConfig().init.applicantId
        // The set name and the document type both come from the document, and the file name is the
        // file's own.
        return appContainer.documentUploadRepository.uploadDocumentFile(
            applicantId, document.type.value, file, file.name, IdentitySide.Selfie, documentType = document.type,
        )
    }
}
