/*
 * Shows an alert that asks the user to confirm leaving the MRTD scan, and reports the alert's life
 * to analytics. createDialog builds a dialog that cannot be cancelled, with its text from the
 * dynamic strings. onShown, onDismissed and both button handlers track events with the fragment's
 * screen, its ID doc-set type and a one-entry params map, each tagged as the MRTD exit popup. A
 * button press logs its control first, then runs the owner's matching callback.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ixrevan.sns.core.presentation.base.BaseFragment;
import com.ixrevan.sns.core.widget.SNSAlertDialogBuilder;
import com.ixrevan.sns.internal.core.analytics.Control;
import com.ixrevan.sns.internal.core.analytics.Popup;
import com.ixrevan.sns.internal.core.presentation.common.AlertDialogComponent;
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class MrtdExitConfirmationDialog extends AlertDialogComponent {

    /**
     * Runs after the confirm click is tracked; the owner decides what leaving the scan means.
     */
    @NotNull
    public final Function0<Unit> onConfirm;

    /**
     * Runs after the cancel click is tracked.
     */
    @NotNull
    public final Function0<Unit> onCancel;

    /**
     * Returned by getComponentName as this component's identifier.
     */
    @NotNull
    public final String dialogName = "MrtdExitConfirmation";

    public MrtdExitConfirmationDialog(@NotNull BaseFragment fragment, @NotNull Function0<Unit> onConfirm,
            @NotNull Function0<Unit> onCancel) {
        super(fragment);
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
    }

    private final String getDocSetType() {
        return getFragment().getIdDocSetType();
    }

    /**
     * Built again on each call, so it always carries the fragment's current screen under
     * "fromScreen".
     */
    private final Map<String, Object> getAnalyticsParams() {
        return MapsKt.mapOf(kotlin.TuplesKt.to("fromScreen", getFragment().getScreen()));
    }

    @Override
    public void onShown(@NotNull DialogInterface dialogInterface) {
        getAnalytics().trackPopupShown(getFragment().getScreen(), getDocSetType(), getAnalyticsParams(), Popup.MrtdExitPopup);
    }

    @Override
    public void onDismissed(@NotNull DialogInterface dialogInterface) {
        getAnalytics().trackPopupDismissed(getFragment().getScreen(), getDocSetType(), getAnalyticsParams(), Popup.MrtdExitPopup);
    }

    @NotNull
    @Override
    public String getComponentName() {
        return this.dialogName;
    }

    @NotNull
    @Override
    public AlertDialog createDialog(@NotNull DynamicRepository.DynamicStrings strings) {
        // Button labels and the message come from the dynamic strings by key. Because the dialog
        // is not cancelable, back presses and outside taps do not close it, and the user has to
        // choose a button.
        return new SNSAlertDialogBuilder(getActivity())
                .setMessage(strings.getString("sns_mrtdscan_alert_aboutToExit"))
                .setPositiveButton(strings.getString("sns_alert_action_confirm"), (dialogInterface, i) -> {
                    MrtdExitConfirmationDialog.onConfirmClick(this, dialogInterface, i);
                })
                .setNegativeButton(strings.getString("sns_alert_action_cancel"), (dialogInterface, i) -> {
                    MrtdExitConfirmationDialog.onCancelClick(this, dialogInterface, i);
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Logs the confirm click with the same screen, doc-set type and params as the show and dismiss
     * events, and only then invokes onConfirm.
     */
    public static final void onConfirmClick(MrtdExitConfirmationDialog mrtdExitConfirmationDialog,
            DialogInterface dialogInterface, int i) {
        mrtdExitConfirmationDialog.getAnalytics().trackPopupControlClick(mrtdExitConfirmationDialog.getFragment().getScreen(),
                mrtdExitConfirmationDialog.getDocSetType(), Control.ConfirmButton, mrtdExitConfirmationDialog.getAnalyticsParams(),
                Popup.MrtdExitPopup);
        mrtdExitConfirmationDialog.onConfirm.invoke();
    }

    /**
     * Mirrors onConfirmClick with the cancel control, then invokes onCancel.
     */
    public static final void onCancelClick(MrtdExitConfirmationDialog mrtdExitConfirmationDialog,
            DialogInterface dialogInterface, int i) {
        mrtdExitConfirmationDialog.getAnalytics().trackPopupControlClick(mrtdExitConfirmationDialog.getFragment().getScreen(),
                mrtdExitConfirmationDialog.getDocSetType(), Control.CancelButton, mrtdExitConfirmationDialog.getAnalyticsParams(),
                Popup.MrtdExitPopup);
        mrtdExitConfirmationDialog.onCancel.invoke();
    }
}
