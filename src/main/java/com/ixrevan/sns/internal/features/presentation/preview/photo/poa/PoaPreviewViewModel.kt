/*
 * Shows the proof-of-address photo preview on top of PhotoPreviewViewModel, passing it the shared
 * DocumentsController and the label mapper. Its one change is the list of accepted document types
 * in a warning, which it fills from the preset that PresetLoader loads.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.poa

import androidx.lifecycle.SavedStateHandle
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.data.repository.extensions.ExtensionsRepository
import com.ixrevan.sns.internal.features.domain.LocationUseCase
import com.ixrevan.sns.internal.features.domain.PresetLoader
import com.ixrevan.sns.internal.features.domain.documents.DocumentLabelMapper
import com.ixrevan.sns.internal.features.domain.documents.DocumentState
import com.ixrevan.sns.internal.features.domain.preview.PreviewRepository
import com.ixrevan.sns.internal.features.presentation.preview.photo.common.PhotoPreviewViewModel
import com.ixrevan.sns.internal.features.presentation.utils.DocumentsController

/**
 * The proof-of-address photo preview: a review warning names the document types that the step's
 * preset takes ("{docTypes}").
 */
internal class PoaPreviewViewModel(
    document: Document,
    handle: SavedStateHandle,
    commonRepository: CommonRepository,
    dynamicRepository: DynamicRepository,
    extensionsRepository: ExtensionsRepository,
    locationUseCase: LocationUseCase,
    documentsController: DocumentsController,
    previewRepository: PreviewRepository,
    private val presetLoader: PresetLoader,
    labelMapper: DocumentLabelMapper,
) : PhotoPreviewViewModel(
    document, handle, commonRepository, dynamicRepository, extensionsRepository, locationUseCase, previewRepository,
    documentsController, labelMapper,
) {
    /**
     * The preset is loaded again for each warning. A failed load, or a preset without types, gives
     * an empty list, so the warning then names no types. A preset with two type entries gives
     * those two entries' type values, in their order.
     */
    override suspend fun labelled(warning: DocumentState.Warning) =
        warning.copy(availableDocs = presetLoader.load().getOrNull()?.type?.map { it.type }.orEmpty())
}
