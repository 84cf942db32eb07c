package com.ixrevan.sns.core.widget

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Builds the SDK's alert dialogs in the SDK theme.
 */
class SNSAlertDialogBuilder(context: Context) : MaterialAlertDialogBuilder(context) {
    companion object {
        @JvmStatic
        fun showWithThemeExtension(dialog: AlertDialog) {
            // Only shows the dialog; nothing else is applied here.
            dialog.show()
        }
    }
}
