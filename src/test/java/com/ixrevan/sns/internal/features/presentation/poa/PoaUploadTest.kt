package com.ixrevan.sns.internal.features.presentation.poa

import com.ixrevan.sns.waitUntil
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import android.os.Bundle
import android.widget.ImageButton
import androidx.core.view.children
import android.os.Looper
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.SavedStateHandle
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.SNSHostActivity
import com.ixrevan.sns.core.presentation.base.BasePresenter
import com.ixrevan.sns.core.presentation.base.HostedFragment
import com.ixrevan.sns.databinding.SnsFragmentProofOfAddressBinding
import com.ixrevan.sns.databinding.SnsFragmentSimplePreviewBinding
import com.ixrevan.sns.internal.core.domain.AppContainer
import com.ixrevan.sns.internal.core.domain.ConfigProvider
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.domain.DocumentRotator
import com.ixrevan.sns.internal.features.domain.PhotoQualityChecker
import com.ixrevan.sns.internal.features.domain.PhotoQualityStorage
import com.ixrevan.sns.internal.features.domain.PresetLoader
import com.ixrevan.sns.internal.features.domain.documents.DefaultDocumentNameResolver
import com.ixrevan.sns.internal.features.domain.documents.DocumentPickResult
import com.ixrevan.sns.internal.features.domain.documents.PhotoPreviewWithQuality
import com.ixrevan.sns.internal.features.domain.documents.PhotoPreviewWithQuality.QualityCheckResult
import com.ixrevan.sns.internal.features.domain.documents.UploadState
import com.ixrevan.sns.internal.features.domain.utils.TaggedLogger
import com.ixrevan.sns.internal.features.presentation.common.DocumentPhotoViewModel
import com.ixrevan.sns.internal.features.presentation.poa.SNSProofOfAddressViewModelV2.ViewState.DocUploadViewState
import com.ixrevan.sns.internal.features.presentation.preview.simplepreview.SimplePreviewFragment
import com.ixrevan.sns.internal.features.presentation.utils.DocumentsController
import com.ixrevan.sns.internal.ml.core.BadPhotoAnalyzer
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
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

@RunWith(RobolectricTestRunner::class)
class PoaUploadTest {
    private val settings = buildJsonObject {
        put("poaStepSettings", buildJsonObject { put("allowSecondDocument", true) })
        put("warningMessages", buildJsonObject { put("lowResolution", "Too small, send a sharper photo") })
    }
    private val strings = buildJsonObject {
        put("sns_general_state_uploading", "Uploading")
        put("sns_preview_general_action_confirm", "Confirm")
        put("sns_preview_imageIssues_subtitle", "The photo is unclear")
        put("sns_preview_photo_action_retake", "Retake photo")
    }
    private val backend = KycBackend(settings, mapOf("en" to strings))
    private lateinit var baseUrl: String
    private lateinit var host: SNSHostActivity
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var applicant: KycBackend.Applicant
    private lateinit var vm: SNSProofOfAddressViewModelV2
    private val events = mutableListOf<BasePresenter.ViewEvent>()
    private val states = mutableListOf<DocUploadViewState>()

    @Before
    fun setUp() {
        baseUrl = backend.start()
        applicant = backend.addApplicant("applicant-1", "token-1")
        val container = AppContainer(app, ConfigProvider(baseUrl, "token-1"))
        val document = Document(DocumentType("PROOF_OF_RESIDENCE"))
        val controller = DocumentsController(
            document, container.dynamicRepository, PhotoQualityChecker(BadPhotoAnalyzer(), PhotoQualityStorage(SavedStateHandle())),
            DocumentRotator(), container.documentUploadRepository,
        )
        vm = SNSProofOfAddressViewModelV2(
            document, container.commonRepository, PresetLoader(container.dynamicRepository), container.dynamicRepository,
            DefaultDocumentNameResolver(container.extensionsRepository), controller, TaggedLogger("PoaTest"), container.extensionsRepository,
        )
        CoroutineScope(Dispatchers.Unconfined).launch { vm.viewEvents.collect { events += it } }
        CoroutineScope(Dispatchers.Unconfined).launch { vm.viewState.collect { (it as? DocUploadViewState)?.let(states::add) } }
    }

