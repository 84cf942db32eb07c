/*
 * Runs a MockWebServer whose dispatcher looks up the Applicant for the X-Access-Token header in
 * byToken. When no applicant matches it answers 401; otherwise it runs route while holding that
 * applicant's lock, so one applicant's requests never overlap while its plain lists change. route
 * takes the first branch whose path end, start or segments match, and the HTTP method splits
 * branches that share a path. Each JSON answer goes through reply. addApplicant, grant and revoke
 * can change byToken while the server runs, and image ids come from one counter shared by all
 * applicants.
 */
package kycbackend

import java.io.ByteArrayInputStream
import java.io.Closeable
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.Headers.Companion.headersOf
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okio.Buffer

/**
 * STAND-IN for the KYC SDK's backend (the routes of com.ixrevan.sns's SdkApi, ApplicantApi and
 * ApplicantResourceApi that the SDK uses), which can't be had: a small HTTP server on 127.0.0.1 that
 * keeps its applicants in memory. Each applicant is reached with its access token (401 otherwise);
 * the server opens sessions, serves the settings, texts and agreements it is given, keeps the
 * applicant's data fields, language, agreements, location and questionnaire answers, stores uploaded
 * document images and reviews each one (an image it can't read is rejected, a small one gets a
 * warning), and tells per document set whether it is submitted, approved or rejected. For the
 * device-check SDK it gives each applicant's device-check settings (di/info) and keeps the
 * identification requests (di/req) and error reports (serviceLogger/{type}) it is sent. It runs liveness
 * sessions: it opens the sealed frames, counts the face frames and gives the verdict. It keeps the chip reads
 * (sdk/applicant/nfc) it is sent, taken only for the applicant's own id.
 */
