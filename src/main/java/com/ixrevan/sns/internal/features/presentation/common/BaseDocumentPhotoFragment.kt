/*
 * A base fragment for document photo screens that passes user actions to a DocumentPhotoViewModel
 * and turns its events into navigation, pickers and dialogs. Taps in the document list are logged
 * to analytics and then forwarded. The view model answers through handleEvent by opening the
 * camera, the preview, the source selector or the gallery. Results from those screens come back
 * through fragment-result listeners under fixed keys and a per-class instructions key, and each
 * one is unpacked and dispatched back to the view model. The gallery path asks for storage
 * permission on Android 9 and lower before it launches the photo picker, whose request id survives
 * state saving.
 */
package com.ixrevan.sns.internal.features.presentation.common

import android.Manifest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.base.BasePresenter
import com.ixrevan.sns.core.presentation.base.BaseViewModelFragment
import com.ixrevan.sns.core.presentation.base.StringProvider
import com.ixrevan.sns.core.widget.SNSAlertDialogBuilder
import com.ixrevan.sns.core.widget.SNSCommonBottomSheetView
import com.ixrevan.sns.internal.core.analytics.Control
import com.ixrevan.sns.internal.core.analytics.track
import com.ixrevan.sns.internal.core.common.ActivityHelper
import com.ixrevan.sns.internal.core.common.MimeTypeResolver
import com.ixrevan.sns.internal.core.common.PermissionHelper
import com.ixrevan.sns.internal.core.common.observe
import com.ixrevan.sns.internal.core.presentation.android.PhotoPickerLauncher
import com.ixrevan.sns.internal.core.presentation.common.AttachSourceSelector
import com.ixrevan.sns.internal.features.data.model.common.DocumentRef
import com.ixrevan.sns.internal.features.data.model.common.PickResult
import com.ixrevan.sns.internal.features.domain.documents.DocumentPhotoEvent
import com.ixrevan.sns.internal.features.domain.documents.DocumentPickResult
import com.ixrevan.sns.internal.features.domain.documents.DocumentResultEvent
import com.ixrevan.sns.internal.features.domain.documents.PhotoDocument
import com.ixrevan.sns.internal.features.presentation.camera.photo.document.PhotoCameraFragment
import com.ixrevan.sns.internal.features.presentation.preview.simplepreview.SimplePreviewFragment
import com.ixrevan.sns.internal.features.presentation.utils.DocumentListAdapter
import com.ixrevan.sns.internal.log.LogHolder
import com.ixrevan.sns.internal.log.logTag
import java.io.File

/**
 * Subclasses supply the binding, view state and view model types; the view model must extend
 * DocumentPhotoViewModel so the shared actions and events below apply.
 */
internal abstract class BaseDocumentPhotoFragment<V : ViewBinding, S : StringProvider.ViewState, VM : DocumentPhotoViewModel> : BaseViewModelFragment<V, S, VM>() {

    /**
     * Created in onCreate and added as a lifecycle observer. While it is null, launchPicker does
     * nothing, because a null result of tryLaunch is not false.
     */
    private var photoPicker: PhotoPickerLauncher? = null

    /**
     * Rebuilt on each dialogs emission but shown only when the storage permission is denied;
     * onDestroyView dismisses it and clears it.
     */
    private var dialog: AlertDialog? = null

    /**
     * When a subclass returns null, warning states are silently dropped.
     */
    abstract val bottomSheet: SNSCommonBottomSheetView?

    private val sourcePicker = AttachSourceSelector(
        fragment = this,
        cameraCallback = ::openCamera,
        galleryCallback = ::openGallery,
    )

    /**
     * Stays null until onViewCreated, so before then openGallery cannot request the permission on
     * older Android versions.
     */
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null

    /**
     * Every callback logs its analytics event before forwarding. "hasDocument" is false for the
     * add slot and true for a tap on an existing document.
     */
    val documentsAdapter = DocumentListAdapter(
        onAddClick = { resId ->
            analyticsDelegate.track(
                event = Control.DocumentField,
                params = mapOf("hasDocument" to false),
            )
            dispatchViewClick(resId)
        },
        onRemoveClick = { index ->
            analyticsDelegate.track(
                event = Control.DeleteButton,
                params = mapOf("index" to index),
            )
            onDocumentRemoved(index)
        },
        onDocumentClick = { doc ->
            analyticsDelegate.track(
                event = Control.DocumentField,
                params = mapOf("hasDocument" to true),
            )
            onDocumentChosen(doc)
        },
    )

