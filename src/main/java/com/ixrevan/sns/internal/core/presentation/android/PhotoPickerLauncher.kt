package com.ixrevan.sns.internal.core.presentation.android

import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Opens the system document picker for [acceptedMimeTypes] through [registry] and hands the picked
 * document (null when none was picked) to [onPicked] with the id of the request that opened it.
 */
internal class PhotoPickerLauncher(
    private val registry: ActivityResultRegistry,
    private val tag: String,
    private val acceptedMimeTypes: Array<String>,
    private val onPicked: (requestId: String?, uri: Uri?) -> Unit,
    private val pickerKind: String,
) : DefaultLifecycleObserver {

    private var launcher: ActivityResultLauncher<Array<String>>? = null

    /** The id of the last request, kept so a result after recreation still reaches [onPicked]. */
    var requestId: String? = null
        private set

    fun restoreRequestId(id: String) {
        requestId = id
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Registered in onCreate under tag and kind, so the registry can deliver a pending result
        // to a recreated owner. Two launchers need different keys.
        launcher = registry.register("$tag#$pickerKind", owner, ActivityResultContracts.OpenDocument()) { uri ->
            onPicked(requestId, uri)
        }
    }

    /** Opens the picker; false when it is not registered yet. */
    fun tryLaunch(id: String): Boolean {
        // The launcher is null until onCreate has run.
        val launcher = launcher ?: return false
        // Set before launching, so the result is reported under this request.
        requestId = id
        launcher.launch(acceptedMimeTypes)
        return true
    }
}
