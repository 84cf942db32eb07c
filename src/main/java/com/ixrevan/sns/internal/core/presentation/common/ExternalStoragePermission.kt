/*
 * Makes sure the external storage read permission is held before calling onPermissionGranted, and
 * asks the system only when the permission is not already held. A denial shows an alert whose
 * negative button opens the app's settings page. The permission launcher exists only between
 * onViewCreated and onViewDestroyed.
 */
package com.ixrevan.sns.internal.core.presentation.common

import android.Manifest
import android.content.DialogInterface
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import com.ixrevan.sns.core.widget.SNSAlertDialogBuilder
import com.ixrevan.sns.internal.core.common.PermissionHelper
import com.ixrevan.sns.internal.core.common.openApplicationSettings
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository

internal class ExternalStoragePermission(
    parent: LifecycleComponent,
    private val onPermissionGranted: () -> Unit,
) : AlertDialogComponent(parent) {

    private val storagePermission: String = Manifest.permission.READ_EXTERNAL_STORAGE
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null

    override val componentName: String get() = "ExternalStoragePermission"

    override fun onViewCreated() {
        // The launcher is registered with the view lifecycle owner under a key from tagFor, and it
        // is released again in onViewDestroyed.
        permissionLauncher = activityResultRegistry.register(
            tagFor(PERMISSION_REQUEST_KEY),
            viewLifecycleOwner,
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            handlePermissionResult(result)
        }
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        permissionLauncher?.unregister()
        permissionLauncher = null
    }

    private fun handlePermissionResult(result: Map<String, Boolean>) {
        // A missing entry counts as a denial, so the dialog also shows when the result map lacks
        // this permission.
        if (result[storagePermission] == true) {
            onPermissionGranted()
        } else {
            showDialog()
        }
    }

    fun requestPermission() {
        when {
            hasStoragePermission() -> {
                onPermissionGranted()
            }
            else -> {
                // With no launcher, before onViewCreated or after onViewDestroyed, the ?. call
                // does nothing, and neither the callback nor the dialog runs.
                permissionLauncher?.launch(arrayOf(storagePermission))
            }
        }
    }

    // The read permission is only checked up to Android 9.
    fun hasStoragePermission() = Build.VERSION.SDK_INT > Build.VERSION_CODES.P || PermissionHelper.hasPermission(context, storagePermission)

    override fun createDialog(strings: DynamicRepository.DynamicStrings): AlertDialog {
        // The OK button has no listener and only dismisses the dialog, while Settings opens the
        // application settings through the activity.
        return SNSAlertDialogBuilder(fragment.requireContext())
            .setMessage(strings("sns_alert_lackOfPhotoLibraryPermissions"))
            .setPositiveButton(strings("sns_alert_action_ok"), null)
            .setNegativeButton(strings("sns_alert_action_settings"), ::openAppSettings)
            .create()
    }

    private fun openAppSettings(dialogInterface: DialogInterface, which: Int) {
        activity.openApplicationSettings()
    }

    private companion object {
        const val PERMISSION_REQUEST_KEY = "PERMISSION_EXTERNAL_STORAGE"
    }
}
