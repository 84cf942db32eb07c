/*
 * Shrinks, mirrors and blurs a face bitmap in one pass. Any failure is reported to the session
 * error handler, and the method returns null instead of throwing.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.ixrevan.sns.internal.core.common.BitmapUtils;
import com.ixrevan.sns.internal.features.presentation.prooface.session.SessionErrorHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FaceBitmapPreprocessor {

    @NotNull
    public final SessionErrorHandler errorHandler;

    public FaceBitmapPreprocessor(@NotNull SessionErrorHandler sessionErrorHandler) {
        this.errorHandler = sessionErrorHandler;
    }

    @Nullable
    public final Bitmap preprocess(@NotNull Bitmap bitmap) {
        try {
            // downscale to 20% and mirror horizontally
            Matrix matrix = new Matrix();
            matrix.setScale(0.2f, 0.2f);
            // postScale applies after setScale, so the combined matrix scales by 0.2 and then
            // flips x; a 500x400 source becomes a mirrored 100x80 bitmap before the radius-20
            // blur.
            matrix.postScale(-1.0f, 1.0f);
            return BitmapUtils.INSTANCE.blur(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), 20, true);
        } catch (Throwable th2) {
            // Catching Throwable also covers errors such as running out of memory, so callers must
            // handle a null result.
            this.errorHandler.handle(th2);
            return null;
        }
    }
}
