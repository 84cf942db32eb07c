package com.ixrevan.sns.internal.ml.facedetector.models

/**
 * The SSD anchor settings that AnchorGenerator builds its grid from.
 */
data class AnchorConfig(
    val numLayers: Int,
    val minScale: Double,
    val maxScale: Double,
    val imageHeight: Int,
    val imageWidth: Int,
    val anchorOffsetX: Float,
    val anchorOffsetY: Float,
    val strides: List<Int>,
    val aspectRatios: List<Double>,
    val featureMapHeights: List<Int> = emptyList(),
    val featureMapWidths: List<Int> = emptyList(),
    val isReduceBoxesInLowestLayer: Boolean = false,
    val interpolatedScaleAspectRatio: Double = 1.0,
    val isFixedAnchorSize: Boolean = false,
)
