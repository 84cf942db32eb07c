/*
 * An identity preview screen contract: preview presenter calls, plus showing a titled message and
 * dismissing.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.identity;

import com.ixrevan.sns.internal.features.presentation.utils.PreviewPresenter;

import org.jetbrains.annotations.NotNull;

public interface IdentityPreviewView extends PreviewPresenter {
    void showMessage(@NotNull String title, @NotNull String message);
    void dismiss();
}
