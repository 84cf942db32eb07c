package com.ixrevan.sns.internal.features.presentation.camera.settings

import com.ixrevan.sns.internal.features.data.model.common.DocumentType

/**
 * What the camera screen offers for [docType]: [allowGallery] adds a pick from the gallery.
 */
internal data class DocumentCaptureSettings(val allowGallery: Boolean, val docType: DocumentType)
