/*
 * Builds a two-button alert dialog whose button and cancel callbacks go through static handlers.
 * Each handler dismisses the dialog before it runs the caller's optional action. A negative click
 * and a cancel share the same callback, so backing out of the dialog acts like the negative
 * button.
 */
package com.ixrevan.sns.internal.core.presentation.android;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ixrevan.sns.core.widget.SNSAlertDialogBuilder;
import com.ixrevan.sns.internal.core.common.ActivityHelper;

import kotlin.jvm.functions.Function0;

public final class AlertDialogFactory {
    public static final AlertDialogFactory instance = new AlertDialogFactory();

    public final AlertDialog createDialog(Activity activity, CharSequence text, CharSequence positive,
            CharSequence negative, Function0 negativeClick, Function0 positiveClick) {
        // The dialog is only created here, and showing it is left to the caller. The listeners
        // capture the callbacks and the activity.
        return new SNSAlertDialogBuilder(activity).setMessage(text)
                .setNegativeButton(negative, (dialog, which) -> onNegativeClick(negativeClick, dialog, which))
                .setPositiveButton(positive, (dialog, which) -> onPositiveClick(positiveClick, activity, dialog, which))
                .setOnCancelListener(dialog -> onCancel(negativeClick, dialog)).create();
    }

    /**
     * With a null callback the negative button only dismisses the dialog.
     */
    public static final void onNegativeClick(Function0 negativeClick, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (negativeClick != null) {
            negativeClick.invoke();
        }
    }

    // Without a handler the positive button finishes the activity.
    public static final void onPositiveClick(Function0 positiveClick, Activity activity, DialogInterface dialog,
            int which) {
        dialog.dismiss();
        if (positiveClick != null) {
            positiveClick.invoke();
            // When a positive callback is given, the activity is not finished, so it stays open
            // unless the callback closes it.
            return;
        }
        ActivityHelper.finish(activity);
    }

    /**
     * A cancel, such as a back press, runs the negative callback and never the positive one.
     */
    public static final void onCancel(Function0 negativeClick, DialogInterface dialog) {
        dialog.dismiss();
        if (negativeClick != null) {
            negativeClick.invoke();
        }
    }
}
