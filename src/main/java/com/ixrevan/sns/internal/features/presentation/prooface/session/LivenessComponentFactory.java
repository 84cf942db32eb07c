/*
 * Abstracts construction of each per-session liveness component, so a session can obtain
 * calibration, image-gathering and state objects without knowing their dependencies. Image
 * gathering takes a calibration result as input, so calibration has to run first.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.session;

import com.ixrevan.sns.internal.features.data.model.prooface.CalibrationResult;

import org.jetbrains.annotations.NotNull;

public interface LivenessComponentFactory {
    @NotNull
    CalibrationSession createCalibrationSession(@NotNull SessionParams sessionParams);

    @NotNull
    SessionOpener createOpener();

    @NotNull
    LivenessStateHolder createStateHolder();

    /**
     * An image-gathering session needs calibration to have finished, because it takes the CalibrationResult.
     */
    @NotNull
    ImageGatheringSession createImageGatheringSession(@NotNull SessionParams sessionParams, @NotNull CalibrationResult calibrationResult);

    @NotNull
    EmptyLivenessState createEmptyState();
}
