package com.ixrevan.sns.internal.ml.badphotos

/**
 * When a photo is too poor to send: a score below [scoreThreshold] blocks it until a side has had
 * more than [attemptsThreshold] blocked photos.
 */
internal class BadPhotoSettings(private val threshold: Float, private val retryLimit: Int) {
    fun scoreThreshold(): Float = threshold

    fun attemptsThreshold(): Int = retryLimit

    companion object {
        fun current(): BadPhotoSettings = BadPhotoSettings(threshold = 0.3f, retryLimit = 2)
    }
}