    @After
    fun tearDown() = backend.close()


    private fun image(width: Int, height: Int, noisy: Boolean) = File.createTempFile("poa", ".jpg").apply {
        val picture = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until width) for (y in 0 until height) picture.setRGB(x, y, if (noisy) Random.nextInt(0xFFFFFF) else 0x808080)
        ImageIO.write(picture, "jpg", this)
    }

    private fun SNSHostActivity.previewBinding(tag: String) =
        SnsFragmentSimplePreviewBinding.bind(supportFragmentManager.findFragmentByTag(tag)!!.requireView())

    /** Shows [photo] in the SDK's simple preview in the host activity, as the document screen does; [press] answers it. */
    private fun preview(photo: PhotoPreviewWithQuality, press: (SnsFragmentSimplePreviewBinding) -> Unit): DocumentPickResult {
        val arguments = SimplePreviewFragment.newInstance(photo, "PROOF_OF_RESIDENCE").requireArguments()
        arguments.putString(HostedFragment.KEY_REQUEST, "request_photo_viewer")
        val intent = SNSHostActivity.intent(app, baseUrl, "token-1", SimplePreviewFragment::class.java, arguments)
        host = Robolectric.buildActivity(SNSHostActivity::class.java, intent).setup().get()
        var result: DocumentPickResult? = null
        host.supportFragmentManager.setFragmentResultListener("request_photo_viewer", host) { _, bundle -> result = bundle.getParcelable("result_data") }
        val binding = host.previewBinding(SNSHostActivity.SCREEN_TAG)
        waitUntil { binding.primaryButton.text.isNotEmpty() }
        press(binding)
        waitUntil { result != null }
        return result!!
    }

    /** Picks [file] from the gallery and answers its preview request; the preview that was asked for. */
    private fun pick(file: File): DocumentPhotoViewModel.OpenViewer {
        events.clear()
        vm.handleIntent(DocumentPhotoViewModel.PhotoPicked(app, "image/jpeg", Uri.fromFile(file)))
        waitUntil { events.any { it is DocumentPhotoViewModel.OpenViewer } }
        val preview = events.filterIsInstance<DocumentPhotoViewModel.OpenViewer>().single()
        if (preview.photos.qualityCheckResult == QualityCheckResult.OK) {
            val listed = states.size
            val confirmed = preview(preview.photos) { it.primaryButton.performClick() }
            vm.handleIntent(DocumentPhotoViewModel.DocumentPicked(confirmed))
            waitUntil { states.size > listed && states.last().file1?.doc != null }
        }
        return preview
    }

    private fun upload() {
        events.clear()
        vm.handleIntent(DocumentPhotoViewModel.UploadDocumentsEvent)
        waitUntil { states.last().primaryButtonEnabled && states.any { it.file1?.doc?.uploadState == UploadState.Uploaded } }
    }

    private fun View.findList(): ListView? =
        this as? ListView ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findList() } }

    @Test
    fun proofOfAddressScreenTakesAGalleryPickThroughThePreviewAndUploadsIt() {
        val arguments = SNSProofOfAddressFragmentV2.newInstance("PROOF_OF_RESIDENCE").arguments
        host = Robolectric.buildActivity(SNSHostActivity::class.java, SNSHostActivity.intent(app, baseUrl, "token-1", SNSProofOfAddressFragmentV2::class.java, arguments)).setup().get()
        // The screen gets a new view when it comes back from the preview.
        val screen = { SnsFragmentProofOfAddressBinding.bind(host.supportFragmentManager.findFragmentByTag(SNSHostActivity.SCREEN_TAG)!!.requireView()) }
        waitUntil { screen().documents.findViewById<View>(R.id.sns_poa_file1) != null }
        screen().documents.findViewById<View>(R.id.sns_poa_file1)!!.performClick()
        waitUntil { shadowOf(app).latestPopupWindow != null }
        shadowOf(app).latestPopupWindow.contentView.findList()!!.performItemClick(null, 1, 1)
        val picker = shadowOf(host).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        val file = image(480, 360, noisy = true)
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitUntil { host.supportFragmentManager.findFragmentByTag("SNSSimpleDocumentViewerFragment")?.view != null }
        val preview = host.previewBinding("SNSSimpleDocumentViewerFragment")
        waitUntil { preview.primaryButton.text == "Confirm" }
        preview.primaryButton.performClick()
        // The list lays out on the next frame.
        val row = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); screen().documents.findViewById<View>(R.id.sns_poa_file1)?.let { (it as ViewGroup).getChildAt(0) as TextView }?.text?.toString() }
        waitUntil { row()?.startsWith("sns_") == true && screen().continueButton.isEnabled }
        screen().continueButton.performClick()
        waitUntil { applicant.documents.isNotEmpty() && screen().continueButton.isEnabled }
        assertEquals(listOf("PROOF_OF_RESIDENCE"), applicant.documents.map { it.idDocSetType })
        assertTrue(row()!!.endsWith(".tmp"))
    }

    @Test
    fun galleryDocumentIsPreviewedRotatedAndUploadedWithProgress() {
        val preview = pick(image(480, 360, noisy = true))
        assertTrue(preview.photos.fromGallery)
        val listed = states.last().file1!!.doc!!
        assertEquals(preview.photos.file, listed.file)
        var rotated: Bundle? = null
        host.supportFragmentManager.setFragmentResultListener("request_image_rotation", host) { _, bundle -> rotated = bundle }
        host.requestRotation(listed.file!!, listed.rotation, "PROOF_OF_RESIDENCE", "request_image_rotation")
        shadowOf(Looper.getMainLooper()).idle()
        val rotation = host.previewBinding("sns_image_rotation")
        waitUntil { rotation.primaryButton.text == "Confirm" }
        rotation.toolbar.children.filterIsInstance<ImageButton>().single { it.contentDescription == "option" }.performClick()
        rotation.primaryButton.performClick()
        waitUntil { rotated != null }
        vm.handleIntent(DocumentPhotoViewModel.RotateImage(listed.file!!, rotated!!.getInt("rotation")))
        waitUntil { states.last().file1?.doc?.rotation == 270 }
        assertEquals(ExifInterface.ORIENTATION_ROTATE_270, ExifInterface(listed.file!!).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
        upload()
        assertTrue(states.any { it.file1?.doc?.uploadState == UploadState.Waiting && it.primaryButtonTitle == "Uploading" })
        waitUntil { events.any { it is SNSProofOfAddressViewModelV2.DocumentUploaded } }
        assertEquals(listOf("PROOF_OF_RESIDENCE"), applicant.documents.map { it.idDocSetType })
    }

    @Test
    fun presetAllowsASecondDocumentAndOneCanBeRemoved() {
        val first = pick(image(480, 360, noisy = true)).photos.file
        val second = pick(image(480, 360, noisy = true)).photos.file
        assertEquals(listOf(first, second), listOf(states.last().file1?.doc?.file, states.last().file2?.doc?.file))
        vm.handleIntent(SNSProofOfAddressViewModelV2.RemoveDoc(0))
        waitUntil { states.last().file1?.doc?.file == second }
        assertNull(states.last().file2?.doc)
    }

    @Test
    fun blankPhotoIsBlockedAndCanOnlyBeRetaken() {
        val preview = pick(image(480, 360, noisy = false))
        assertEquals(QualityCheckResult.BLOCKING, preview.photos.qualityCheckResult)
        val answer = preview(preview.photos) {
            assertFalse(it.secondaryButton.isShown)
            assertEquals("Retake photo", it.primaryButton.text)
            it.primaryButton.performClick()
        }
        assertEquals(DocumentPickResult.PreviewRetake(preview.photos.file, true), answer)
        vm.handleIntent(DocumentPhotoViewModel.DocumentPicked(answer))
        waitUntil { events.any { it === DocumentPhotoViewModel.PreviewCompleted } }
        assertTrue(states.none { it.file1?.doc != null })
    }

    @Test
    fun reviewWarningsOfAnUploadedDocumentShowAsLabels() {
        pick(image(200, 150, noisy = true))
        upload()
        waitUntil { states.last().file1?.doc?.error != null }
        assertEquals("Too small, send a sharper photo", states.last().file1!!.doc!!.error)
        assertTrue(events.none { it is SNSProofOfAddressViewModelV2.DocumentUploaded })
    }
}
