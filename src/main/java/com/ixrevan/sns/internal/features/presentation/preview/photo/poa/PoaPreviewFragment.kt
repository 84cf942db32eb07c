/*
 * Shows the proof-of-address preview by supplying only PoaPreviewViewModelFactory, built from the
 * base fragment's document, service locator and arguments.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.poa

import com.ixrevan.sns.internal.features.presentation.preview.photo.common.CommonPhotoPreviewFragment

/**
 * The proof-of-address photo preview; its arguments are [CommonPhotoPreviewFragment.arguments].
 */
internal class PoaPreviewFragment : CommonPhotoPreviewFragment() {
    override fun createFactory() = PoaPreviewViewModelFactory(document, this, serviceLocator, arguments)
}
