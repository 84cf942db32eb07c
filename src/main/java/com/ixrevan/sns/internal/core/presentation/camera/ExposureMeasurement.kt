package com.ixrevan.sns.internal.core.presentation.camera

/**
 * The camera's exposure compensation: the current value and the range it can be set in.
 */
internal data class ExposureMeasurement(val exposure: Float, val min: Float, val max: Float)
