package com.ixrevan.sns.internal.features.presentation.preview.photo.identity

import com.ixrevan.sns.internal.features.presentation.preview.photo.common.CommonPhotoPreviewFragment

/**
 * The identity document's photo preview; its arguments are [CommonPhotoPreviewFragment.arguments].
 */
internal class IdentityPhotoPreviewFragment : CommonPhotoPreviewFragment() {
    /**
     * Same screen as the common preview, with the view model built by
     * [IdentityPhotoViewModelFactory].
     */
    override fun createFactory() = IdentityPhotoViewModelFactory(document, this, serviceLocator, arguments)
}
