/*
 * Runs the SDK data layer end to end against an in-process KycBackend that each test starts fresh.
 * The tests cover loading config and renewing an expired token, fetching an applicant and updating
 * its language, uploading a document and listing it back, sharing one refresh between concurrent
 * callers, and detecting the document type from settings. Every test builds its own AppContainer
 * from the backend's base URL and a ConfigProvider token. setUp must call start() before
 * addApplicant so that baseUrl exists. tearDown closes the backend and clears the global token
 * expiration handler so that a handler set in one test does not reach the next.
 */
package com.ixrevan.sns.internal.core.domain

import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.listener.TokenExpirationHandler
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.features.data.repository.applicant.Try
import com.ixrevan.sns.internal.features.domain.ApplicantUseCase
import com.ixrevan.sns.internal.features.domain.DocumentTypeDetector
import com.ixrevan.sns.internal.features.domain.documents.DocumentSideness
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kycbackend.KycBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KycDataLayerTest {
    /**
     * DEU is the only country, and it maps IDENTITY to ID_CARD marked DOUBLE. The config test
     * expects exactly the key set {DEU}, and the detector test expects this same triple back.
     */
    private val settings = buildJsonObject {
        put("documentTypesByCountry", buildJsonObject {
            put("DEU", buildJsonObject { put("IDENTITY", buildJsonObject { put("ID_CARD", "DOUBLE") }) })
        })
    }
    /**
     * Holds one flat key and one nested object. The test reads "sns_poa" → "title" back through
     * the dotted path "sns_poa.title", so nested string objects must be reachable by dotted keys.
     */
    private val strings = buildJsonObject {
        put("sns_general_continue", "Continue")
        put("sns_poa", buildJsonObject { put("title", "Address") })
    }
    /**
     * The backend serves the settings above and serves these strings under the language "en".
     */
    private val backend = KycBackend(settings, mapOf("en" to strings))
    private lateinit var baseUrl: String
    /**
     * This handle lets tests seed applicant data and inspect what the SDK sent: its fields, lang
     * and session count.
     */
    private lateinit var applicant: KycBackend.Applicant

    @Before
    fun setUp() {
        baseUrl = backend.start()
        applicant = backend.addApplicant("applicant-1", "token-1")
    }

    @After
    fun tearDown() {
        backend.close()
        SNSMobileSDK.tokenExpirationHandler = null
    }

    /**
     * The default token matches the one the applicant was registered with. Tests pass another
     * value to start from an invalid token.
     */
    private fun container(token: String = "token-1") =
        AppContainer(RuntimeEnvironment.getApplication(), ConfigProvider(baseUrl, token))

    @Test
    fun initLoadsConfigAndRenewsAnExpiredToken() = runBlocking {
        // The handler counts its calls and hands back the valid token. Because the container
        // starts with "expired", loading config must ask for renewal exactly once, and the
        // provider must then hold "token-1".
        var asked = 0
        SNSMobileSDK.tokenExpirationHandler = TokenExpirationHandler { asked++; "token-1" }
        val container = container(token = "expired")

        val config = container.dynamicRepository.getConfig()

        assertEquals(1, asked)
        assertEquals("token-1", container.configProvider.getToken())
        assertEquals("applicant-1", config.init.applicantId)
        assertEquals("Continue", config.strings["sns_general_continue"])
        assertEquals("Address", config.strings.getString("sns_poa.title"))
        // The agreements settings are derived from the same settings JSON, so their country keys
        // must equal the backend's {DEU}.
        assertEquals(setOf("DEU"), container.dynamicRepository.getAgreementsSettings()?.documentTypesByCountry()?.keys)
    }

    @Test
    fun applicantDataIsFetchedAndLanguageUpdated() = runBlocking {
        // The field is seeded on the backend before the fetch, so it can only come back through
        // the data source.
        applicant.fields["firstName"] = "Ada"

        // Passing "de" is expected to update the applicant's language on the backend as well as
        // return its data.
        val result = ApplicantUseCase(container().applicantDataSource).fetchApplicantData("applicant-1", "de")

        assertEquals("Ada", result.getOrThrow().fields["firstName"])
        assertEquals("de", applicant.lang)
    }

    @Test
    fun uploadedDocumentIsListedBackWithItsReview() = runBlocking {
        // A real 200x120 RGB PNG gives the upload valid image bytes. For this document the backend
        // returns a review with the warning key lowResolution and the answer GREEN.
        val file = File.createTempFile("id-card", ".png").apply { ImageIO.write(BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB), "png", this) }
        val repository = container().documentUploadRepository

        // The cast to Try.Success makes the test fail with a ClassCastException if the upload
        // returned anything else.
        val uploaded = repository.uploadDocumentFile(
            "applicant-1", "IDENTITY", file, "id.png", IdentitySide.Front,
            mapOf("idDocType" to "ID_CARD", "country" to "DEU"), DocumentType("IDENTITY"),
        ) as Try.Success
        // single() also asserts that the applicant lists exactly one document after one upload.
        val listed = repository.fetchApplicant("applicant-1").getOrNull()!!.documents.single()

        assertEquals(uploaded.value.imageId, listed.imageId)
        assertEquals("ID_CARD", listed.idDocType)
        assertEquals(IdentitySide.Front.value, listed.side)
        assertEquals(listOf("lowResolution"), listed.reviewResult?.warningKeys)
        assertEquals("GREEN", listed.reviewResult?.reviewAnswer)
    }

    @Test
    fun concurrentCallersShareOneRefresh() = runBlocking {
        val repository = container().dynamicRepository

        // Four getConfig calls run in parallel on the IO dispatcher. One backend session shows
        // that they shared a single refresh, and a set of size 1 shows that every caller received
        // an equal config.
        val configs = (1..4).map { async(Dispatchers.IO) { repository.getConfig() } }.awaitAll()

        assertEquals(1, applicant.sessions.get())
        assertEquals(1, configs.toSet().size)
    }

    @Test
    fun detectorGuessesCountryTypeAndSidenessFromSettings() = runBlocking {
        val container = container()
        // The detector reads the loaded settings, so config has to be fetched first.
        container.dynamicRepository.getConfig()

        // The call passes null as the first argument and gives only the IDENTITY type. The
        // country, the ID_CARD type and DOUBLE sideness all have to come from the settings.
        val result = container.documentTypeDetector.detect(null, Document(DocumentType("IDENTITY")))

        assertEquals(DocumentTypeDetector.Result("DEU", "ID_CARD", DocumentSideness.DOUBLE), result)
    }
}
