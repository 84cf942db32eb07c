/*
 * Tests MRTD passport and eID chip reading under Robolectric. A shadowed NFC adapter hands an
 * emulated MrtdChip's tag to MrtdPreviewFragment or EidFragment, and the submitted reads are
 * checked on a local KycBackend applicant. setUp must run before open(): it starts the backend,
 * registers the applicant and declares NFC hardware. Most tests drive the screens through reader
 * mode, dialogs and back presses. The last test calls MrtdPassportReadUseCase directly to check
 * its progress values and result types.
 */
package com.ixrevan.sns.internal.features.presentation.preview

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.tech.IsoDep
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.galledex.shadows.MrtdChip
import com.ixrevan.sns.core.presentation.SNSHostActivity
import com.ixrevan.sns.databinding.SnsFragmentEidBinding
import com.ixrevan.sns.databinding.SnsFragmentMrtdReadBinding
import com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.EidFragment
import com.ixrevan.sns.internal.core.domain.AppContainer
import com.ixrevan.sns.internal.core.domain.ConfigProvider
import com.ixrevan.sns.internal.features.data.model.common.MrtdPassportDocument
import com.ixrevan.sns.internal.features.domain.preview.photo.mrtd.MrtdPassportReadUseCase
import com.ixrevan.sns.internal.features.domain.preview.photo.mrtd.MrtdReadUseCase
import com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd.MrtdPreviewFragment
import com.ixrevan.sns.internal.ff.FeatureFlags
import com.ixrevan.sns.internal.ff.model.FeatureFlag
import com.ixrevan.sns.waitUntil
import java.util.Base64
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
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
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MrtdReadTest {
    private val strings = buildJsonObject {
        put("sns_mrtdscan_title", "Hold your passport to the phone")
        put("sns_dialog_nfc_message", "Turn NFC on")
        put("sns_dialog_nfc_action_settings", "Settings")
        put("sns_alert_action_dismiss", "Dismiss")
        put("sns_mrtdscan_alert_aboutToExit", "Stop reading the chip?")
        put("sns_alert_action_confirm", "Confirm")
        put("sns_alert_action_cancel", "Cancel")
        put("sns_eid_nfcScan_hint_searching", "Hold your card to the phone")
        put("sns_eid_nfcScan_hint_scanning", "Reading the card")
    }
    /**
     * One backend per test instance, served with empty settings. It is closed in tearDown.
     */
    private val backend = KycBackend(JsonObject(emptyMap()), mapOf("en" to strings))
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var baseUrl: String
    private lateinit var applicant: KycBackend.Applicant
    private lateinit var host: SNSHostActivity
    private lateinit var binding: SnsFragmentMrtdReadBinding
    /**
     * The chip's three access values are the same ones passport() passes by default, so a read
     * succeeds unless a test changes birth.
     */
    private val chip = MrtdChip("L898902C", "740812", "120415", mapOf(0x0101 to "P<UTOERIKSSON".toByteArray(), 0x0102 to ByteArray(600) { it.toByte() }))
    /**
     * The shadow is looked up again on every access, so it always reflects the current default
     * adapter.
     */
    private val adapter get() = shadowOf(NfcAdapter.getDefaultAdapter(app))

    @Before
    fun setUp() {
        baseUrl = backend.start()
        applicant = backend.addApplicant("applicant-1", "token-1")
        // Both the shadow's hardware switch and the package manager's NFC feature are set, so that
        // code checking either one sees NFC present.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
    }

    @After
    fun tearDown() {
        backend.close()
        // FeatureFlags.flags is assigned globally, so it is reset to keep one test's flags out of
        // the next.
        FeatureFlags.flags = emptyMap()
    }

    /**
     * The sixth argument, "validation-1", is the value later expected as mrtdData1 of a submitted
     * read.
     */
    private fun passport(applicantId: String = "applicant-1", birth: String = "740812") = MrtdPassportDocument(
        "http://127.0.0.1/connector", "client", "access", applicantId, "IDENTITY", "PASSPORT", "validation-1", "L898902C", birth, "120415",
    )

    /** Opens [screen] (the MRTD screen unless told) for [document] with NFC [on] or off. */
    private fun open(on: Boolean, document: MrtdPassportDocument = passport(), screen: Class<out Fragment> = MrtdPreviewFragment::class.java): View {
        // The adapter state must be set before the activity is built, because the screen decides
        // on the NFC-off dialog as it starts.
        adapter.setEnabled(on)
        val arguments = Bundle().apply { putParcelable("ARGS_MRTD_DOCUMENT", document) }
        val intent = SNSHostActivity.intent(app, baseUrl, "token-1", screen, arguments)
        host = Robolectric.buildActivity(SNSHostActivity::class.java, intent).setup().get()
        val view = host.supportFragmentManager.findFragmentByTag(SNSHostActivity.SCREEN_TAG)!!.requireView()
        // Only the MRTD screen is bound here. Callers of other screens bind the returned view
        // themselves.
        if (screen == MrtdPreviewFragment::class.java) {
            binding = SnsFragmentMrtdReadBinding.bind(view)
            waitUntil { binding.title.text.isNotEmpty() }
        }
        return view
    }

    private fun touchChip(status: String? = null, shown: () -> CharSequence = { binding.status.text }) {
        // The tag is dispatched only after the screen has turned reader mode on.
        waitUntil { adapter.isInReaderMode }
        adapter.dispatchTagDiscovered(chip.tag())
        // With no status the read is expected to finish the screen. Otherwise the wait lasts until
        // shown() displays exactly that status text.
        waitUntil { if (status == null) host.isFinishing else shown().toString() == status }
    }

    private fun dialog(): AlertDialog {
        // Waits until a dialog is showing, then returns the latest one. The cast fails the test if
        // that dialog is not an AlertDialog.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun chipReadIsSubmittedAndFinishesTheScreen() {
        open(on = true)
        assertEquals("Hold your passport to the phone", binding.title.text.toString())
        touchChip()
        // The JSON element's toString keeps its quotes, so they are trimmed before comparing.
        assertEquals("validation-1", applicant.chipReads.single()["mrtdData1"].toString().trim('"'))
    }

    @Test
    fun lostTagShowsItsErrorAndTheNextTouchReadsAgain() {
        open(on = true)
        // With loseAfter = 4 the chip breaks off mid-read, and the screen shows "Tag was lost"
        // without submitting anything.
        chip.loseAfter = 4
        touchChip("Tag was lost")
        assertTrue(applicant.chipReads.isEmpty())
        // Lifting the limit lets the next touch read fully on the same open screen.
        chip.loseAfter = Int.MAX_VALUE
        touchChip()
        assertEquals(1, applicant.chipReads.size)
    }

    @Test
    fun wrongAccessDataShowsTheAuthenticationError() {
        // Birth "740813" differs from the chip's "740812", so chip access is refused.
        open(on = true, document = passport(birth = "740813"))
        touchChip("Authentication failed")
        assertTrue(applicant.chipReads.isEmpty())
    }

    @Test
    fun nfcOffDialogOpensTheSettingsAndReadingStartsOnceNfcIsOn() {
        open(on = false)
        val dialog = dialog()
        assertFalse(adapter.isInReaderMode)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work posted by the click before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(host).nextStartedActivity.action)
        adapter.setEnabled(true)
        // The broadcast reports NFC as on. The screen must then close the dialog and enter reader
        // mode without any further click.
        app.sendBroadcast(Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED).putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_ON))
        waitUntil { adapter.isInReaderMode && !dialog.isShowing }
    }

    @Test
    fun nfcOffDialogDismissLeavesTheScreen() {
        open(on = false)
        // The negative button of the NFC-off dialog leaves the screen.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { host.isFinishing }
    }

    @Test
    fun exitConfirmationCancelStaysAndConfirmLeaves() {
        open(on = true)
        host.onBackPressedDispatcher.onBackPressed()
        val first = dialog()
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // After idling, cancelling must not have finished the host.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(host.isFinishing)
        host.onBackPressedDispatcher.onBackPressed()
        // The second back press shows the same dialog instance again, which is why first is
        // reused.
        waitUntil { first.isShowing }
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { host.isFinishing }
    }

    @Test
    fun eidScanShowsItsHintAndRestartsAfterALostCard() {
        val eid = SnsFragmentEidBinding.bind(open(on = true, screen = EidFragment::class.java))
        waitUntil { eid.hint.text.toString() == "Hold your card to the phone" }
        chip.loseAfter = 4
        // The eID screen reports the error in its result text rather than in a status field.
        touchChip("Tag was lost") { eid.result.text }
        // After a lost card the hint returns to the searching text, ready for the next touch.
        assertEquals("Hold your card to the phone", eid.hint.text.toString())
        chip.loseAfter = Int.MAX_VALUE
        touchChip()
        assertEquals(1, applicant.chipReads.size)
    }

    @Test
    fun eidCardRefusingItsAccessDataIsAnError() {
        open(on = true, document = passport(birth = "740813"), screen = EidFragment::class.java)
        // This failure appears only as a toast, which the wait polls.
        touchChip("eID scan failed: Authentication failed") { ShadowToast.getTextOfLatestToast().orEmpty() }
        assertTrue(applicant.chipReads.isEmpty())
    }

    @Test
    fun readReportsProgressAndRefusedSubmissionOrBadAccessDataFail() {
        // Builds the app's dependencies directly from the backend URL and token, without any
        // screen.
        val container = AppContainer(app, ConfigProvider(baseUrl, "token-1"))
        // Each call reads the chip over IsoDep, blocking until the use case returns and adding
        // every progress value it reports to progress.
        fun read(document: MrtdPassportDocument, progress: MutableList<Int> = mutableListOf()) = runBlocking {
            MrtdPassportReadUseCase(container.documentUploadRepository, container.commonRepository, document).read(IsoDep.get(chip.tag())) { progress += it }
        }
        val progress = mutableListOf<Int>()
        assertEquals(MrtdReadUseCase.Success, read(passport(), progress))
        // A full default read reports exactly these four values, in this order.
        assertEquals(listOf(24, 56, 64, 100), progress)
        // With "mrtd_data_upload" on, the next read also submits more chip content.
        FeatureFlags.flags = mapOf("mrtd_data_upload" to FeatureFlag(true))
        assertEquals(MrtdReadUseCase.Success, read(passport()))
        // The Base64 of the chip's first data entry appears in mrtdData2 only for the second read,
        // made with the flag on.
        assertEquals(listOf(false, true), applicant.chipReads.map { "P<UTOERIKSSON".toByteArray().let(Base64.getEncoder()::encodeToString) in it["mrtdData2"].toString() })
        // The backend refuses a read for an applicant it does not know. Only the class of the
        // failure is compared.
        assertEquals(MrtdReadUseCase.ReadFailed::class, read(passport(applicantId = "someone-else"))::class)
        // A birth value of only four characters yields AuthFailed.
        assertEquals(MrtdReadUseCase.AuthFailed, read(passport(birth = "7408")))
    }
}
