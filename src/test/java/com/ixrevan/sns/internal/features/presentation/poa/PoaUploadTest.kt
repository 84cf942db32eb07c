/*
 * Runs SNSProofOfAddressFragmentV2 in SNSHostActivity against a KycBackend. The backend's settings
 * allow a second document and offer two types with their validity months. Helpers build on each
 * other: choose taps a slot, picks the gallery entry and answers the system picker. pick then
 * waits for the preview, and add also confirms it and returns the name the slot shows. upload taps
 * continue and records the button's texts. The screen rebuilds its view after each preview, so
 * screen and slot bind the current view on every call. setUp waits for the first slot's empty
 * label so each test starts from a laid-out screen.
 */
package com.ixrevan.sns.internal.features.presentation.poa

import com.ixrevan.sns.image
import com.ixrevan.sns.shownTexts
import com.ixrevan.sns.waitUntil
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.core.widget.doAfterTextChanged
import androidx.exifinterface.media.ExifInterface
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.SNSHostActivity
import com.ixrevan.sns.databinding.SnsFragmentProofOfAddressBinding
import com.ixrevan.sns.databinding.SnsFragmentSimplePreviewBinding
import java.io.File
import java.time.Duration
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kycbackend.KycBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The proof-of-address screen in the host activity against the backend stand-in, driven as a user does. */
@RunWith(RobolectricTestRunner::class)
class PoaUploadTest {
    /**
     * allowSecondDocument enables the second slot. Each validMonths fills {poaValidMonths} in the
     * examples dialog, for example 3 for UTILITY_BILL.
     */
    private val settings = buildJsonObject {
        put("poaStepSettings", buildJsonObject {
            put("allowSecondDocument", true)
            put("type", buildJsonArray {
                add(buildJsonObject { put("type", "UTILITY_BILL"); put("validMonths", 3) })
                add(buildJsonObject { put("type", "BANK_STATEMENT"); put("validMonths", 6) })
            })
        })
        put("POA", buildJsonObject {
            put("documentTypes", buildJsonObject {
                put("UTILITY_BILL", buildJsonObject { put("title", "Utility bill"); put("label", "Gas or power bill") })
                put("BANK_STATEMENT", buildJsonObject { put("title", "Bank statement"); put("label", "Bank statement") })
            })
        })
        // The text of the lowResolution warning, which
        // reviewWarningsOfAnUploadedDocumentShowAsLabels expects on the slot.
        put("warningMessages", buildJsonObject { put("lowResolution", "Too small, send a sharper photo") })
    }
    private val strings = buildJsonObject {
        put("sns_general_state_uploading", "Uploading")
        put("sns_poa_upload_document_action_addFile", "Add a file")
        put("sns_poa_upload_optionalDocument_action_addFile", "Add a second file")
        put("sns_preview_general_action_confirm", "Confirm")
        put("sns_preview_imageIssues_subtitle", "The photo is unclear")
        put("sns_preview_photo_action_retake", "Retake photo")
        put("sns_poa_upload_document_label", "Document")
        put("sns_poa_upload_fileFormats", "PDF, JPG or PNG")
        put("sns_poa_upload_action_whatElse", "What else can I send?")
        put("sns_poa_instructions_weAccept", "We accept")
        put("sns_poa_instructions_validMonth", "Issued in the last {poaValidMonths} months")
        put("sns_poa_instructions_weDontAccept", "We don't accept")
        // Newline-separated; the examples dialog shows each line as its own text.
        put("sns_poa_instructions_weDontAcceptList", "Screenshots\nMobile phone bills")
        put("sns_alert_action_dismiss", "Close")
    }
    private val backend = KycBackend(settings, mapOf("en" to strings))
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var applicant: KycBackend.Applicant
    private lateinit var host: SNSHostActivity

    @Before
    fun setUp() {
        val baseUrl = backend.start()
        applicant = backend.addApplicant("applicant-1", "token-1")
        val arguments = SNSProofOfAddressFragmentV2.newInstance("PROOF_OF_RESIDENCE").arguments
        host = Robolectric.buildActivity(SNSHostActivity::class.java, SNSHostActivity.intent(app, baseUrl, "token-1", SNSProofOfAddressFragmentV2::class.java, arguments)).setup().get()
        // Seeing the add text in the first slot means the strings are loaded and the list is laid
        // out.
        waitUntil { row(R.id.sns_poa_file1) == "Add a file" }
    }

