package com.ixrevan.sns.internal.features.presentation.preview.photo.identity

import androidx.lifecycle.SavedStateHandle
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.DocumentRef
import com.ixrevan.sns.internal.features.data.repository.applicant.DocumentUploadRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.domain.DocumentRotator
import com.ixrevan.sns.internal.features.domain.PhotoQualityChecker
import com.ixrevan.sns.internal.features.domain.PreviewDocumentUseCase
import com.ixrevan.sns.internal.features.presentation.preview.photo.common.PhotoPreviewViewModel
import com.ixrevan.sns.internal.features.presentation.utils.DocumentsController

/**
 * The identity document's [DocumentsController]: a photo whose country and type the applicant chose
 * (a selector) carries them in its metadata; without a selector they are guessed from the step's
 * settings ([PreviewDocumentUseCase]) and sent beside the image.
 */
internal class IdentityPhotoUseCase(
    private val document: Document,
    private val handle: SavedStateHandle,
    dynamicRepository: DynamicRepository,
    photoQualityChecker: PhotoQualityChecker,
    rotator: DocumentRotator,
    uploadRepository: DocumentUploadRepository,
    private val previewUseCase: PreviewDocumentUseCase,
) : DocumentsController(document, dynamicRepository, photoQualityChecker, rotator, uploadRepository), IdentitySettings {

    /**
     * True when the photo in the saved state has no "idDocType" in its metadata, and also when
     * there is no photo or no metadata.
     */
    override fun isNoSelector(): Boolean =
        handle.get<DocumentRef>(PhotoPreviewViewModel.ARG_DOCUMENT)?.documentMetadata?.get("idDocType") == null

    /**
     * The detected values come first in the sum, so for a key in both maps the photo's own value
     * wins.
     */
    override suspend fun metadataOf(doc: DocumentRef): Map<String, String> =
        if (isNoSelector()) previewUseCase.detect(document) + super.metadataOf(doc) else super.metadataOf(doc)
}
