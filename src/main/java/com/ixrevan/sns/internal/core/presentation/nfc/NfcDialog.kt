/*
 * Tracks whether NFC is on and, while it is off, shows an alert with no cancel option that either
 * opens the system NFC settings or cancels the flow. The NFC state comes from two sources: a
 * direct status check on view creation and on resume, and a broadcast receiver registered between
 * view creation and view destruction. Both feed setNfcEnabled, which caches the last known value,
 * dismisses the alert once NFC is on and reports each change through onStateChanged. Button clicks
 * and the alert being shown or dismissed are reported to analytics as the NFC request popup.
 */
package com.ixrevan.sns.internal.core.presentation.nfc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.core.widget.SNSAlertDialogBuilder
import com.ixrevan.sns.internal.core.analytics.Control
import com.ixrevan.sns.internal.core.analytics.Popup
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.ActivityHelper
import com.ixrevan.sns.internal.core.common.NfcStatus
import com.ixrevan.sns.internal.core.presentation.common.AlertDialogComponent
import com.ixrevan.sns.internal.core.presentation.common.LifecycleComponent
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository

internal class NfcDialog : AlertDialogComponent {

    /**
     * This is null until the first check, so the first known value always differs from it and
     * reaches onStateChanged.
     */
    private var nfcEnabled: Boolean? = null

    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.action == NfcAdapter.ACTION_ADAPTER_STATE_CHANGED) {
                // A missing extra is read as STATE_OFF and so counts as disabled.
                val state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF)
                when (state) {
                    NfcAdapter.STATE_ON -> setNfcEnabled(true)
                    // Transitional states count as disabled, so NFC is only reported as on once it
                    // is fully STATE_ON. Unknown values leave the cached state alone.
                    NfcAdapter.STATE_TURNING_ON,
                    NfcAdapter.STATE_TURNING_OFF,
                    NfcAdapter.STATE_OFF -> setNfcEnabled(false)
                    else -> {}
                }
            }
        }
    }

    private val onStateChanged: (Boolean) -> Unit
    private val onCancel: () -> Unit

    override val componentName: String
        get() = "NfcDialog"

    constructor(
        fragment: BaseFragment,
        onStateChanged: (Boolean) -> Unit,
        onCancel: () -> Unit,
    ) : super(fragment) {
        this.onStateChanged = onStateChanged
        this.onCancel = onCancel
    }

    constructor(
        lifecycleComponent: LifecycleComponent,
        onStateChanged: (Boolean) -> Unit,
        onCancel: () -> Unit,
    ) : super(lifecycleComponent) {
        this.onStateChanged = onStateChanged
        this.onCancel = onCancel
    }

    fun setNfcEnabled(nfcEnabled: Boolean?) {
        // Dismissal runs on every true call, even when the cache already holds true, so a visible
        // alert closes whenever NFC is found on.
        if (nfcEnabled == true) {
            dialog?.dismiss()
        }
        // The callback fires only on a real change and ignores null. For example, null→false
        // reports false, a second false does nothing, and a following true reports true.
        if (nfcEnabled != null && nfcEnabled != this.nfcEnabled) {
            this.nfcEnabled = nfcEnabled
            onStateChanged.invoke(nfcEnabled)
        }
    }

    override fun createDialog(strings: DynamicRepository.DynamicStrings): AlertDialog {
        val builder = SNSAlertDialogBuilder(activity)
        // The alert cannot be cancelled, so the user must pick a button, and only the negative
        // button invokes onCancel.
        builder.setCancelable(false)
        builder.setTitle(strings.getString("sns_dialog_nfc_title"))
        builder.setMessage(strings.getString("sns_dialog_nfc_message"))
        builder.setPositiveButton(strings.getString("sns_dialog_nfc_action_settings")) { _, _ ->
            analytics.trackPopupControlClick(
                fragment.screen,
                fragment.idDocSetType,
                Control.SettingsButton,
                analyticsParams,
                Popup.NfcRequestPopup,
            )
            openNfcSettings()
        }
        builder.setNegativeButton(strings.getString("sns_alert_action_dismiss")) { _, _ ->
            log("MRTD screen: canceled - NFC disabled")
            analytics.trackPopupControlClick(
                fragment.screen,
                fragment.idDocSetType,
                Control.DismissButton,
                analyticsParams,
                Popup.NfcRequestPopup,
            )
            onCancel.invoke()
        }
        return builder.create()
    }

    override fun onShown(di: DialogInterface) {
        analytics.trackPopupShown(fragment.screen, fragment.idDocSetType, analyticsParams, Popup.NfcRequestPopup)
    }

    override fun onDismissed(di: DialogInterface) {
        analytics.trackPopupDismissed(fragment.screen, fragment.idDocSetType, analyticsParams, Popup.NfcRequestPopup)
    }

    /**
     * Rechecks on each resume so the cached state matches the system even if no broadcast arrived.
     */
    override fun onResumed() {
        setNfcEnabled(isNfcEnabled())
        // When no dialog exists yet, the comparison with false is false, so this branch only
        // reshows an existing dialog that is hidden.
        if (!isNfcEnabled() &&
            dialog?.isShowing == false
        ) {
            showDialog()
        }
    }

    /**
     * Seeds the state before registering, so the receiver only has to report later transitions.
     */
    override fun onViewCreated() {
        setNfcEnabled(isNfcEnabled())

        try {
            log("Registering NFC receiver.")
            // The receiver is registered on the application context and exported so system adapter
            // broadcasts reach it. If registration fails, the error is logged and state updates
            // then rely on the resume check.
            ContextCompat.registerReceiver(
                context.applicationContext,
                stateReceiver,
                IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED),
                ContextCompat.RECEIVER_EXPORTED,
            )
            log("NFC receiver registered successfully.")
        } catch (error: Throwable) {
            logError("Receiver registering error", error)
        }
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()

        try {
            log("Unregistering NFC receiver.")
            // Unregistering a receiver that never registered throws, and that error is caught and
            // logged below.
            context.applicationContext.unregisterReceiver(stateReceiver)
            log("NFC receiver unregistered successfully.")
        } catch (error: Throwable) {
            logError("Receiver unregistering error", error)
        }
    }

    fun isNfcEnabled(): Boolean {
        return ActivityHelper.getNfcStatus(context) == NfcStatus.Enabled
    }

    fun openNfcSettings() {
        val intent = Intent(Settings.ACTION_NFC_SETTINGS)
        // Because FLAG_ACTIVITY_NEW_TASK is set, the settings screen starts as its own task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
    }

    /**
     * The map is rebuilt on each read so it reflects the fragment's current screen.
     */
    private val analyticsParams: Map<String, Screen>
        get() = mapOf("fromScreen" to fragment.screen)

}
