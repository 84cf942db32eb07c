package com.ixrevan.sns.internal.features.presentation.camera.photo.document

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.ixrevan.sns.internal.features.data.model.common.DocumentType

/**
 * Stand-in for the document camera screen (the camera is a device): it only carries its request, no
 * capture is made here.
 */
internal class PhotoCameraFragment : Fragment() {
    companion object {
        fun newInstance(
            idDocSetType: String,
            idDocSetTypeValue: DocumentType,
            country: String?,
            idDocSubType: String?,
            idDocType: String?,
            locale: String?,
            timestamp: Long,
            source: String?,
            extra: Bundle?,
        ) = PhotoCameraFragment().apply {
            arguments = bundleOf(
                "idDocSetType" to idDocSetType, "idDocSetTypeValue" to idDocSetTypeValue, "country" to country,
                "idDocSubType" to idDocSubType, "idDocType" to idDocType, "locale" to locale,
                "timestamp" to timestamp, "source" to source, "extra" to extra,
            )
        }
    }
}
