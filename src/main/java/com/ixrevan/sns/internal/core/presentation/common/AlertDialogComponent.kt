/*
 * Builds an AlertDialog from the dynamic strings supplied by a subclass, shows it through the
 * themed builder and keeps it so it can be re-shown or dismissed. The dialog is created inside the
 * component's launch coroutine, so it appears only after the strings arrive. It is dismissed and
 * forgotten when the fragment view is destroyed.
 */
package com.ixrevan.sns.internal.core.presentation.common

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.core.widget.SNSAlertDialogBuilder
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository

internal abstract class AlertDialogComponent : LifecycleComponent {

    constructor(parent: LifecycleComponent) : super(parent)

    constructor(fragment: BaseFragment) : super(fragment)

    /**
     * Null until the launched coroutine has created and shown a dialog, and null again after the
     * view is destroyed.
     */
    var dialog: AlertDialog? = null
        private set

    abstract fun createDialog(strings: DynamicRepository.DynamicStrings): AlertDialog

    /**
     * Dismissing here keeps the dialog from outliving the fragment view; clearing the field makes
     * the next showDialog build a new one.
     */
    override fun onViewDestroyed() {
        dialog?.dismiss()
        dialog = null
    }

    fun showDialog() {
        // A dialog that exists but is hidden is shown again instead of being recreated
        dialog?.takeIf { !it.isShowing }?.let {
            SNSAlertDialogBuilder.showWithThemeExtension(it)
            return
        }

        // Runs on the view lifecycle scope, so the dialog is never built if the view is destroyed
        // before the strings load.
        launch { strings ->
            val alertDialog = createDialog(strings).also { d ->
                d.setOnShowListener {
                    log("Showing dialog.")
                    onShown(it)
                }
                d.setOnDismissListener {
                    log("Dismissing dialog.")
                    onDismissed(it)
                }
                SNSAlertDialogBuilder.showWithThemeExtension(d)
            }

            dialog = alertDialog
        }
    }

    open fun onDismissed(di: DialogInterface) = Unit

    open fun onShown(di: DialogInterface) = Unit
}
