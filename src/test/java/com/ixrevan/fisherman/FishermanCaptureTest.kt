/*
 * Runs the Fisherman device-check SDK against an in-process KycBackend. Each test sets the
 * applicant's deviceCheck JSON, runs capture, a host activity or a collector, and then reads what
 * the backend recorded: deviceRequests, serviceLogs and deviceCheckCalls. A test can set the
 * process-wide FeatureFlags, so tearDown clears them along with the backend.
 */
package com.ixrevan.fisherman

import com.ixrevan.fisherman.exception.FishermanDisabledException
import com.ixrevan.fisherman.exception.FishermanInitializationException
import com.ixrevan.sns.core.data.listener.TokenExpirationHandler
import com.ixrevan.sns.core.presentation.SNSHostActivity
import com.ixrevan.sns.internal.core.domain.ConfigProvider
import com.ixrevan.sns.internal.features.domain.fisherman.FishermanCollector
import com.ixrevan.sns.internal.features.domain.fisherman.FishermanConfigProvider
import com.ixrevan.sns.internal.features.domain.fisherman.TokenExpirationAdapter
import com.ixrevan.sns.internal.ff.FeatureFlags
import com.ixrevan.sns.internal.ff.model.FeatureFlag
import com.ixrevan.sns.internal.features.presentation.poa.SNSProofOfAddressFragmentV2
import com.ixrevan.sns.waitUntil
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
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
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FishermanCaptureTest {
    /**
     * The backend starts with an empty configuration and one empty "en" map.
     */
    private val backend = KycBackend(JsonObject(emptyMap()), mapOf("en" to JsonObject(emptyMap())))
    private lateinit var baseUrl: String
    private lateinit var applicant: KycBackend.Applicant
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Each test gets a freshly started backend and base URL. Only "token-1" is tied to the
        // applicant, so tokens such as "expired" are unknown to it.
        baseUrl = backend.start()
        applicant = backend.addApplicant("applicant-1", "token-1")
    }

    @After
    fun tearDown() {
        backend.close()
        // FeatureFlags.flags is object state shared by the whole process; without this reset a
        // flag set by one test would change the next.
        FeatureFlags.flags = emptyMap()
    }

    /**
     * Each call builds a new SDK instance, with error reporting on unless a test turns it off.
     */
    private fun sdk(token: String = "token-1", reporting: Boolean = true, handler: TokenExpirationHandler? = null) =
        FishermanSDK.create(context, FishermanConfiguration(token, baseUrl, errorReportingEnabled = reporting), TokenExpirationAdapter(handler))

    /**
     * The cast throws when the result is Err, which fails the test at that point.
     */
    private fun FishermanResult<FishermanFingerprint>.visitorId() = (this as FishermanResult.Ok).value.visitorId

    private fun FishermanResult<*>.failure() = (this as FishermanResult.Err).error.throwable

    @Test
    fun captureAnswersInEachModeTheBackendGives() = runBlocking {
        // With no deviceCheck set, capture fails as disabled.
        assertTrue(sdk().capture("level-1").failure() is FishermanDisabledException)

        // In simulation mode the config's "region" comes back as the visitor id, and its
        // "endpoint" is recorded as the request's requestId.
        applicant.deviceCheck = buildJsonObject {
            put("simulation", buildJsonObject {
                put("enabled", true)
                put("config", buildJsonObject { put("region", "visitor-7"); put("endpoint", "request-7") })
            })
        }
        assertEquals("visitor-7", sdk().capture("level-1").visitorId())

        applicant.deviceCheck = buildJsonObject { put("sourceId", "source-1"); put("region", "eu") }
        // In real mode, two new SDK instances capturing for different levels get the same
        // 20-character visitor id.
        val visitorId = sdk().capture("level-1").visitorId()
        assertEquals(visitorId, sdk().capture("level-2").visitorId())
        assertEquals(20, visitorId.length)

        // The app's simulation flag overrides the backend's mode.
        FeatureFlags.flags = mapOf("fisherman_simulation_config" to FeatureFlag(true, """{"visitor_id":"visitor-9","request_id":"request-9"}"""))
        val simulation = FishermanConfigProvider(Json).getSimulationConfig()
        assertEquals("visitor-9", FishermanSDK.create(context, FishermanConfiguration("token-1", baseUrl, simulation), TokenExpirationAdapter(null)).capture("level-1").visitorId())

        val requests = applicant.deviceRequests
        // The indices show that the disabled capture sent nothing: request 0 is the backend
        // simulation, requests 1 and 2 are the two real captures with simulation false, and
        // request 3 carries the flag's request id.
        assertEquals(listOf("request-7", "true", "false", "false", "request-9"),
            listOf(requests[0]["requestId"], requests[0]["simulation"], requests[1]["simulation"], requests[2]["simulation"], requests[3]["requestId"]).map { it!!.jsonPrimitive.content })
    }

    @Test
    fun expiredTokenIsRenewedThroughTheHandler() = runBlocking {
        var asked = 0
        applicant.deviceCheck = buildJsonObject { put("sourceId", "source-1"); put("endpoint", baseUrl) }

        // The backend does not know "expired", so the SDK must call the handler, which counts the
        // call and returns the valid token.
        val result = sdk(token = "expired", handler = { asked++; "token-1" }).capture("level-1")

        assertEquals(1, asked)
        assertEquals(20, result.visitorId().length)
        // The renewal leaves exactly one device request, so the failed call with the expired token
        // is not counted as one.
        assertEquals(1, applicant.deviceRequests.size)
    }

    @Test
    fun errorIsReportedOnlyWhenReportingIsOn() = runBlocking {
        // A numeric sourceId makes capture fail with FishermanInitializationException.
        applicant.deviceCheck = buildJsonObject { put("sourceId", 5) }

        assertTrue(sdk(reporting = false).capture("level-1").failure() is FishermanInitializationException)
        // With reporting off, the failure reaches no service log.
        assertEquals(0, applicant.serviceLogs.size)

        sdk().capture("level-1")
        // single() throws unless the failure produced exactly one report.
        val (type, report) = applicant.serviceLogs.single()
        assertEquals("error", type)
        assertEquals("Failed to get info", report["message"]!!.jsonPrimitive.content)
        // A stack trace string starts with the exception's class name.
        assertTrue(report["stackTrace"]!!.jsonPrimitive.content.startsWith(FishermanInitializationException::class.java.name))
    }

    @Test
    fun sessionStartRunsTheDeviceCheckOnce() {
        applicant.deviceCheck = buildJsonObject { put("sourceId", "source-1"); put("region", "eu") }
        // The fragment's arguments are only passed through the host activity's intent.
        val arguments = SNSProofOfAddressFragmentV2.newInstance("PROOF_OF_RESIDENCE").arguments
        val host = Robolectric.buildActivity(SNSHostActivity::class.java, SNSHostActivity.intent(context, baseUrl, "token-1", SNSProofOfAddressFragmentV2::class.java, arguments)).setup()

        waitUntil { applicant.deviceRequests.isNotEmpty() }
        // recreate() rebuilds the activity as a configuration change would, and the sleep gives
        // any second device check time to reach the backend.
        host.recreate()
        Thread.sleep(200)
        assertEquals(1, applicant.deviceRequests.size)
        // Takes the activity down so it does not outlive the test.
        host.pause().stop().destroy()
    }

    @Test
    fun collectorRetriesThreeTimesAndStopsOnDisabled() = runBlocking {
        // Each call builds a new collector with its own ConfigProvider and
        // FishermanConfigProvider.
        fun collector() = FishermanCollector(context, "app-token", ConfigProvider(baseUrl, "token-1"), FishermanConfigProvider(Json))
        // ShadowLog keeps its lines for the whole test, so this count grows across both collector
        // runs.
        fun retries() = ShadowLog.getLogsForTag("Fisherman").count { "Retrying" in it.msg }
        applicant.deviceCheck = buildJsonObject { put("sourceId", 5) }

        collector().collectFingerprint("level-1")
        // Three backend calls and two "Retrying" lines: the first attempt plus two retries, then
        // the collector stops.
        assertEquals(3, applicant.deviceCheckCalls.get())
        assertEquals(2, retries())

        applicant.deviceCheck = JsonObject(emptyMap())
        collector().collectFingerprint("level-1")
        // The count is still 2, so an empty deviceCheck leads to no retries: the collector logs
        // that it is disabled and stops.
        assertEquals(2, retries())
        assertTrue(ShadowLog.getLogsForTag("Fisherman").any { "disabled" in it.msg })
    }
}
