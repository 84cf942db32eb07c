/*
 * Runs the 3D liveness screen inside SNSHostActivity with the camera fed from generated PNG
 * frames, whose paths are passed through the "camera.frames" system property. start() binds a
 * fragment result listener that stores the screen's CompletionResult in result. Tests wait on that
 * value and then check the applicant's sessions, calibrations and verdicts on a local KycBackend.
 * Each test gets its own instance, so the backend and applicant created in the fields are fresh
 * per test, and tearDown closes them.
 */
package com.ixrevan.sns.internal.features.presentation.prooface

import android.Manifest
import android.content.pm.PackageManager
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.os.bundleOf
import com.ixrevan.sns.core.presentation.SNSHostActivity
import com.ixrevan.sns.core.presentation.base.HostedFragment
import com.ixrevan.sns.databinding.SnsFragmentLivenessBinding
import com.ixrevan.sns.internal.core.common.CompletionResult
import com.ixrevan.sns.internal.ff.FeatureFlags
import com.ixrevan.sns.internal.ff.model.FeatureFlag
import com.ixrevan.sns.waitUntil
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kycbackend.KycBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LivenessCheckTest {
    private val strings = buildJsonObject {
        put("sns_alert_lackOfCameraPermissions", "The camera is needed")
        put("sns_alert_action_settings", "Settings")
        put("sns_alert_action_cancel", "Cancel")
        put("sns_liveness_hint_noFace", "Show your face")
        put("sns_liveness_action_start", "Start")
    }
    private val backend = KycBackend(JsonObject(emptyMap()), mapOf("en" to strings))
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The backend is started as the instance is built, before any test body runs.
     */
    private val baseUrl = backend.start()
    private val applicant = backend.addApplicant("applicant-1", "token-1")
    /**
     * Set by the "liveness" fragment result listener. It stays null until the screen reports.
     */
    private var result: Any? = null

    @After
    fun tearDown() {
        // The test's activity stays alive: its camera is let go here (and those of screens before it, in start).
        ProcessCameraProvider.getInstance(app).get().unbindAll()
        System.clearProperty("camera.frames")
        FeatureFlags.flags = emptyMap()
        backend.close()
    }

    /** A camera frame file: a [background], with a skin-toned face from x = [left] when [face]. */
    private fun frame(face: Boolean, background: Int = 0x78828C, left: Int = 50) = File.createTempFile("frame", ".png").apply {
        // Each frame is 160×160. The face is a 60×80 block spanning x from left to left + 59 and y
        // from 40 to 119.
        val picture = BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 160) for (y in 0 until 160) {
            picture.setRGB(x, y, if (face && x in left until left + 60 && y in 40 until 120) 0xDCAA8C else background)
        }
        ImageIO.write(picture, "png", this)
    }

    /** Starts the liveness check in the host activity with the camera showing [frames]. */
    private fun start(vararg frames: File, cameraGranted: Boolean = true): SNSHostActivity {
        ProcessCameraProvider.getInstance(app).get().unbindAll()
        // All frame paths go into one property value, joined by the platform's path separator.
        System.setProperty("camera.frames", frames.joinToString(File.pathSeparator))
        // Without the grant, the screen has to request the camera permission itself.
        if (cameraGranted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // KEY_REQUEST "liveness" is the request key that the listener below is registered for.
        val arguments = bundleOf(SNSLiveness3dFaceFragment.ARG_DOCUMENT_TYPE to "SELFIE", HostedFragment.KEY_REQUEST to "liveness")
        val intent = SNSHostActivity.intent(app, baseUrl, "token-1", SNSDefaultLiveness3dFaceFragment::class.java, arguments)
        return Robolectric.buildActivity(SNSHostActivity::class.java, intent).setup().get().also { host ->
            host.supportFragmentManager.setFragmentResultListener("liveness", host) { _, bundle -> result = bundle.getSerializable("result_data") }
        }
    }

    /**
     * Returns null when no dialog is showing yet or the latest one is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as? AlertDialog

    /** The liveness screen's views. */
    private fun SNSHostActivity.screen() =
        SnsFragmentLivenessBinding.bind(supportFragmentManager.findFragmentByTag(SNSHostActivity.SCREEN_TAG)!!.requireView())

    @Test
    fun grantedCameraCalibratesSendsFaceFramesAndFinishesWithTheVerdict() {
        // The applicant's livenessFrames is set to 3 before the screen starts.
        applicant.livenessFrames = 3
        val host = start(frame(face = true))
        // Polls in 50 ms steps for up to 3000 rounds until the screen reports a result.
        waitUntil(advanceMs = 50, rounds = 3000) { result != null }
        assertTrue(result is CompletionResult.Success)
        assertTrue(host.isFinishing)
        // GREEN only when the calibrated exposures changed the picture enough.
        assertEquals(listOf("GREEN"), applicant.livenessVerdicts)
        // A single calibration was recorded, and it passed.
        assertEquals("ok", applicant.livenessCalibrations.values.single())
    }

    @Test
    fun introStartsTheCheckFromItsButton() {
        // With "liveness_intro" on, the screen waits on its button before opening a session.
        FeatureFlags.flags = mapOf("liveness_intro" to FeatureFlag(true))
        applicant.livenessFrames = 1
        val host = start(frame(face = true))
        val screen = host.screen()
        waitUntil(advanceMs = 50, rounds = 3000) { screen.tryAgainButton.isShown }
        assertEquals("Start", screen.tryAgainButton.text.toString())
        // No session exists before "Start" is pressed.
        assertTrue(applicant.livenessSessions.isEmpty())
        screen.tryAgainButton.performClick()
        waitUntil(advanceMs = 50, rounds = 3000) { result != null }
        assertEquals(listOf("GREEN"), applicant.livenessVerdicts)
    }

    @Test
    fun calibrationThatTheExposureDoesNotChangeGetsARedVerdict() {
        // With left = 18 the face spans x 18 to 77, so the middle column x = 80 is the black
        // background.
        applicant.livenessFrames = 1
        // The brightness is measured in the middle of the frame, here black at any exposure.
        start(frame(face = true, background = 0x000000, left = 18))
        waitUntil(advanceMs = 50, rounds = 3000) { result != null }
        assertEquals("fail", applicant.livenessCalibrations.values.single())
        assertEquals(listOf("RED"), applicant.livenessVerdicts)
        // A final red answer is a finished check: the applicant was declined.
        assertTrue(result is CompletionResult.Success)
    }

    @Test
    fun deniedCameraShowsTheDialogWhoseCancelAbortsTheCheck() {
        val host = start(frame(face = true), cameraGranted = false)
        // The screen requests the permission on its own. The test waits until a request is
        // recorded.
        waitUntil(advanceMs = 10, rounds = 3000) { shadowOf(host).lastRequestedPermission != null }
        val request = shadowOf(host).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())
        // The denial is fed to the host as the system's answer to that request.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        waitUntil(advanceMs = 10, rounds = 3000) { dialog()?.isShowing == true }
        assertEquals("The camera is needed", dialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The negative button of the permission dialog ends the check as Aborted.
        dialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil(advanceMs = 10, rounds = 3000) { result != null }
        assertEquals(CompletionResult.Aborted, result)
        // Aborting before the camera runs leaves no liveness session on the backend.
        assertTrue(applicant.livenessSessions.isEmpty())
    }

    @Test
    fun backCancelsTheRunningSession() {
        // Without a face the check cannot finish by itself, so only the back press ends it.
        val host = start(frame(face = false))
        // Back is pressed only once a session exists, so the running session is what gets
        // cancelled.
        waitUntil(advanceMs = 50, rounds = 3000) { applicant.livenessSessions.isNotEmpty() }
        host.onBackPressedDispatcher.onBackPressed()
        waitUntil(advanceMs = 50, rounds = 3000) { result != null }
        assertEquals(CompletionResult.Aborted, result)
        assertTrue(applicant.livenessVerdicts.isEmpty())
    }

    @Test
    fun backendErrorIsShownAndCancelAbortsTheCheck() {
        // The applicant's livenessAttempts is set to 0, which is expected to make the backend
        // report an error that the screen shows as a dialog.
        applicant.livenessAttempts = 0
        start(frame(face = true))
        waitUntil(advanceMs = 50, rounds = 3000) { dialog()?.isShowing == true }
        dialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil(advanceMs = 50, rounds = 3000) { result != null }
        assertEquals(CompletionResult.Aborted, result)
    }

    @Test
    fun framesWithoutAFaceAreNotCountedAndAskForTheFace() {
        val host = start(frame(face = false))
        waitUntil(advanceMs = 50, rounds = 3000) { host.screen().hint.text.toString() == "Show your face" }
        // The hint asks for the face, and the single session's count stays 0 because faceless
        // frames are not counted.
        assertEquals(0, applicant.livenessSessions.values.single().get())
        assertTrue(applicant.livenessVerdicts.isEmpty())
    }
}
