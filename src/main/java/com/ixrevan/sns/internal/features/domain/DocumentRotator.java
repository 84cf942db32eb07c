package com.ixrevan.sns.internal.features.domain;

import androidx.exifinterface.media.ExifInterface;

import com.ixrevan.sns.internal.core.common.ActivityHelper;
import com.ixrevan.sns.internal.features.presentation.camera.photo.document.DocCaptureLogger;
import com.ixrevan.sns.internal.log.LogHolder;
import com.ixrevan.sns.internal.log.LogTags;
import com.ixrevan.sns.internal.log.LoggerType;

import java.io.File;
import java.io.IOException;

public final class DocumentRotator {

    /**
     * Rotates the image file by the given degrees (taken modulo 360) by updating its EXIF orientation.
     * Failures are logged and not rethrown.
     */
    public final void applyRotation(File file, int degrees) {
        // Java remainder keeps the sign, so -90 stays -90 and 450 becomes 90; any multiple of 360
        // is a no-op and the file is left untouched.
        int normalized = degrees % 360;
        if (normalized == 0) {
            return;
        }
        DocCaptureLogger.INSTANCE.debug("DocCapture", "applyRotation: " + file.getName() + " -> " + degrees, null);
        // EXIF read or write failures are logged to the remote logger and swallowed, so callers
        // never see an exception.
        try {
            writeOrientation(normalized, file);
        } catch (Exception e) {
            LogHolder.INSTANCE.create(new LoggerType[]{LoggerType.KIBANA}).e(LogTags.tagOf(this), "Can't apply rotation", e);
        }
    }

    /**
     * Expects degrees already reduced below 360 in magnitude; the result is added to the rotation
     * the file already has.
     */
    public final void writeOrientation(int degrees, File file) throws IOException {
        int positiveDegrees = degrees;
        // Maps negatives into 0..359, e.g. -90 becomes 270. Zero also becomes 360, which the
        // applyRotation guard never passes.
        if (degrees <= 0) {
            positiveDegrees = degrees + 360;
        }
        ExifInterface exifInterface = new ExifInterface(file);
        // Combines the new rotation with the current one and stores it as an EXIF orientation value
        exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ActivityHelper.degreesToExifOrientation(positiveDegrees + exifInterface.getRotationDegrees())));
        // Writes the EXIF block back to the same file; this can throw IOException.
        exifInterface.saveAttributes();
    }
}
