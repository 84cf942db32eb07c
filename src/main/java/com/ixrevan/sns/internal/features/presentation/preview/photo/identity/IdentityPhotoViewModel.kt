package com.ixrevan.sns.internal.features.presentation.preview.photo.identity

import androidx.lifecycle.SavedStateHandle
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.data.repository.extensions.ExtensionsRepository
import com.ixrevan.sns.internal.features.domain.LocationUseCase
import com.ixrevan.sns.internal.features.domain.documents.IdentityDocumentNameResolver
import com.ixrevan.sns.internal.features.domain.preview.PreviewRepository
import com.ixrevan.sns.internal.features.presentation.preview.photo.common.PhotoPreviewViewModel

/**
 * The identity document's photo preview: its [IdentityPhotoUseCase] sends the document's country and
 * type with the image, and warnings are worded for a step with or without a selector.
 */
internal class IdentityPhotoViewModel(
    document: Document,
    handle: SavedStateHandle,
    commonRepository: CommonRepository,
    dynamicRepository: DynamicRepository,
    extensionsRepository: ExtensionsRepository,
    locationUseCase: LocationUseCase,
    previewRepository: PreviewRepository,
    identityPhotoUseCase: IdentityPhotoUseCase,
    nameResolver: IdentityDocumentNameResolver,
) : PhotoPreviewViewModel(
    document, handle, commonRepository, dynamicRepository, extensionsRepository, locationUseCase, previewRepository,
    identityPhotoUseCase, nameResolver,
), IdentityPreviewView
