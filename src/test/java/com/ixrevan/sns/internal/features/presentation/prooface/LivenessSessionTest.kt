/*
 * Runs the liveness flow end to end against a KycBackend started on a local port in each test. The
 * session helper connects a Liveness3dFaceRepository over the app container's liveness API and
 * waits for the Initialized params. It then feeds synthetic face detections through a
 * ProofaceFrameEncoder and LivenessSegmentSender until the required fragment count is reached, and
 * finally waits for the backend's verdict. The helper only works after backend.start and
 * addApplicant, because the container needs the base URL and a known token. A second test checks
 * LivenessRangeChecker's brightness-spread verdicts and FrameAnalyzer's brightness on a half
 * black, half white frame.
 */
package com.ixrevan.sns.internal.features.presentation.prooface

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.os.Looper
import com.ixrevan.sns.internal.core.common.TimeProvider
import com.ixrevan.sns.internal.core.domain.AppContainer
import com.ixrevan.sns.internal.core.domain.ConfigProvider
import com.ixrevan.sns.internal.core.domain.facedetector.FrameFaceDetector
import com.ixrevan.sns.internal.core.domain.facedetector.FrameFaceDetector.DetectionResult
import com.ixrevan.sns.internal.features.data.model.prooface.CalibrationResult
import com.ixrevan.sns.internal.features.data.model.prooface.ExposureSample
import com.ixrevan.sns.internal.features.data.model.prooface.ProofFaceAnswer
import com.ixrevan.sns.internal.features.data.network.prooface.Liveness3dFaceRepository
import com.ixrevan.sns.internal.features.data.network.prooface.Liveness3dFaceRepository.LivenessRepositoryResult
import com.ixrevan.sns.internal.features.data.network.prooface.ProofaceRepository
import com.ixrevan.sns.internal.features.presentation.prooface.session.FrameAnalyzer
import com.ixrevan.sns.internal.features.presentation.prooface.session.LivenessRangeChecker
import com.ixrevan.sns.internal.features.presentation.prooface.session.LivenessSegmentSender
import com.ixrevan.sns.internal.features.presentation.prooface.session.ProofaceFrameEncoder
import com.ixrevan.sns.internal.features.presentation.prooface.session.DeviceMetadataProvider
import com.ixrevan.sns.internal.features.presentation.prooface.session.SessionErrorHandler
import com.ixrevan.sns.internal.ml.facedetector.TfFaceDetector
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kycbackend.KycBackend
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LivenessSessionTest {
    /**
     * The backend gets an empty config object and one locale, "en", with an empty object; each
     * test calls start() to get its base URL.
     */
    private val backend = KycBackend(JsonObject(emptyMap()), mapOf("en" to JsonObject(emptyMap())))
    /**
     * SupervisorJob keeps a failing child from cancelling its siblings; the repository and sender
     * both run on this scope, which tearDown cancels.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @After
    fun tearDown() {
        scope.cancel()
        backend.close()
    }

    private fun <T> await(what: () -> T?): T {
        // Polls up to 400 times at 50 ms, about 20 seconds, and returns the first non-null value.
        repeat(400) { what()?.let { return it }; Thread.sleep(50) }
        throw AssertionError("timed out")
    }

    private fun face(): DetectionResult.FaceRecognizedResult {
        // 160x160 frame on a grey-blue background with a skin-toned 60x80 block at x 50..109 and y
        // 40..119, which the detector reports as one face.
        val frame = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)
        frame.eraseColor(Color.rgb(120, 130, 140))
        for (y in 40 until 120) for (x in 50 until 110) frame.setPixel(x, y, Color.rgb(220, 170, 140))
        var result: DetectionResult? = null
        // The result is read straight after detect returns, so this depends on the callback being
        // called before detect returns; otherwise result stays null and the cast below fails.
        FrameFaceDetector(TfFaceDetector()).detect(frame, RectF(0f, 0f, 160f, 160f)) { result = it }
        return result as DetectionResult.FaceRecognizedResult
    }

    /** Opens a session, sends face frames sealed for [sealFor] (the session's own id when null), gives all it got. */
    private fun session(container: AppContainer, sealFor: String? = null): List<LivenessRepositoryResult> {
        // A copy-on-write list because the connect callback adds results from the scope's threads
        // while the test thread filters and reads them.
        val results = CopyOnWriteArrayList<LivenessRepositoryResult>()
        val repository = Liveness3dFaceRepository(container.connection().livenessApi, scope)
        repository.connect { results.add(it) }
        // Initialized carries the params used below: sessionKey, which seals and tags frames, and
        // requiredFragments, the number of segments to send.
        val params = await { results.filterIsInstance<LivenessRepositoryResult.Initialized>().firstOrNull() }.params
        // When sealFor is null the frames are sealed with the session's own key; any other value
        // seals them for a session the backend did not open.
        val sealing = ProofaceRepository().apply { sessionId = sealFor ?: params.sessionKey }
        // The error handler rethrows, so any encoding failure ends the test instead of being
        // swallowed.
        val encoder = ProofaceFrameEncoder(container.connection().json, sealing, "Built-in front camera", params.sessionKey, SessionErrorHandler { throw it }, DeviceMetadataProvider())
        // Brightness 40 and 200 spread widely enough for "ok", as the second test shows for the
        // same pair.
        val calibration = CalibrationResult("ok", listOf(ExposureSample(-2f, 40f, "#202020"), ExposureSample(2f, 200f, "#E0E0E0")))
        val sender = LivenessSegmentSender(scope, TimeProvider(), repository, encoder, calibration, params.requiredFragments)
        // Each of the requiredFragments segments must answer Progress. With livenessFrames = 3
        // there are three Progress answers, then the fourth call answers Completed. Idling the
        // main looper 250 ms between segments lets work posted to the main thread run.
        repeat(params.requiredFragments) {
            assertTrue(sender.processFaceSegment(face()) is LivenessSegmentSender.SegmentResult.Progress)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        }
        assertEquals(LivenessSegmentSender.SegmentResult.Completed, sender.processFaceSegment(face()))
        // Waits until the last result is terminal, Completed or Failed, before disconnecting.
        await { results.lastOrNull()?.takeIf { it is LivenessRepositoryResult.Completed || it is LivenessRepositoryResult.Failed } }
        repository.disconnect()
        return results
    }

    @Test
    fun sessionSendsEncryptedFramesUntilTheTargetAndGetsTheVerdict() {
        val baseUrl = backend.start()
        // The applicant's token matches the container's token, and 3 sets the fragment count that
        // the Initialized params report.
        backend.addApplicant("applicant-1", "token-1").livenessFrames = 3
        val container = AppContainer(RuntimeEnvironment.getApplication(), ConfigProvider(baseUrl, "token-1"))

        val passed = session(container)
        assertTrue(LivenessRepositoryResult.Ready in passed)
        assertTrue(LivenessRepositoryResult.Completed(ProofFaceAnswer(true, "GREEN")) in passed)

        // Each frame is sealed with an IV of its own, though the session's key and nonce stay the same.
        val sealing = ProofaceRepository().apply { sessionId = "session" }
        // The same zero key material and plaintext encrypted twice must differ in the first 12
        // bytes, so each call draws a fresh IV.
        assertFalse(sealing.encrypt(ByteArray(8), ByteArray(8)).copyOf(12).contentEquals(sealing.encrypt(ByteArray(8), ByteArray(8)).copyOf(12)))

        val refused = session(container, sealFor = "another session")
        // The last result is passed as the assertion message so a failure shows what arrived; the
        // backend refuses frames sealed for another session with a 400.
        assertTrue(refused.last().toString(), (refused.last() as LivenessRepositoryResult.Failed).error.message!!.contains("400"))
    }

    @Test
    fun calibrationIsOkOnlyWhenTheExposuresSpreadTheBrightnessByOverThirtyPercent() {
        // Every sample gets exposure 0 and the same colour, so only the brightness values differ
        // between cases.
        fun range(vararg values: Float) = LivenessRangeChecker().evaluateRange(values.map { ExposureSample(0f, it, "#000000") })
        assertEquals("ok", range(40f, 200f))
        // 150 and 200 are too close to count as a spread, so the range fails.
        assertEquals("fail", range(150f, 200f))
        // An all-zero pair and a single sample both fail as well.
        assertEquals("fail", range(0f, 0f))
        assertEquals("fail", range(200f))

        // A frame's brightness blends its pixels: half black and half white is mid-grey.
        val frame = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)
        for (x in 0 until 160) for (y in 0 until 160) frame.setPixel(x, y, if (x < 80) Color.BLACK else Color.WHITE)
        // FrameAnalyzer is expected to report about 100 within 1 for this frame.
        assertEquals(100f, FrameAnalyzer().analyzeBitmap(frame, 0f).value, 1f)
    }
}
