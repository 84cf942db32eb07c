package com.ixrevan.sns.internal.ml.facedetector.models

/**
 * One SSD anchor: its centre and size, normalised to the 0..1 range of the model's input.
 */
data class Anchor(val xCenter: Float, val yCenter: Float, val width: Float, val height: Float)
