package com.ixrevan.sns.internal.features.presentation.camera.photo.selfie

import android.os.Bundle
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.internal.features.data.model.common.DocumentType

/**
 * The legacy selfie screen ([SelfieCameraFragment]), opened while the selfie capture screen is switched off; its
 * arguments are those that [SelfieCameraFactory] reads.
 */
internal object LegacySelfieCapture {
    fun newInstance(type: DocumentType, galleryAvailable: Boolean, countryCode: String?): BaseFragment =
        SelfieCameraFragment().apply {
            // The keys must match what SelfieCameraFactory reads from the handle. A null country
            // code is left out, and the factory then reads null.
            arguments = Bundle().apply {
                putString("EXTRA_DOCUMENT_TYPE", type.value)
                putBoolean("EXTRA_GALLERY_AVAILABLE", galleryAvailable)
                if (countryCode != null) putString("EXTRA_COUNTRY_CODE", countryCode)
            }
        }
}