    /**
     * Built from idDocSetType and the concrete class name, so different screens or doc set types
     * do not get each other's results; for doc set type T in class a.B it reads
     * instructions_request_key_T_a.B.
     */
    val instructionsRequestKey: String
        get() = "instructions_request_key_${idDocSetType}_${this::class.qualifiedName}"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered on the activity's registry. The accepted MIME types follow getGalleryType,
        // and each picked uri goes through handlePickedUri.
        photoPicker = PhotoPickerLauncher(
            registry = requireActivity().activityResultRegistry,
            tag = logTag(),
            acceptedMimeTypes = MimeTypeResolver.mimeTypesFor(getGalleryType()),
            onPicked = { _, uri -> handlePickedUri(uri) },
            pickerKind = "TYPE_UNKNOWN",
        ).apply {
            // The id stored by onSaveInstanceState is handed back, so the recreated launcher
            // carries the request that was pending before recreation.
            savedInstanceState?.getString(KEY_LAST_PICKER_REQUEST_ID)?.let(::restoreRequestId)
        }.also(lifecycle::addObserver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dialog?.dismiss()
        dialog = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is written when no request id exists, and the restore in onCreate then skips
        // too.
        photoPicker?.requestId?.let { outState.putString(KEY_LAST_PICKER_REQUEST_ID, it) }
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These listeners sit on the activity's fragment manager with this fragment as owner, so
        // they get results only while the fragment is started and are removed when it is
        // destroyed.
        requireActivity().supportFragmentManager.setFragmentResultListener(
            REQUEST_PHOTO_PICKER,
            this
        ) { requestKey, result -> onDocumentResult(requestKey, result) }

        requireActivity().supportFragmentManager.setFragmentResultListener(
            REQUEST_PHOTO_VIEWER,
            this
        ) { requestKey, result -> onViewerResult(requestKey, result) }

        requireActivity().supportFragmentManager.setFragmentResultListener(
            REQUEST_IMAGE_ROTATION,
            this
        ) { requestKey, result -> onRotationResult(requestKey, result) }

        requireActivity().supportFragmentManager.setFragmentResultListener(
            instructionsRequestKey,
            this,
        ) { requestKey, result -> onPayloadResult(requestKey, result) }

        // The positive button only closes the dialog, while the neutral one finishes the whole
        // activity; a null state leaves both texts and the message empty.
        viewModel.dialogs.observe(viewLifecycleOwner) { state ->
            dialog = SNSAlertDialogBuilder(requireContext())
                .setMessage(state?.message)
                .setPositiveButton(state?.positiveText, null)
                .setNeutralButton(state?.neutralText) { _, _ ->
                    ActivityHelper.finish(requireActivity())
                }.create()
        }

        // The view model's action runs only after the sheet is hidden, not when the button is
        // tapped.
        viewModel.warnings.observe(viewLifecycleOwner) { state ->
            if (state is DocumentPhotoViewModel.WarningState.ShowWarning) {
                bottomSheet?.let {
                    WarningBottomSheet(it) { viewModel.dispatch(state.action) }.show(
                        title = state.title,
                        buttonText = state.buttonText,
                    )
                }
            }
        }

        // The grant map is handled by handlePermissionResults, which looks only at the storage
        // permission.
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { grantResults -> handlePermissionResults(grantResults) }
    }

    /**
     * No-op by default, so removing a document has no effect unless a subclass overrides this.
     */
    open fun onDocumentRemoved(index: Int) = Unit

    /**
     * The same string picks the picker's MIME types and is passed along with each PhotoPicked
     * action.
     */
    open fun getGalleryType(): String = resources.getString(R.string.sns_gallery_type)

    open fun dispatchViewClick(resId: Int) {
        viewModel.dispatch(DocumentPhotoViewModel.ViewClick(resId))
    }

    fun dispatchCancel() {
        viewModel.dispatch(DocumentPhotoViewModel.CancelClick)
    }

    override fun handleEvent(event: BasePresenter.ViewEvent) {
        when (event) {
            is DocumentPhotoViewModel.HighlightView -> {
                highlightView(event)
            }

            is DocumentResultEvent -> {
                // Reports through the app listener under the same key the listener in
                // onViewCreated waits on.
                appListener
                    ?.notifyResult(
                        key = instructionsRequestKey,
                        introParams = event.introParams,
                        payload = event.payload,
                    )
            }

            is DocumentPhotoEvent.Capture -> {
                // Marked forResult(REQUEST_PHOTO_PICKER), so the camera's result comes back
                // through onDocumentResult.
                navigateTo(
                    screen = PhotoCameraFragment.newInstance(
                        idDocSetType = event.request.docSetId,
                        idDocSetTypeValue = event.request.docSetInfo.type,
                        country = event.request.countryCode,
                        idDocSubType = event.request.subType,
                        idDocType = event.request.docType,
                        locale = event.request.locale,
                        timestamp = event.request.timestamp,
                        source = event.request.source,
                        extra = event.request.extra,
                    ).forResult(REQUEST_PHOTO_PICKER),
                    tag = "SNSPhotoDocumentPickerFragment2",
                )
            }

            is DocumentPhotoViewModel.OpenViewer -> {
                // Its result comes back through onViewerResult under REQUEST_PHOTO_VIEWER.
                navigateTo(
                    screen = SimplePreviewFragment.newInstance(event.photos, idDocSetType).forResult(REQUEST_PHOTO_VIEWER),
                    tag = "SNSSimpleDocumentViewerFragment"
                )
            }

            // A gallery pick that ends its preview (retaken, or left open) is picked again from the gallery.
            is DocumentPhotoViewModel.RequestGalleryPermission, DocumentPhotoViewModel.PreviewCompleted -> {
                openGallery()
            }

            else -> super.handleEvent(event)
        }
    }

