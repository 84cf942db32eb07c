/*
 * Turns one captured bitmap into an encrypted, Base64-encoded frame for the session. encodeFrame
 * derives a nonce from nonceBase64, JPEG-compresses the bitmap and builds a ProofaceFrameRequest
 * holding the session key, sizes, timestamp, calibration and device metadata, which it serializes
 * to UTF-8 JSON. ProofaceCipher encrypts the JSON and the image separately with the same IV byte
 * and tag. combinePayloads then packs both, the repository encrypts the result with the full
 * nonce, and ProofaceFrameFactory wraps it. nonceBase64 is a public var, and each call reads
 * whatever value it holds at that moment.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.session

import android.graphics.Bitmap
import android.os.Build
import android.util.Base64
import android.util.Size
import com.ixrevan.sns.internal.core.common.ActivityHelper
import com.ixrevan.sns.internal.core.common.DebugSettings
import com.ixrevan.sns.internal.core.domain.facedetector.FaceDetector.CompressedBitmap
import com.ixrevan.sns.internal.features.data.model.prooface.CalibrationResult
import com.ixrevan.sns.internal.features.data.model.prooface.ProofaceFrameFactory
import com.ixrevan.sns.internal.features.data.model.prooface.ProofaceFrameRequest
import com.ixrevan.sns.internal.features.data.model.prooface.ProofaceNonceRequest
import com.ixrevan.sns.internal.features.data.network.prooface.ProofaceCipher
import com.ixrevan.sns.internal.features.data.network.prooface.ProofaceRepository
import com.ixrevan.sns.internal.features.presentation.prooface.utils.logDebug
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class ProofaceFrameEncoder(
    private val json: Json,
    private val repository: ProofaceRepository,
    private val sessionKey: String,
    var nonceBase64: String,
    private val errorHandler: SessionErrorHandler,
    private val metadataProvider: DeviceMetadataProvider,
) {

    companion object {
        /**
         * The formatter applies the device's default time zone, so the timestamp is local
         * wall-clock time with no zone marker.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    }

    /**
     * Built once for each encoder from the OS release and the app package and version fields, and
     * reused for every frame.
     */
    private val userAgent =
        "msdk2 / 1.44.0 (Android ${Build.VERSION.RELEASE}) - App ${DebugSettings.packageName} ${DebugSettings.versionName} / ${DebugSettings.versionCode}"

    suspend fun encodeFrame(
        bitmap: Bitmap,
        previewSize: Size,
        contentVersion: String,
        calibrationResult: CalibrationResult?,
    ): ProofaceFrame {
        val nonce = createNonce()
        // Only the first nonce byte serves as the IV passed to ProofaceCipher.
        val nonceIv = nonce[0]
        // Reads the first 8 nonce bytes as a big-endian long, so the nonce must hold at least 8
        // bytes or this throws.
        val nonceTag = ByteBuffer.wrap(nonce).long
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        val compressed = compressBitmap(bitmap)
        val lang = ActivityHelper.getLocale()
        val timestamp = dateFormat.format(Calendar.getInstance().getTime())

        val payload = ProofaceFrameRequest(
            userAgent = userAgent,
            sessionKey = sessionKey,
            lang = lang,
            width = previewSize.width,
            height = previewSize.height,
            captureType = "user",
            timestamp = timestamp,
            screenshotFileWidth = bitmapWidth,
            screenshotFileHeight = bitmapHeight,
            contentVersion = ProofaceNonceRequest(contentVersion),
            calibrationResult = calibrationResult,
            metadata = metadataProvider.fetchMetadata(),
        )

        val jsonBytes = json.encodeToString(payload).toByteArray(Charsets.UTF_8)
        // Cancellation is checked between each costly step, so a cancelled session throws
        // CancellationException instead of finishing a frame that will be discarded.
        currentCoroutineContext().ensureActive()
        val encryptedFrameJson =
            ProofaceCipher.encrypt(jsonBytes, 0, jsonBytes.size, nonceIv, nonceTag)
        currentCoroutineContext().ensureActive()
        val encryptedImage =
            ProofaceCipher.encrypt(compressed.bytes, 0, compressed.bytes.size, nonceIv, nonceTag)
        currentCoroutineContext().ensureActive()
        val encrypted = combinePayloads(encryptedFrameJson, encryptedImage, nonce)

        currentCoroutineContext().ensureActive()
        return ProofaceFrameFactory.create(encrypted)
    }

    // Length-prefixed frame JSON followed by the length-prefixed image, then encrypted and Base64 encoded.
    private fun combinePayloads(json: ByteArray, image: ByteArray, nonce: ByteArray): String {
        // The extra 8 bytes hold the two 4-byte int length prefixes: for 100 bytes of JSON and a
        // 2000-byte image, the buffer is 2108 bytes.
        return ByteBuffer.allocate(json.size + image.size + 8).run {
            putInt(json.size)
            put(json)
            putInt(image.size)
            put(image)
            array()
        }.let {
            val encrypted = repository.encrypt(it, nonce)
            Base64.encodeToString(encrypted, Base64.NO_WRAP)
        }
    }

    private fun compressBitmap(bitmap: Bitmap): CompressedBitmap {
        val out = ByteArrayOutputStream()
        // Quality 92 on the 0 to 100 JPEG scale.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 92, out)
        val result = CompressedBitmap(bitmap.width, bitmap.height, out.toByteArray())
        out.close()
        return result
    }

    /**
     * Decodes nonceBase64 and turns its first 8 bytes, read as a big-endian long, into nonce
     * bytes. On any failure, such as bad Base64 or fewer than 8 decoded bytes, it logs the error,
     * reports it to errorHandler and falls back to a nonce built from System.nanoTime, so the
     * frame is still encoded.
     */
    private fun createNonce(): ByteArray {
        return try {
            val nonceData = Base64.decode(nonceBase64, Base64.NO_WRAP)
            ProofaceCipher.toNonceBytes(ByteBuffer.wrap(nonceData).getLong(0))
        } catch (e: Exception) {
            logDebug(e.message.orEmpty(), e)
            errorHandler.handle(e)

            ProofaceCipher.toNonceBytes(System.nanoTime())
        }
    }
}