class KycBackend(
    private val settings: JsonObject,
    private val strings: Map<String, JsonObject>,
    private val agreements: JsonArray = JsonArray(emptyList()),
    private val questionnaires: Map<String, List<String>> = emptyMap(),
) : Closeable {

    class Applicant(val id: String) {
        var lang = "en"
        val fields = ConcurrentHashMap<String, String>()
        val documents = mutableListOf<Document>()
        val agreements = mutableListOf<JsonElement>()
        var location: JsonElement? = null
        val answers = ConcurrentHashMap<String, Map<String, String>>()
        val sessions = AtomicInteger()
        var deviceCheck = JsonObject(emptyMap())
        val deviceCheckCalls = AtomicInteger()
        val deviceRequests = mutableListOf<JsonObject>()
        val serviceLogs = mutableListOf<Pair<String, JsonObject>>()
        var livenessFrames = 3
        var livenessCalibration = true
        var livenessAttempts = 10
        val livenessSessions = ConcurrentHashMap<String, AtomicInteger>()
        val chipReads = mutableListOf<JsonObject>()
        val livenessCalibrations = ConcurrentHashMap<String, String>()
        val livenessVerdicts = mutableListOf<String>()
    }

    class Document(
        val imageId: Int,
        val idDocSetType: String,
        val metadata: JsonObject,
        val fileName: String?,
        val bytes: ByteArray,
        val fatalKeys: List<String>,
        val warningKeys: List<String>,
    ) {
        var active = true
    }

    private val json = Json { ignoreUnknownKeys = true }
    private val byToken = ConcurrentHashMap<String, Applicant>()
    private val imageIds = AtomicInteger()
    private val server = MockWebServer()

    /**
     * Starts on loopback and gives the base URL the SDK is to be pointed at.
     */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val applicant = byToken[request.headers["X-Access-Token"]] ?: return reply(401, error("Invalid access token"))
                return synchronized(applicant) { route(applicant, request) }
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return server.url("/").toString()
    }

    fun addApplicant(id: String, token: String): Applicant = Applicant(id).also { byToken[token] = it }

    /**
     * Lets another token reach the same applicant, as a renewed token does.
     */
    fun grant(token: String, applicant: Applicant) {
        byToken[token] = applicant
    }

    fun revoke(token: String) {
        byToken.remove(token)
    }

    override fun close() = server.close()

    private fun route(applicant: Applicant, request: RecordedRequest): MockResponse {
        val path = request.url.encodedPath
        val segments = request.url.pathSegments
        val body = request.body?.utf8().orEmpty()
        return when {
            path.endsWith("/sdkIntegrations/msdkInit") || path.endsWith("/sdkIntegrations/msdkReinit") -> {
                if (body.isNotBlank()) {
                    json.parseToJsonElement(body).jsonObject.forEach { (key, value) -> applicant.fields[key] = value.jsonPrimitive.content }
                }
                request.url.queryParameter("lang")?.let { applicant.lang = it }
                applicant.sessions.incrementAndGet()
                reply(200, buildJsonObject { put("applicantId", applicant.id); put("lang", applicant.lang) })
            }
            path.endsWith("/clientIntegrationSettings") -> reply(200, settings)
            path.endsWith("/msdk/i18n") -> reply(200, strings[request.url.queryParameter("lang")] ?: strings.getValue("en"))
            path.endsWith("/sdkIntegrations/agreements") -> reply(200, agreements)
            path.endsWith("/sdk/applicant/withIdDocsStatus") -> reply(200, state(applicant))
            path.endsWith("/sdk/state/restriction") -> {
                // Three rejected images end the applicant's tries.
                val rejected = applicant.documents.count { it.fatalKeys.isNotEmpty() }
                reply(200, buildJsonObject {
                    put("restricted", rejected >= 3)
                    if (rejected >= 3) put("restrictionCode", "tooManyAttempts")
                })
            }
            path.endsWith("/sdk/applicant/applicantData") && request.method == "GET" ->
                reply(200, buildJsonObject { put("applicantId", applicant.id); put("fields", fieldsOf(applicant)) })
            path.endsWith("/sdk/applicant/applicantData") && request.method == "PUT" -> {
                json.parseToJsonElement(body).jsonObject["fields"]?.jsonObject?.forEach { (key, value) ->
                    if (value is JsonPrimitive && value.isString) applicant.fields[key] = value.content else applicant.fields.remove(key)
                }
                ok()
            }
            path.endsWith("/resources/applicants") && request.method == "PATCH" -> {
                val patch = json.parseToJsonElement(body).jsonObject
                if (patch["id"]?.jsonPrimitive?.content != applicant.id) return reply(403, error("Not this applicant"))
                patch["lang"]?.jsonPrimitive?.content?.let { applicant.lang = it }
                ok()
            }
            path.endsWith("/info/idDoc") && request.method == "POST" -> {
                if (segments[2] != applicant.id) return reply(403, error("Not this applicant"))
                upload(applicant, request)
            }
            segments.size == 5 && segments[3] == "resources" && request.method == "GET" -> {
                val document = applicant.documents.firstOrNull { it.imageId.toString() == segments[4] }
                    ?: return reply(404, error("No such image"))
                MockResponse.Builder().code(200).addHeader("Content-Type", "application/octet-stream")
                    .body(Buffer().write(document.bytes)).build()
            }
            path.startsWith("/resources/sdk/applicant/resources/") && request.method == "DELETE" -> {
                val document = applicant.documents.firstOrNull { it.imageId.toString() == segments.last() && it.active }
                    ?: return reply(404, error("No such image"))
                document.active = false
                MockResponse(200, headersOf(), "")
            }
            path.endsWith("/sdk/applicant/agreement") -> {
                val accepted = json.parseToJsonElement(body).jsonObject["applicantAgreements"] as JsonArray
                applicant.agreements.addAll(accepted)
                reply(200, buildJsonObject { accepted.lastOrNull()?.let { put("agreement", it) } })
            }
            path.endsWith("/info/location") -> {
                applicant.location = json.parseToJsonElement(body)
                reply(200, applicant.location!!)
            }
            path.startsWith("/resources/questionnaires/") -> {
                val id = segments[2].substringAfter("id=")
                val questions = questionnaires[id] ?: return reply(404, error("No such questionnaire"))
                reply(200, questionnaire(applicant, id, questions))
            }
            path.endsWith("/sdk/applicant/questionnaires") -> {
                val answer = json.parseToJsonElement(body).jsonObject
                val id = answer.getValue("questionnaireId").jsonPrimitive.content
                val questions = questionnaires[id] ?: return reply(404, error("No such questionnaire"))
                applicant.answers[id] = answer.getValue("answers").jsonObject
                    .filterKeys { it in questions }.mapValues { it.value.jsonPrimitive.content }
                reply(200, questionnaire(applicant, id, questions))
            }
            path.endsWith("/liveness3d") && request.method == "POST" -> {
                if (applicant.livenessAttempts-- <= 0) return reply(403, error("No liveness attempts left"))
                val id = java.util.Base64.getEncoder().encodeToString(ByteArray(15).also { java.security.SecureRandom().nextBytes(it) })
                applicant.livenessSessions[id] = AtomicInteger()
                reply(200, buildJsonArray {
                    add(buildJsonObject { put("type", "init"); put("sessionId", id); put("calibration", applicant.livenessCalibration); put("requiredFragments", applicant.livenessFrames) })
                })
            }
            segments.size > 2 && segments[segments.size - 3] == "liveness3d" && path.endsWith("/frame") ->
                livenessFrame(applicant, segments[segments.size - 2], body)
            path.endsWith("/sdk/applicant/nfc") -> {
                val read = json.parseToJsonElement(body).jsonObject
                applicant.chipReads += read
                reply(200, buildJsonObject { put("ok", if (read["applicantId"]?.jsonPrimitive?.content == applicant.id) 1 else 0) })
            }
            path.endsWith("/resources/di/info") -> {
                applicant.deviceCheckCalls.incrementAndGet()
                reply(200, applicant.deviceCheck)
            }
            path.endsWith("/resources/di/req") -> {
                applicant.deviceRequests += json.parseToJsonElement(body).jsonObject
                ok()
            }
            path.startsWith("/resources/serviceLogger/") -> {
                applicant.serviceLogs += segments.last() to json.parseToJsonElement(body).jsonObject
                ok()
            }
            else -> reply(404, error("No route ${request.method} $path"))
        }
    }

    /**
     * Reads the image and "metadata" parts, reviews the image and keeps it; an earlier image of the
     * same document set and side is replaced.
     */
    private fun upload(applicant: Applicant, request: RecordedRequest): MockResponse {
        val boundary = request.headers["Content-Type"]?.toMediaType()?.parameter("boundary")
            ?: return reply(400, error("Not multipart"))
        var metadata: JsonObject? = null
        var image: ByteArray? = null
        var fileName: String? = null
        MultipartReader(Buffer().write(request.body!!), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val bytes = part.body.readByteArray()
                if ("name=\"metadata\"" in disposition) {
                    metadata = json.parseToJsonElement(bytes.decodeToString()).jsonObject
                } else {
                    image = bytes
                    fileName = disposition.substringAfter("filename=\"", "").substringBefore('"').ifEmpty { null }
                }
            }
        }
        val meta = metadata ?: return reply(400, error("No metadata part"))
        val content = image ?: return reply(400, error("No image part"))
        val idDocSetType = request.url.queryParameter("idDocSetType") ?: return reply(400, error("No idDocSetType"))
        val picture = runCatching { ImageIO.read(ByteArrayInputStream(content)) }.getOrNull()
        val fatal = if (picture == null) listOf("unreadableImage") else emptyList()
        val warnings = if (picture != null && minOf(picture.width, picture.height) < MIN_SIDE_PX) listOf("lowResolution") else emptyList()
        applicant.documents.filter { it.active && it.idDocSetType == idDocSetType && it.metadata["idDocSubType"] == meta["idDocSubType"] }
            .forEach { it.active = false }
        val document = Document(imageIds.incrementAndGet(), idDocSetType, meta, fileName, content, fatal, warnings)
        applicant.documents += document
        return reply(200, descriptor(document))
    }

    private fun state(applicant: Applicant) = buildJsonObject {
        put("applicantId", applicant.id)
        put("documents", JsonArray(applicant.documents.map { descriptor(it) }))
        put("options", buildJsonObject {
            put("group", buildJsonObject {
                put("items", buildJsonArray {
                    applicant.documents.filter { it.active }.groupBy { it.idDocSetType }.forEach { (type, images) ->
                        val rejected = images.any { it.fatalKeys.isNotEmpty() }
                        add(buildJsonObject {
                            put("type", type)
                            put("isSubmitted", true)
                            put("isReviewing", false)
                            put("isApproved", !rejected)
                            put("isRejected", rejected)
                        })
                    }
                })
            })
        })
    }

    private fun descriptor(document: Document) = buildJsonObject {
        put("imageId", document.imageId)
        put("idDocSetType", document.idDocSetType)
        document.metadata["idDocType"]?.let { put("idDocType", it) }
        document.metadata["country"]?.let { put("country", it) }
        document.metadata["idDocSubType"]?.let { put("side", it) }
        document.fileName?.let { put("fileName", it) }
        put("isActive", document.active)
        put("reviewResult", buildJsonObject {
            put("reviewAnswer", if (document.fatalKeys.isEmpty()) "GREEN" else "RED")
            put("fatalKeys", JsonArray(document.fatalKeys.map(::JsonPrimitive)))
            put("warningKeys", JsonArray(document.warningKeys.map(::JsonPrimitive)))
        })
    }

    private fun fieldsOf(applicant: Applicant) = JsonObject(applicant.fields.mapValues { JsonPrimitive(it.value) })

    private fun questionnaire(applicant: Applicant, id: String, questions: List<String>) = buildJsonObject {
        put("id", id)
        put("questions", JsonArray(questions.map(::JsonPrimitive)))
        put("answers", JsonObject(applicant.answers[id].orEmpty().mapValues { JsonPrimitive(it.value) }))
    }

    /**
     * Opens a liveness frame as the SDK seals it (AES-GCM with keys from the session id and from the nonce that
     * the id's first 8 bytes give, each sealed part led by its own 12-byte IV), then counts the face frames ("OK") with a picture: once there are as many as
     * the applicant's livenessFrames, it answers ready and completed with a final GREEN, or RED when the session
     * asked for an exposure calibration and the frames' calibration was not "ok" (a face that doesn't follow the
     * camera's exposure is no live one). A frame with no picture completes the session with a final RED; one that
     * doesn't open gets 400. Each verdict is kept in livenessVerdicts.
     */
    private fun livenessFrame(applicant: Applicant, sessionId: String, body: String): MockResponse {
        val count = applicant.livenessSessions[sessionId] ?: return reply(404, error("No liveness session $sessionId"))
        val nonce = java.util.Base64.getDecoder().decode(sessionId).copyOf(8)
        fun open(key: ByteArray, bytes: ByteArray): ByteArray =
            javax.crypto.Cipher.getInstance("AES/GCM/NoPadding").run {
                init(javax.crypto.Cipher.DECRYPT_MODE, javax.crypto.spec.SecretKeySpec(key, "AES"), javax.crypto.spec.GCMParameterSpec(128, bytes, 0, 12))
                doFinal(bytes, 12, bytes.size - 12)
            }
        fun sha(bytes: ByteArray) = java.security.MessageDigest.getInstance("SHA-256").digest(bytes).copyOf(16)
        val (meta, image) = runCatching {
            val data = json.parseToJsonElement(body).jsonObject.getValue("data").jsonPrimitive.content
            val plain = java.nio.ByteBuffer.wrap(open(sha(sessionId.toByteArray()), java.util.Base64.getDecoder().decode(data)))
            val parts = List(2) { ByteArray(plain.int).also { plain.get(it) } }
            json.parseToJsonElement(String(open(sha(nonce), parts[0]))).jsonObject to open(sha(nonce), parts[1])
        }.getOrElse { return reply(400, error("The liveness frame can't be opened")) }
        val status = meta["contentVersion"]?.jsonObject?.get("contentVersion")?.jsonPrimitive?.content
        (meta["calibrationResult"] as? JsonObject)?.get("hash")?.let { applicant.livenessCalibrations[sessionId] = it.jsonPrimitive.content }
        fun message(type: String, answer: String? = null) = buildJsonObject {
            put("type", type)
            if (answer != null) { put("isFinal", true); put("answer", answer) }
        }
        return reply(200, buildJsonArray {
            when {
                image.isEmpty() -> add(message("completed", "RED".also { applicant.livenessVerdicts += it }))
                status == "OK" && count.incrementAndGet() == applicant.livenessFrames -> {
                    val calibrated = !applicant.livenessCalibration || applicant.livenessCalibrations[sessionId] == "ok"
                    add(message("ready")); add(message("completed", (if (calibrated) "GREEN" else "RED").also { applicant.livenessVerdicts += it }))
                }
            }
        })
    }

    private fun ok() = reply(200, buildJsonObject { put("ok", 1) })

    private fun error(message: String) = buildJsonObject { put("description", message) }

    private fun reply(code: Int, body: JsonElement) =
        MockResponse(code, headersOf("Content-Type", "application/json"), body.toString())

    private companion object {
        const val MIN_SIDE_PX = 320
    }
}
