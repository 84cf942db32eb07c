/*
 * Tests the camera source of the proof-of-address upload. It opens SNSProofOfAddressFragmentV2 in
 * SNSHostActivity, taps the first slot and picks the popup's first entry. It then takes a picture
 * and confirms the preview. At the end, the slot must show a name starting with manual_. Camera
 * frames are read from the JPEG named by the camera.frames system property, so that property and
 * the CAMERA permission are set before the activity is built. tearDown unbinds CameraX and closes
 * the backend.
 */
package com.ixrevan.sns.internal.features.presentation.camera

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.SNSHostActivity
import com.ixrevan.sns.databinding.FragmentCameraBinding
import com.ixrevan.sns.databinding.SnsFragmentProofOfAddressBinding
import com.ixrevan.sns.databinding.SnsFragmentSimplePreviewBinding
import com.ixrevan.sns.internal.features.presentation.poa.SNSProofOfAddressFragmentV2
import com.ixrevan.sns.waitUntil
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import kotlin.random.Random
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kycbackend.KycBackend
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The proof-of-address screen's Camera source: the document camera takes the picture from the camera stand-in. */
@RunWith(RobolectricTestRunner::class)
class DocumentCameraTest {
    private val strings = buildJsonObject {
        put("sns_poa_upload_document_action_addFile", "Add a file")
        put("sns_preview_general_action_confirm", "Confirm")
    }
    /**
     * A fresh backend per test, since JUnit creates a new instance for each test method; tearDown
     * closes it.
     */
    private val backend = KycBackend(buildJsonObject {}, mapOf("en" to strings))
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // ProcessCameraProvider is process-wide, so use cases left bound would carry into the next
        // test. get() blocks until the provider is ready.
        ProcessCameraProvider.getInstance(app).get().unbindAll()
        backend.close()
    }

    /**
     * Depth-first search that returns the first ListView at or below this view, or null if there
     * is none.
     */
    private fun View.findList(): ListView? =
        this as? ListView ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findList() } }

    @Test
    fun cameraSourceTakesThePictureForTheDocument() {
        // A 480 by 360 JPEG filled with random pixel values, so the frame is not one flat colour.
        val frame = File.createTempFile("document", ".jpg").apply {
            val picture = BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until 480) for (y in 0 until 360) picture.setRGB(x, y, Random.nextInt(0xFFFFFF))
            ImageIO.write(picture, "jpg", this)
        }
        // Set before the camera screen starts, because the frames are read from this path.
        System.setProperty("camera.frames", frame.path)
        // Granted up front so the camera screen opens without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val baseUrl = backend.start()
        backend.addApplicant("applicant-1", "token-1")
        val arguments = SNSProofOfAddressFragmentV2.newInstance("PROOF_OF_RESIDENCE").arguments
        val host = Robolectric.buildActivity(SNSHostActivity::class.java, SNSHostActivity.intent(app, baseUrl, "token-1", SNSProofOfAddressFragmentV2::class.java, arguments)).setup().get()
        // The screen gets a new view each time it comes back from another screen.
        fun poa() = SnsFragmentProofOfAddressBinding.bind(host.supportFragmentManager.findFragmentByTag(SNSHostActivity.SCREEN_TAG)!!.requireView())
        // Idles the main looper for 20 ms before each lookup so the pending layout runs. Until
        // then findViewById returns null.
        fun slot() = poa().documents.findViewById<ViewGroup>(R.id.sns_poa_file1).also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        waitUntil { slot() != null }

        slot()!!.performClick()
        waitUntil { shadowOf(app).latestPopupWindow != null }
        // Position 0 of the source popup is the camera entry; PoaUploadTest uses position 1 for
        // the gallery.
        shadowOf(app).latestPopupWindow.contentView.findList()!!.performItemClick(null, 0, 0)
        waitUntil { host.supportFragmentManager.findFragmentByTag("SNSPhotoDocumentPickerFragment2")?.view != null }
        val camera = FragmentCameraBinding.bind(host.supportFragmentManager.findFragmentByTag("SNSPhotoDocumentPickerFragment2")!!.requireView())
        // The shutter is pressed only once the preview reports STREAMING, meaning frames from the
        // file are flowing.
        waitUntil { camera.snsCameraPreview.previewStreamState.value == PreviewView.StreamState.STREAMING }
        camera.snsCameraTakePicture.performClick()

        waitUntil { host.supportFragmentManager.findFragmentByTag("SNSSimpleDocumentViewerFragment")?.view != null }
        val preview = SnsFragmentSimplePreviewBinding.bind(host.supportFragmentManager.findFragmentByTag("SNSSimpleDocumentViewerFragment")!!.requireView())
        // Waiting for the button's text means the strings are loaded before the click.
        waitUntil { preview.primaryButton.text == "Confirm" }
        preview.primaryButton.performClick()
        // The first child of the slot is its label. A camera shot is listed under a name prefixed
        // manual_.
        waitUntil { (slot()?.getChildAt(0) as? TextView)?.text?.startsWith("manual_") == true }
    }
}
