/*
 * Tests the photo preview screens (identity, proof of address, generic and selfie) against a local
 * KycBackend. Each test hands a generated image to the screen as a gallery DocumentRef. For most
 * screens it answers the quality-check viewer the screen opens under
 * "SNSSimpleDocumentViewerFragment", then checks the uploaded document and its metadata on the
 * applicant. Feature flags and token revocation steer the blocked, warning and failed-upload
 * paths. FeatureFlags is reset after each test because it is global.
 */
package com.ixrevan.sns.internal.features.presentation.preview

import android.view.View
import androidx.fragment.app.Fragment
import com.ixrevan.sns.core.presentation.SNSHostActivity
import com.ixrevan.sns.databinding.SnsFragmentSimplePreviewBinding
import com.ixrevan.sns.image
import com.ixrevan.sns.internal.features.data.model.common.DocumentRef
import com.ixrevan.sns.internal.features.presentation.preview.photo.common.CommonPhotoPreviewFragment
import com.ixrevan.sns.internal.features.presentation.preview.photo.identity.IdentityPhotoPreviewFragment
import com.ixrevan.sns.internal.features.presentation.preview.photo.poa.PoaPreviewFragment
import com.ixrevan.sns.internal.features.presentation.preview.selfie.SelfiePreviewFragment
import com.ixrevan.sns.internal.ff.FeatureFlags
import com.ixrevan.sns.internal.ff.model.FeatureFlag
import com.ixrevan.sns.waitUntil
import java.io.File
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kycbackend.KycBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PhotoPreviewTest {
    private val settings = buildJsonObject {
        // DEU with IDENTITY/PASSPORT is the only country and type in these settings. It matches
        // what the identity preview uploads when no metadata is given.
        put("documentTypesByCountry", buildJsonObject { put("DEU", buildJsonObject { put("IDENTITY", buildJsonObject { put("PASSPORT", buildJsonObject {}) }) }) })
        put("poaStepSettings", buildJsonObject { put("type", buildJsonArray { add(buildJsonObject { put("type", "UTILITY_BILL") }) }) })
        // {docTypes} is filled from the POA types' names, so UTILITY_BILL becomes "utility bill"
        // through sns_idDocType_UTILITY_BILL.
        put("warningMessages", buildJsonObject { put("lowResolution", "Too small, send a {docTypes}") })
    }
    private val strings = buildJsonObject {
        put("sns_preview_general_action_confirm", "Confirm")
        put("sns_preview_general_action_retake", "Retake")
        put("sns_preview_photo_action_retake", "Retake photo")
        put("sns_preview_imageIssues_subtitle", "The photo is unclear")
        put("sns_idDocType_UTILITY_BILL", "utility bill")
    }
    private val backend = KycBackend(settings, mapOf("en" to strings))
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var baseUrl: String
    private lateinit var applicant: KycBackend.Applicant

    @Before
    fun setUp() {
        baseUrl = backend.start()
        applicant = backend.addApplicant("applicant-1", "token-1")
    }

    @After
    fun tearDown() {
        backend.close()
        FeatureFlags.flags = emptyMap()
    }

    private fun open(screen: Class<out Fragment>, type: String, photo: File, metadata: Map<String, String>? = null): SNSHostActivity {
        // The same file is passed twice to DocumentRef, and metadata stays null unless a test
        // presets a country or type.
        val arguments = CommonPhotoPreviewFragment.arguments(type, DocumentRef(photo, photo, 0, metadata, isFromGallery = true))
        return Robolectric.buildActivity(SNSHostActivity::class.java, SNSHostActivity.intent(app, baseUrl, "token-1", screen, arguments)).setup().get()
    }

    /**
     * Returns null while the fragment or its view is missing, so waitUntil can poll on it.
     */
    private fun SNSHostActivity.preview(tag: String = SNSHostActivity.SCREEN_TAG): SnsFragmentSimplePreviewBinding? =
        supportFragmentManager.findFragmentByTag(tag)?.view?.let(SnsFragmentSimplePreviewBinding::bind)

    /** Presses the primary button of the quality-checked preview that the screen opens; its text. */
    private fun SNSHostActivity.answerQualityCheck(): String {
        // The viewer shows an empty primary button until it is ready, so the wait is on its text
        // rather than on the fragment alone.
        waitUntil { preview("SNSSimpleDocumentViewerFragment")?.primaryButton?.text?.isNotEmpty() == true }
        val button = preview("SNSSimpleDocumentViewerFragment")!!.primaryButton
        // The text is read before the click, because the click can replace or close the viewer.
        return button.text.toString().also { button.performClick() }
    }

    /**
     * single() fails the test unless exactly one document was uploaded.
     */
    private fun metadata(key: String) = applicant.documents.single().metadata[key]?.jsonPrimitive?.content

    @Test
    fun identityPreviewUploadsTheConfirmedPhotoWithTheGuessedCountryAndType() {
        val host = open(IdentityPhotoPreviewFragment::class.java, "IDENTITY", image(480, 360, noisy = true))
        assertEquals("Confirm", host.answerQualityCheck())
        waitUntil { host.isFinishing }
        assertEquals("IDENTITY", applicant.documents.single().idDocSetType)
        // With no metadata given, the upload carries the one country and type from the settings,
        // plus FRONT_SIDE.
        assertEquals(listOf("DEU", "PASSPORT", "FRONT_SIDE"), listOf(metadata("country"), metadata("idDocType"), metadata("idDocSubType")))
    }

    @Test
    fun identityPhotoOfAChosenTypeKeepsTheChosenCountryAndType() {
        // Preset metadata overrides the configured DEU/PASSPORT.
        val host = open(IdentityPhotoPreviewFragment::class.java, "IDENTITY", image(480, 360, noisy = true), mapOf("country" to "FRA", "idDocType" to "ID_CARD"))
        host.answerQualityCheck()
        waitUntil { host.isFinishing }
        assertEquals(listOf("FRA", "ID_CARD"), listOf(metadata("country"), metadata("idDocType")))
    }

    @Test
    fun proofOfAddressReviewWarningNamesThePresetsDocumentsAndOffersRetakeOrKeep() {
        // At 200×150, smaller than the 480×360 used elsewhere, the POA screen shows the
        // lowResolution warning after the quality check.
        val host = open(PoaPreviewFragment::class.java, "PROOF_OF_RESIDENCE", image(200, 150, noisy = true))
        host.answerQualityCheck()
        waitUntil { host.preview()?.warningText?.text == "Too small, send a utility bill" }
        val screen = host.preview()!!
        // In this review the retake is primary and keeping the photo is secondary. Pressing the
        // primary button still uploads here.
        assertEquals(listOf("Retake photo", "Confirm"), listOf(screen.primaryButton.text, screen.secondaryButton.text))
        screen.primaryButton.performClick()
        waitUntil { host.isFinishing }
        assertEquals("PROOF_OF_RESIDENCE", applicant.documents.single().idDocSetType)
    }

    @Test
    fun blankPhotoIsBlockedOnlyWhileTheBadPhotoCheckIsOn() {
        // With "bad_photos" on, a plain (not noisy) image is refused in the viewer, and the screen
        // closes without an upload.
        FeatureFlags.flags = mapOf("bad_photos" to FeatureFlag(true))
        val blocked = open(CommonPhotoPreviewFragment::class.java, "PROOF_OF_RESIDENCE", image(480, 360, noisy = false))
        assertEquals("Retake photo", blocked.answerQualityCheck())
        waitUntil { blocked.isFinishing }
        assertTrue(applicant.documents.isEmpty())
        // The same image passes once the flag is off again.
        FeatureFlags.flags = emptyMap()
        val passed = open(CommonPhotoPreviewFragment::class.java, "PROOF_OF_RESIDENCE", image(480, 360, noisy = false))
        assertEquals("Confirm", passed.answerQualityCheck())
        waitUntil { applicant.documents.isNotEmpty() && passed.isFinishing }
    }

    @Test
    fun failedUploadShowsTheErrorAndSendsThePhotoAgainOnConfirm() {
        val host = open(CommonPhotoPreviewFragment::class.java, "PROOF_OF_RESIDENCE", image(480, 360, noisy = true))
        // The token is revoked only after the viewer is up, so the failure hits the upload made
        // after confirming.
        waitUntil { host.preview("SNSSimpleDocumentViewerFragment")?.primaryButton?.text?.isNotEmpty() == true }
        backend.revoke("token-1")
        host.answerQualityCheck()
        // After the failed upload the preview offers "Confirm" again, with a warning text and a
        // "Retake photo" secondary button.
        waitUntil { host.preview()?.primaryButton?.text == "Confirm" }
        assertEquals(listOf(true, "Retake photo"), listOf(host.preview()!!.warningText.text.isNotEmpty(), host.preview()!!.secondaryButton.text))
        // Granting the token back lets the repeated confirm reach the applicant.
        backend.grant("token-1", applicant)
        host.preview()!!.primaryButton.performClick()
        waitUntil { host.isFinishing }
        assertEquals("PROOF_OF_RESIDENCE", applicant.documents.single().idDocSetType)
    }

    @Test
    fun selfiePreviewBlocksAPoorSelfieAndUploadsAGoodOneOnConfirm() {
        // The selfie screen shows its verdict in its own preview without a viewer step. The flag
        // stays on for both photos.
        FeatureFlags.flags = mapOf("bad_photos" to FeatureFlag(true))
        val poor = open(SelfiePreviewFragment::class.java, "SELFIE", image(480, 360, noisy = false))
        waitUntil { poor.preview()?.primaryButton?.text == "Retake photo" }
        assertEquals("The photo is unclear", poor.preview()!!.warningText.text)
        // The secondary button is hidden, so a poor selfie can only be retaken.
        assertEquals(View.GONE, poor.preview()!!.secondaryButton.visibility)
        val good = open(SelfiePreviewFragment::class.java, "SELFIE", image(480, 360, noisy = true))
        waitUntil { good.preview()?.primaryButton?.text == "Confirm" }
        good.preview()!!.primaryButton.performClick()
        waitUntil { good.isFinishing }
        // Both the set type and the idDocSubType of the upload are SELFIE.
        assertEquals(listOf("SELFIE", "SELFIE"), listOf(applicant.documents.single().idDocSetType, metadata("idDocSubType")))
    }
}
