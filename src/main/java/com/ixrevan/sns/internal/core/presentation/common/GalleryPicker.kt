/*
 * Lets the user pick a file through the system document picker and delivers it as a
 * DocumentPickerResult marked as coming from the gallery. pickDocument stores the request and asks
 * ExternalStoragePermission first, and its grant callback launches the picker for the stored
 * request. The picked Uri is turned into a local file in lifecycleScope and passed to onResult. A
 * cancelled pick or an unresolvable Uri delivers nothing.
 */
package com.ixrevan.sns.internal.core.presentation.common

import android.content.Context
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.copyToTempFile
import com.ixrevan.sns.internal.features.data.model.common.DocumentPickerResult
import com.ixrevan.sns.internal.features.domain.documents.GalleryRequest
import java.io.File
import kotlinx.coroutines.launch

internal class GalleryPicker :
    LifecycleComponent {

    private var pendingRequest by parcelable<GalleryRequest>(KEY_PENDING_REQUEST)

    private val storagePermission = ExternalStoragePermission(this) {
        restorePendingRequest()
    }

    override val componentName: String get() = "GalleryPicker"

    private var documentPickerLauncher: ActivityResultLauncher<Array<String>>? = null
    val onResult: (DocumentPickerResult) -> Unit

    /**
     * The picker can hang off a fragment directly or off a parent component, as
     * DocPickerWithPreview does.
     */
    constructor(
        fragment: BaseFragment,
        onResult: (DocumentPickerResult) -> Unit,
    ) : super(fragment) {
        this.onResult = onResult
    }

    constructor(
        parent: LifecycleComponent,
        onResult: (DocumentPickerResult) -> Unit,
    ) : super(parent) {
        this.onResult = onResult
    }

    override fun onViewCreated() {
        // The launcher is registered without a lifecycle owner, so onViewDestroyed must unregister
        // it by hand.
        documentPickerLauncher = activityResultRegistry.register(
            tagFor(REQUEST_PICK_DOCUMENT_KEY),
            ActivityResultContracts.OpenDocument(),
            ::handlePickedUri
        )
    }

    override fun onViewDestroyed() {
        documentPickerLauncher?.unregister()
        documentPickerLauncher = null
    }

    private fun restorePendingRequest() {
        pendingRequest?.let { launchPicker(it) }
    }

    private fun launchPicker(request: GalleryRequest) {
        val mimeTypes: Array<String> = request.mimeTypes ?: emptyArray()
        // The fold starts from the image picker and switches to the document picker once any type
        // lacks "image", and later image types keep that switch. For example, image/jpeg with
        // application/pdf gives SystemDocumentPicker, while null or only image types give
        // SystemImagePicker.
        val screen = mimeTypes.fold(Screen.SystemImagePicker) { screen, mimeType ->
            return@fold when (mimeType.contains("image")) {
                true -> screen
                else -> Screen.SystemDocumentPicker
            }
        }
        // If the launcher is null, nothing launches and no screen is tracked.
        documentPickerLauncher?.launch(mimeTypes) ?: return
        analytics.track(screen, request.type.value)
    }

    fun pickDocument(request: GalleryRequest) {
        pendingRequest = request
        storagePermission.requestPermission()
    }

    fun handlePickedUri(uri: Uri?) {
        val request = pendingRequest ?: return
        // The request is cleared before resolving, so a late or repeated callback arriving with no
        // pending request is ignored.
        pendingRequest = null
        if (uri != null) {
            lifecycleScope.launch {
                context.resolveDocumentFile(uri, request.countryCode)?.let {
                    onResult(it)
                }
            }
        }
    }

    private suspend fun Context.resolveDocumentFile(
        uri: Uri,
        countryCode: String?,
        idDocType: String? = null,
    ): DocumentPickerResult? {
        // For file Uris the decoded path is used. Other schemes are copied to a temporary file, and
        // an empty path is rejected.
        val url = if (uri.scheme?.startsWith("file") == true) {
            uri.path
        } else {
            copyToTempFile(null, uri)?.path
        }?.takeIf { it.isNotEmpty() } ?: return null
        val file = File(url.replace("file://", ""))
        return DocumentPickerResult(
            data = file,
            destination = file,
            countryCode = countryCode,
            idDocType = idDocType,
            mimeType = null,
            sourceUri = null,
            fromGallery = true
        )
    }

    private companion object {
        const val REQUEST_PICK_DOCUMENT_KEY = "GALLERY_PICKER"
        const val KEY_PENDING_REQUEST = "PENDING_GALLERY_REQUEST"
    }
}