    fun highlightView(event: DocumentPhotoViewModel.HighlightView) {
        // Returns quietly when the view is gone or has no child with that id.
        val view = view?.findViewById<android.view.View>(event.viewId) ?: return
        sourcePicker.showSourcePicker(view)
    }

    open fun onDocumentChosen(doc: PhotoDocument) {
        // Documents with no file are ignored; the rotation result returns through
        // onRotationResult.
        doc.file?.let { file ->
            appListener?.requestRotation(
                file = file,
                rotation = doc.rotation,
                idDocSetType = idDocSetType,
                requestKey = REQUEST_IMAGE_ROTATION,
            )
        }
    }

    private fun onViewerResult(requestKey: String, result: Bundle) {
        // A result with no "result_data" entry dispatches nothing.
        result.getParcelable<DocumentPickResult>("result_data")?.let {
            viewModel.dispatch(DocumentPhotoViewModel.DocumentPicked(document = it))
        }
    }

    private fun onDocumentResult(requestKey: String, result: Bundle) {
        // Either value may be null; both are dispatched anyway, with the index, and the view model
        // decides what they mean.
        val documents = result.getParcelable<DocumentRef>("DOCUMENT_RESULT")
        val results = result.getParcelable<PickResult>("DOCUMENT_RESULTS")
        val index = result.documentIndex()
        viewModel.dispatch(
            DocumentPhotoViewModel.DocumentResultReceived(
                documents = documents,
                results = results,
                index = index,
            ),
        )
    }

    private fun onRotationResult(requestKey: String, result: Bundle) {
        val rotation = result.getInt("rotation", 0)
        // A missing rotation counts as 0, but a missing file ends the call without dispatching.
        val file = result.getSerializable("file") as File? ?: return
        viewModel.dispatch(DocumentPhotoViewModel.RotateImage(file = file, rotation = rotation))
    }

    private fun onPayloadResult(requestKey: String, result: Bundle) {
        // The payload may be null; it is sent with the intro params read from the same bundle.
        val payload = result.getParcelable<Parcelable>(KEY_PAYLOAD)
        viewModel.dispatch(
            DocumentPhotoViewModel.InstructionsAccepted(
                introParams = result.introParams(),
                payload = payload,
            ),
        )
    }

    // When the launcher exists but cannot start, the view model opens its own picker.
    fun launchPicker() {
        // The current time in milliseconds serves as the request id.
        if (photoPicker?.tryLaunch(System.currentTimeMillis().toString()) == false) {
            viewModel.startPicker()
        }
    }

    private fun handlePermissionResults(grantResults: Map<String, Boolean>) {
        // A missing entry, as in an empty map after a cancelled request, does nothing; a denial
        // shows the dialog built from the dialogs state.
        when (grantResults[Manifest.permission.READ_EXTERNAL_STORAGE]) {
            true -> launchPicker()
            false -> dialog?.show()
            else -> Unit
        }
    }

    private fun openCamera() {
        viewModel.dispatch(DocumentPhotoViewModel.CameraClick)
    }

    private fun openGallery() {
        // Only Android 9 and lower need READ_EXTERNAL_STORAGE for the picker; newer versions, or a
        // granted permission, go straight to launchPicker.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
            !PermissionHelper.hasPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            permissionLauncher?.launch(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                )
            )
        } else {
            launchPicker()
        }
    }

    private fun handlePickedUri(uri: Uri?) {
        // A null uri, which comes back when the user leaves the picker, is ignored.
        uri ?: return

        // requireContext throws when the fragment is no longer attached; that and any error from
        // dispatch is logged instead of crashing.
        try {
            requireContext().applicationContext.let { context ->
                viewModel.dispatch(
                    DocumentPhotoViewModel.PhotoPicked(
                        context = context,
                        galleryType = getGalleryType(),
                        uri = uri,
                    ),
                )
            }
        } catch (e: Exception) {
            LogHolder.error(logTag(), e.message.orEmpty(), e)
        }
    }
    /**
     * The result keys are shared by the navigateTo calls with forResult and the listeners in
     * onViewCreated, so each pair must stay equal.
     */
    companion object {
        private const val REQUEST_PHOTO_PICKER = "request_photo_picker"
        private const val REQUEST_PHOTO_VIEWER = "request_photo_viewer"
        private const val REQUEST_IMAGE_ROTATION = "request_image_rotation"
        private const val KEY_PAYLOAD = "payload"
        private const val KEY_LAST_PICKER_REQUEST_ID = "last_picker_request_id"
    }
}
