package com.ixrevan.sns.internal.features.presentation.prooface.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public final class BrightnessAnalyzer {

    @NotNull
    public static final BrightnessAnalyzer INSTANCE = new BrightnessAnalyzer();

    // averages the bitmap to a single pixel and returns it with its luminance scaled to 0..200
    @NotNull
    public final Pair<Integer, Float> measureBrightness(@NotNull Bitmap bitmap) {
        try {
            // Scaling to 1x1 with filtering blends the pixels rather than sampling one.
            int pixel = Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0);
            double red = Color.red(pixel) / 255.0d;
            double green = Color.green(pixel) / 255.0d;
            double blue = Color.blue(pixel) / 255.0d;
            // These are the Rec. 709 luma weights. Pure white gives 200 and mid-grey 128 gives
            // about 100.
            return new Pair<>(pixel, 200f * (float) (red * 0.2126d + green * 0.7152d + blue * 0.0722d));
        } catch (Exception unused) {
            // On failure the result is a zero pixel with zero brightness, which cannot be told
            // apart from a black frame.
            return new Pair<>(0, 0.0f);
        }
    }
}
