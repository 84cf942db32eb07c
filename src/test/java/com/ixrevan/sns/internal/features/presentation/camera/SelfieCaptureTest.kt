/*
 * Tests the selfie capture screen, opened for a result from a SimplePreviewFragment host screen.
 * The backend is a KycBackend, and camera frames come from a 64 by 48 JPEG. setUp switches the
 * selfie_capture flag on, builds the host and listens on the opener for results under the key
 * selfie. openSelfie then pushes a SelfieCaptureFragment bound to that key through forResult. The
 * tests cover a camera shot, a gallery pick, back navigation and a denied permission. They also
 * check the flag switched off, where newInstance returns SelfieCameraFragment. tearDown resets the
 * flags and unbinds CameraX so no state crosses tests.
 */
package com.ixrevan.sns.internal.features.presentation.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import com.ixrevan.sns.core.presentation.SNSHostActivity
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.core.presentation.base.HostedFragment
import com.ixrevan.sns.databinding.FragmentCameraBinding
import com.ixrevan.sns.internal.features.data.model.common.DocumentRef
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.features.domain.documents.PhotoPreviewWithQuality
import com.ixrevan.sns.internal.features.presentation.camera.photo.selfie.SelfieCameraFragment
import com.ixrevan.sns.internal.features.presentation.camera.photo.selfie.SelfieCaptureFragment
import com.ixrevan.sns.internal.features.presentation.preview.simplepreview.SimplePreviewFragment
import com.ixrevan.sns.internal.ff.FeatureFlags
import com.ixrevan.sns.internal.ff.model.FeatureFlag
import com.ixrevan.sns.waitUntil
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kycbackend.KycBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The selfie screen in the host activity against the backend stand-in, with the camera stand-in's frames. */
@RunWith(RobolectricTestRunner::class)
class SelfieCaptureTest {
    /**
     * Only the permission dialog's texts are needed; the denied-permission test matches the
     * message exactly.
     */
    private val strings = buildJsonObject {
        put("sns_alert_lackOfCameraPermissions", "Allow the camera to take a selfie")
        put("sns_alert_action_settings", "Settings")
        put("sns_alert_action_cancel", "Cancel")
    }
    private val backend = KycBackend(buildJsonObject {}, mapOf("en" to strings))
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A single-colour 64 by 48 JPEG. The capture test checks the saved selfie's width against it.
     */
    private val frame = File.createTempFile("frame", ".jpg").apply {
        val picture = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 48) picture.setRGB(x, y, 0xC08060)
        ImageIO.write(picture, "jpg", this)
    }
    private lateinit var host: SNSHostActivity
    private lateinit var opener: HostedFragment
    /**
     * Filled by the fragment result listener; it stays null until the selfie screen finishes with
     * a result.
     */
    private var result: Any? = null

    @Before
    fun setUp() {
        System.setProperty("camera.frames", frame.path)
        // FeatureFlags.flags is global, so tearDown resets it. With this flag on, newInstance
        // gives the capture screen under test.
        FeatureFlags.flags = mapOf("selfie_capture" to FeatureFlag(enabled = true))
        val baseUrl = backend.start()
        backend.addApplicant("applicant-1", "token-1")
        // The host's first screen previews the same frame. It only serves as a HostedFragment that
        // can open the selfie screen for a result.
        val preview = PhotoPreviewWithQuality(frame, PhotoPreviewWithQuality.QualityCheckResult.OK, fromGallery = false, rotation = 0)
        val arguments = SimplePreviewFragment.newInstance(preview, "SELFIE").arguments
        host = Robolectric.buildActivity(SNSHostActivity::class.java, SNSHostActivity.intent(app, baseUrl, "token-1", SimplePreviewFragment::class.java, arguments)).setup().get()
        opener = host.supportFragmentManager.findFragmentByTag(SNSHostActivity.SCREEN_TAG) as HostedFragment
        // With the opener as lifecycle owner, the result is delivered once the opener is started
        // again.
        host.supportFragmentManager.setFragmentResultListener("selfie", opener) { _, bundle -> result = bundle.getSerializable(BaseFragment.KEY_RESULT) }
    }

    @After
    fun tearDown() {
        FeatureFlags.flags = emptyMap()
        ProcessCameraProvider.getInstance(app).get().unbindAll()
        backend.close()
    }

    /**
     * The defaults open the screen without a gallery and without a country.
     */
    private fun openSelfie(galleryAvailable: Boolean = false, countryCode: String? = null): FragmentCameraBinding {
        val selfie = SelfieCaptureFragment.newInstance(DocumentType("SELFIE"), galleryAvailable, countryCode)
        // forResult runs with the opener as receiver and ties the screen's result to the key
        // selfie.
        opener.navigateTo(with(opener) { selfie.forResult("selfie") }, "selfie")
        waitUntil { selfie.view != null }
        return FragmentCameraBinding.bind(selfie.requireView())
    }

    private fun PreviewView.streaming() = previewStreamState.value == PreviewView.StreamState.STREAMING

    @Test
    fun takesAPictureFromTheCameraAndFinishesWithTheSelfie() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val screen = openSelfie(countryCode = "DEU")
        waitUntil { screen.snsCameraPreview.streaming() }
        // The country is handed on as the country, not as the step.
        assertNull((host.supportFragmentManager.findFragmentByTag("selfie") as SelfieCaptureFragment).viewModel.cameraHandler.stepId)

        screen.snsCameraTakePicture.performClick()
        waitUntil { result != null }

        val selfie = result as DocumentRef
        assertEquals(IdentitySide.Selfie, selfie.side)
        // Camera shots are saved under a manual_ prefix. The decoded width matches the 64-pixel
        // source frame.
        assertTrue(selfie.file!!.name.startsWith("manual_"))
        assertEquals(64, BitmapFactory.decodeFile(selfie.file!!.path).width)
        // The opener being resumed again shows the selfie screen was removed after finishing.
        assertTrue(opener.isResumed)
    }

    @Test
    fun aGalleryPickFinishesAsTheSelfieWhenTheGalleryIsAllowed() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Without galleryAvailable, the gallery button is not shown.
        assertFalse(openSelfie().snsCameraGallery.isShown)
        // Two presses are needed, because the first only hides the camera, as
        // backHidesTheCameraFirstThenLeaves shows.
        host.onBackPressedDispatcher.onBackPressed()
        host.onBackPressedDispatcher.onBackPressed()
        val screen = openSelfie(galleryAvailable = true)

        screen.snsCameraGallery.performClick()
        // Robolectric records the picker launch instead of running it, so the test answers it with
        // receiveResult.
        val picker = shadowOf(host).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(frame)))
        waitUntil { result != null }

        val selfie = result as DocumentRef
        assertTrue(selfie.isFromGallery)
        assertEquals(IdentitySide.Selfie, selfie.side)
        // The picked file is checked only by byte length, not by content.
        assertEquals(frame.length(), selfie.file!!.length())
    }

    @Test
    fun backHidesTheCameraFirstThenLeaves() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val screen = openSelfie()

        // The first press hides the camera but keeps the screen, so the opener is not resumed yet.
        host.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screen.snsCamera.isShown)
        assertFalse(opener.isResumed)

        // The second press pops the screen without a result, so the listener never fires.
        host.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(opener.isResumed)
        assertNull(result)
    }

    @Test
    fun deniedPermissionShowsTheDialogAndNoCamera() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val screen = openSelfie()
        val request = shadowOf(host).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Answers the request with its own request code, as the system would after a denial.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Allow the camera to take a selfie", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(screen.snsCameraPreview.streaming())
        // The negative button closes the dialog, and the camera stays hidden afterwards.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screen.snsCamera.isShown)
    }

    @Test
    fun theLegacyScreenOpensWhileTheCaptureScreenIsSwitchedOff() {
        FeatureFlags.flags = emptyMap()
        // Only the returned type is checked; no screen is opened.
        assertTrue(SelfieCaptureFragment.newInstance(DocumentType("SELFIE"), false, null) is SelfieCameraFragment)
    }
}
