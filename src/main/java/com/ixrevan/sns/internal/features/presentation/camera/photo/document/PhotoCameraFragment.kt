/*
 * Builds a camera screen for one document type from its arguments bundle and hands the captured
 * picture back to the screen that opened it. newInstance packs the arguments, and documentType and
 * idDocSetType read them back through requireArguments, so both are valid only once arguments are
 * set. CameraDelegate runs the camera. When it reports PictureTaken, the file is wrapped in a
 * DocumentRef and passed to finishWithResult with RESULT_OK. Gallery results are dropped, which
 * matches the false gallery flag given to DocumentCaptureSettings.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo.document

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.databinding.FragmentCameraBinding
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.presentation.camera.CameraEvent
import com.ixrevan.sns.internal.features.data.model.common.DocumentRef
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.presentation.camera.CameraDelegate
import com.ixrevan.sns.internal.features.presentation.camera.CameraViewModel
import com.ixrevan.sns.internal.features.presentation.camera.options.CaptureOptions
import com.ixrevan.sns.internal.features.presentation.camera.settings.DocumentCaptureSettings

/**
 * The document camera screen: a picture of the document requested by its arguments goes back to the screen that
 * asked for it as "DOCUMENT_RESULT".
 */
internal class PhotoCameraFragment : BaseFragment() {

    override val screen: Screen = Screen.CameraScreen

    /**
     * Falls back to DocumentType.fromValue(null) when the bundle has no parcelable under
     * "idDocSetTypeValue". newInstance always stores one, so the fallback only matters for a
     * fragment given arguments some other way.
     */
    private val documentType: DocumentType
        get() = requireArguments().getParcelable("idDocSetTypeValue") ?: DocumentType.fromValue(null)

    /**
     * A missing key gives an empty string, never null.
     */
    override val idDocSetType: String get() = requireArguments().getString("idDocSetType").orEmpty()

    /**
     * The factory runs on the first access to viewModel, when arguments are already readable.
     * createSavedStateHandle gives the view model state that survives process recreation.
     */
    override val viewModel: CameraViewModel by viewModels {
        viewModelFactory {
            initializer {
                CameraViewModel(documentType, null, null, false, serviceLocator.commonRepository, serviceLocator.dataRepository, createSavedStateHandle())
            }
        }
    }

    /**
     * Every handler is a lambda, so viewModel and documentType are not read while the fragment is
     * being constructed. takePictureClickHandler can refer to cameraDelegate for the same reason.
     * Only PictureTaken events finish the screen, and all other camera events are ignored.
     */
    private val cameraDelegate: CameraDelegate = CameraDelegate(
        fragment = this,
        stateHolder = { viewModel.cameraStateHolder },
        delegateConfig = { CameraDelegate.DelegateConfig(CaptureOptions(requestAutoFocus = true), DocumentCaptureSettings(false, documentType)) },
        cameraEventHandler = { event -> (event as? CameraEvent.PictureTaken)?.file?.let(::finishWithPicture) },
        takePictureClickHandler = { cameraDelegate.takePicture("manual_") },
        onBackPressedHandler = { requireActivity().onBackPressedDispatcher.onBackPressed() },
        onGalleryResult = {},
    )

    /**
     * Only the root view is returned and the binding is not kept, so this screen never reaches its
     * child views directly.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentCameraBinding.inflate(inflater, container, false).root

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean? = cameraDelegate.onKeyDown(keyCode, event)

    /**
     * The same file fills both file slots of the DocumentRef. Rotation 0, no metadata and
     * isFromGallery false mark a fresh camera shot.
     */
    private fun finishWithPicture(file: java.io.File) {
        val document = DocumentRef(file, file, rotation = 0, documentMetadata = null, isFromGallery = false)
        // The caller reads the DocumentRef from the result bundle under "DOCUMENT_RESULT".
        finishWithResult(Activity.RESULT_OK, bundleOf("DOCUMENT_RESULT" to document))
    }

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
            // Only idDocSetType and idDocSetTypeValue are read back by this class. The other
            // values, nulls included, are stored as they are for whoever reads the bundle.
            arguments = bundleOf(
                "idDocSetType" to idDocSetType, "idDocSetTypeValue" to idDocSetTypeValue, "country" to country,
                "idDocSubType" to idDocSubType, "idDocType" to idDocType, "locale" to locale,
                "timestamp" to timestamp, "source" to source, "extra" to extra,
            )
        }
    }
}