    @After
    fun tearDown() = backend.close()

    // The screen gets a new view each time it comes back from a preview.
    private fun screen() = SnsFragmentProofOfAddressBinding.bind(host.supportFragmentManager.findFragmentByTag(SNSHostActivity.SCREEN_TAG)!!.requireView())

    /**
     * Waits for the tagged fragment's view, then for its primary button to get text, which is set
     * later than the view.
     */
    private fun preview(tag: String): SnsFragmentSimplePreviewBinding {
        waitUntil { host.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return SnsFragmentSimplePreviewBinding.bind(host.supportFragmentManager.findFragmentByTag(tag)!!.requireView()).also { binding ->
            waitUntil { binding.primaryButton.text.isNotEmpty() }
        }
    }

    /** The slot [id] of the document list (laid out on the next frame): its text, or null while it is not shown. */
    private fun slot(id: Int): ViewGroup? {
        // Running 20 ms of main-looper time lets the pending layout place the slots so
        // findViewById can find them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        return screen().documents.findViewById(id)
    }

    /**
     * Takes child 0 as the slot's label and throws ClassCastException if it is not a TextView.
     */
    private fun row(id: Int) = slot(id)?.let { (it.getChildAt(0) as TextView).text.toString() }

    private fun View.findList(): ListView? =
        this as? ListView ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findList() } }

    /** Taps the empty slot [id], picks Gallery in the source popup and answers the system picker with [file]. */
    private fun choose(file: File, id: Int = R.id.sns_poa_file1) {
        // Keeps the popup that is already shown, so the wait below recognizes only a newly opened
        // one.
        val shown = shadowOf(app).latestPopupWindow
        slot(id)!!.performClick()
        waitUntil { shadowOf(app).latestPopupWindow.let { it != null && it !== shown } }
        // Position 1 is the gallery entry; DocumentCameraTest uses position 0 for the camera.
        shadowOf(app).latestPopupWindow.contentView.findList()!!.performItemClick(null, 1, 1)
        // The picker launch is recorded, not run; receiveResult hands back a file URI as the
        // system picker would.
        val picker = shadowOf(host).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** [choose]s [file] for the slot [id]; the preview. */
    private fun pick(file: File, id: Int = R.id.sns_poa_file1): SnsFragmentSimplePreviewBinding {
        choose(file, id)
        return preview("SNSSimpleDocumentViewerFragment")
    }

    /** Picks [file] into the slot [id] and confirms its preview; the name the slot shows. */
    private fun add(file: File, id: Int = R.id.sns_poa_file1): String {
        pick(file, id).primaryButton.performClick()
        // A confirmed file shows a name starting with sns_ in place of the add text.
        waitUntil { row(id)?.startsWith("sns_") == true }
        return row(id)!!
    }

    private fun upload(): List<String> {
        val texts = mutableListOf<String>()
        // The listener is attached to the current button before the click, so every text it takes
        // is recorded, such as Uploading.
        screen().continueButton.doAfterTextChanged { texts += it.toString() }
        screen().continueButton.performClick()
        // Stops once the backend holds a document and the screen has either finished or re-enabled
        // continue. This covers both the success case and the case where the screen stays with
        // warnings.
        waitUntil { applicant.documents.isNotEmpty() && (host.isFinishing || screen().continueButton.isEnabled) }
        return texts
    }

    @Test
    fun galleryPickIsPreviewedRotatedAndUploadedWithProgressThenTheScreenFinishes() {
        val name = add(image(480, 360, noisy = true))
        slot(R.id.sns_poa_file1)!!.performClick()
        // Tapping a filled slot opens the rotation preview instead of the source popup.
        val rotation = preview("sns_image_rotation")
        // One tap on the option button and a confirm yield ORIENTATION_ROTATE_270 in the cached
        // file's EXIF.
        rotation.toolbar.children.filterIsInstance<ImageButton>().single { it.contentDescription == "option" }.performClick()
        rotation.primaryButton.performClick()
        // The cached file is found in cacheDir by the name the slot shows.
        waitUntil { ExifInterface(File(app.cacheDir, name)).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) == ExifInterface.ORIENTATION_ROTATE_270 }
        // Opened again and confirmed without a turn, the photo stays as it is.
        slot(R.id.sns_poa_file1)!!.performClick()
        preview("sns_image_rotation").primaryButton.performClick()
        // The rotation screen must be gone before continuing, so the second confirm has been
        // applied before upload.
        waitUntil { host.supportFragmentManager.findFragmentByTag("sns_image_rotation") == null }
        assertTrue("Uploading" in upload())
        waitUntil { host.isFinishing }
        val sent = applicant.documents.single()
        assertEquals("PROOF_OF_RESIDENCE", sent.idDocSetType)
        // The uploaded bytes still carry the 270 rotation, which shows the confirm without a turn
        // left the photo unchanged.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_270, ExifInterface(sent.bytes.inputStream()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
    }

    @Test
    fun aPickThatCannotBeReadEndsItsProgressAndLeavesTheSlotEmpty() {
        val model = (host.supportFragmentManager.findFragmentByTag(SNSHostActivity.SCREEN_TAG) as SNSProofOfAddressFragmentV2).viewModel
        val progress = mutableListOf<Boolean>()
        // Collected with no dispatcher, so each value is taken as it is set: when the copy fails before the pick's
        // coroutine suspends, the progress goes on and off in one run of the main thread, and a collector that waits
        // for its turn there would read only the last value.
        suspend { model.progressState.collect { progress += it } }.startCoroutine(Continuation(EmptyCoroutineContext) {})
        // This file is never created in cacheDir, so reading the pick fails.
        choose(File(app.cacheDir, "removed.jpg"))
        // The first false is the value held before the pick; the sequence then shows progress
        // switched on and back off.
        waitUntil { progress == listOf(false, true, false) }
        assertEquals("Add a file", row(R.id.sns_poa_file1))
    }

    @Test
    fun examplesButtonListsTheAcceptedAndRefusedDocumentsUntilClosed() {
        // The slot's parent holds the section label at index 0.
        assertEquals("Document", ((slot(R.id.sns_poa_file1)!!.parent as ViewGroup).getChildAt(0) as TextView).text)
        assertEquals("PDF, JPG or PNG", screen().fileFormats.text)
        screen().examplesButton.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val shown = dialog.window!!.decorView.shownTexts()
        // Each type's entry joins its title, its validity line with validMonths filled in, and its
        // label, separated by newlines.
        assertTrue(shown.containsAll(listOf("We accept", "Utility bill\nIssued in the last 3 months\nGas or power bill",
            "Bank statement\nIssued in the last 6 months\nBank statement",
            "We don't accept", "Screenshots", "Mobile phone bills")))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling lets the dismissal run before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun presetAllowsASecondDocumentAndOneCanBeRemoved() {
        add(image(480, 360, noisy = true))
        // The second slot appears only once the first holds a file, with its own add text.
        assertEquals("Add a second file", row(R.id.sns_poa_file2))
        val second = add(image(480, 360, noisy = true), R.id.sns_poa_file2)
        // Child 1 of a filled slot removes it. The second document then moves up into the first
        // slot, and the second slot is empty again.
        slot(R.id.sns_poa_file1)!!.getChildAt(1).performClick()
        waitUntil { row(R.id.sns_poa_file1) == second }
        assertEquals("Add a second file", row(R.id.sns_poa_file2))
    }

    @Test
    fun blankPhotoCanOnlyBeRetakenWhichPicksFromTheGalleryAgain() {
        // noisy = false gives an image that the preview offers only to retake, with no secondary
        // button.
        val preview = pick(image(480, 360, noisy = false))
        assertEquals("Retake photo", preview.primaryButton.text)
        assertFalse(preview.secondaryButton.isShown)
        preview.primaryButton.performClick()
        // Retake reopens the gallery picker. The intent is peeked, so it is not consumed.
        waitUntil { shadowOf(host).peekNextStartedActivityForResult()?.intent?.action == Intent.ACTION_OPEN_DOCUMENT }
        // The blank photo was never confirmed, so the slot still shows the add text.
        assertEquals("Add a file", row(R.id.sns_poa_file1))
    }

    @Test
    fun reviewWarningsOfAnUploadedDocumentShowAsLabels() {
        // After this 200 by 150 upload, the slot shows the lowResolution warning text instead of
        // the file name.
        add(image(200, 150, noisy = true))
        upload()
        waitUntil { row(R.id.sns_poa_file1) == "Too small, send a sharper photo" }
        // With a warning, the screen stays open instead of finishing.
        assertFalse(host.isFinishing)
    }
}
