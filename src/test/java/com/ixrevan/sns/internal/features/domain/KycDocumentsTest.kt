/*
 * Tests document-domain helpers against an in-process KycBackend. The tests cover turning review
 * keys into labels, accumulating EXIF rotation, looking up fields in loaded settings, detecting an
 * active document after an image is replaced, tag-prefixed logging, and Parcel round trips of
 * picker and preview payloads. Uploads go through the container's upload repository as the front
 * side of an IDENTITY document with ID_CARD/DEU metadata. Each test gets a fresh backend and
 * container from setUp, and tearDown closes the backend.
 */
package com.ixrevan.sns.internal.features.domain

import android.os.Parcel
import androidx.exifinterface.media.ExifInterface
import com.ixrevan.sns.internal.core.domain.AppContainer
import com.ixrevan.sns.internal.core.domain.ConfigProvider
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteDocumentDescriptor
import com.ixrevan.sns.internal.features.data.repository.applicant.Try
import com.ixrevan.sns.internal.features.domain.documents.DefaultDocumentNameResolver
import com.ixrevan.sns.internal.features.domain.documents.DocumentLabelMapper
import com.ixrevan.sns.internal.features.domain.documents.DocumentProperties
import com.ixrevan.sns.internal.features.domain.documents.DocumentState
import com.ixrevan.sns.internal.features.domain.documents.GalleryRequest
import com.ixrevan.sns.internal.features.domain.documents.PhotoPreviewWithQuality
import com.ixrevan.sns.internal.features.domain.utils.TaggedLogger
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class KycDocumentsTest {
    private val settings = buildJsonObject {
        // "unreadableImage_noSelector" carries a {docTypes} placeholder that the resolver fills.
        // "default" is the text the plain mapper returns in the label test.
        put("fatalMessages", buildJsonObject {
            put("unreadableImage_noSelector", "Unreadable, send one of:\n{docTypes}")
            put("default", "Rejected")
        })
        // firstName is declared with required=true, which the field checker test expects to find
        // once config is loaded.
        put("fields", buildJsonObject { put("firstName", buildJsonObject { put("required", true) }) })
    }
    private val strings = buildJsonObject {
        put("sns_idDocType_PASSPORT", "Passport")
        // The ID card name carries HTML bold tags, and the expected resolver output "ID card"
        // shows that the markup is stripped.
        put("sns_idDocType_ID_CARD", "<b>ID card</b>")
    }
    private val backend = KycBackend(settings, mapOf("en" to strings))
    private lateinit var container: AppContainer

    @Before
    fun setUp() {
        val baseUrl = backend.start()
        backend.addApplicant("applicant-1", "token-1")
        container = AppContainer(RuntimeEnvironment.getApplication(), ConfigProvider(baseUrl, "token-1"))
    }

    @After
    fun tearDown() = backend.close()

    /**
     * Wraps the suspending upload in runBlocking for tests that do not run in a coroutine. The
     * cast throws if the upload failed.
     */
    private fun upload(file: File): RemoteDocumentDescriptor = runBlocking {
        val result = container.documentUploadRepository.uploadDocumentFile(
            "applicant-1", "IDENTITY", file, file.name, IdentitySide.Front,
            mapOf("idDocType" to "ID_CARD", "country" to "DEU"), DocumentType("IDENTITY"),
        )
        (result as Try.Success).value
    }

    private fun image(format: String) =
        File.createTempFile("doc", ".$format").apply { ImageIO.write(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), format, this) }

    @Test
    fun reviewKeysBecomeLabelsNamingTheDocumentTypes() = runBlocking {
        // Text bytes saved under a .png name give a document the backend rejects, and that
        // document is then used as the front-side error.
        val rejected = upload(File.createTempFile("doc", ".png").apply { writeText("not an image") })
        val config = container.dynamicRepository.getConfig()
        // The warning holds the key unreadableImage, the allowed types PASSPORT and ID_CARD, and
        // one "front" error that wraps the rejected upload.
        val warning = DocumentState.Warning(
            true, listOf("unreadableImage"), listOf("PASSPORT", "ID_CARD"),
            listOf(DocumentErrors.DocumentError("front", rejected)), "ID_CARD",
        )

        // The resolver puts each allowed type's localized name on its own line in place of
        // {docTypes}, which gives "Passport\nID card". The mapper on the next line returns only
        // "Rejected".
        val labels = DefaultDocumentNameResolver(container.extensionsRepository).buildDocumentLabels(config.data, warning, config.strings)
        val plain = DocumentLabelMapper(container.extensionsRepository).buildDocumentLabels(config.data, warning, config.strings)

        assertEquals(mapOf("front" to "Unreadable, send one of:\nPassport\nID card"), labels.getOrThrow())
        assertEquals(mapOf("front" to "Rejected"), plain.getOrThrow())
    }

    @Test
    fun rotationAddsToTheFilesExifOrientation() {
        val photo = image("jpg")
        val rotator = DocumentRotator()

        // Rotations add up: 90 and then −180 gives −90, which the file reports as 270, so the
        // stored value stays in 0–359. Rotating a missing file must neither throw nor change the
        // photo.
        rotator.applyRotation(photo, 90)
        rotator.applyRotation(photo, -180)
        rotator.applyRotation(File(photo.parent, "missing.jpg"), 90)

        assertEquals(270, ExifInterface(photo).rotationDegrees)
    }

    @Test
    fun fieldCheckerAsksTheLoadedSettings() = runBlocking {
        val checker = DocumentFieldChecker(container.dynamicRepository)
        // Before any config is loaded, the checker reports false even for a field the settings
        // declare.
        assertFalse(checker.hasField("firstName"))

        // Once the config is loaded, firstName is found and an undeclared field is not.
        container.dynamicRepository.getConfig()

        assertTrue(checker.hasField("firstName"))
        assertFalse(checker.hasField("lastName"))
    }

    @Test
    fun replacedImageIsNoActiveDocument() {
        val first = upload(image("png"))
        val second = upload(image("png"))
        // Indexes the listed documents by imageId so each upload's descriptor can be looked up.
        val listed = runBlocking { container.documentUploadRepository.fetchStatus().getOrNull()!!.documents }.associateBy { it.imageId }

        // After the second upload, the first image's listed descriptor no longer counts as active.
        // A list that also holds a null entry still counts as active through the second image.
        assertFalse(DocumentUtils.hasActiveDocument(listOf(DocumentErrors.DocumentError("front", listed[first.imageId]))))
        assertTrue(DocumentUtils.hasActiveDocument(listOf(null, DocumentErrors.DocumentError("front", listed[second.imageId]))))
    }

    @Test
    fun taggedLoggerPutsItsTagBeforeEachLine() {
        // The logger joins its own tag and the call's tag with "/" and writes the message under
        // that combined tag.
        TaggedLogger("SumSubDocCapture").logDebug("Upload", "started")

        assertEquals(listOf("started"), ShadowLog.getLogsForTag("SumSubDocCapture/Upload").map { it.msg })
    }

    @Test
    fun pickerAndPreviewPayloadsSurviveAParcel() {
        // Writes the value, rewinds to position 0 so reading starts at the beginning, reads it
        // back, and recycles the parcel after the read.
        fun <T> roundTrip(write: (Parcel) -> Unit, read: (Parcel) -> T): T = Parcel.obtain().run {
            write(this); setDataPosition(0); read(this).also { recycle() }
        }
        val request = roundTrip({ GalleryRequest(DocumentType("IDENTITY"), null, arrayOf("image/*")).writeToParcel(it, 0) }, GalleryRequest.CREATOR::createFromParcel)
        val preview = PhotoPreviewWithQuality(File("/tmp/a.jpg"), PhotoPreviewWithQuality.QualityCheckResult.BLOCKING, true, null)

        // A null country code and the MIME type array must both survive the parcel.
        assertEquals(listOf("IDENTITY", null, listOf("image/*")), listOf(request.type.value, request.countryCode, request.mimeTypes?.toList()))
        // The preview and the properties are compared with equals after the round trip, so every
        // field has to be written and read back.
        assertEquals(preview, roundTrip({ preview.writeToParcel(it, 0) }, PhotoPreviewWithQuality.CREATOR::createFromParcel))
        assertEquals(DocumentProperties(90), roundTrip({ DocumentProperties(90).writeToParcel(it, 0) }, DocumentProperties.CREATOR::createFromParcel))
    }
}
