package com.ixrevan.sns.nfc.api

import android.nfc.tech.IsoDep
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * STAND-IN for the chip-reading SDK's reader factory. Its reader talks to the chip directly (no connector
 * server): it selects the travel-document application, proves the access data with a challenge-response
 * (the key is derived from the MRZ access data as the travel-document standard does, the answer is an
 * HMAC of the chip's challenge), then reads the data groups DG1 and DG2.
 */
object SNSKinegramNfcDocumentReaderFactory {

    fun create(
        connectorUrl: String,
        clientId: String,
        accessToken: String,
        logger: (String, Throwable?) -> Unit,
    ): SNSKinegramNfcDocumentReader = ChipReader(logger)

    /** The access key of a chip: the first 16 bytes of SHA-1 over the MRZ access data with their check digits. */
    fun accessKey(documentNumber: String, dateOfBirth: String, dateOfExpiry: String): ByteArray {
        val number = documentNumber.uppercase().padEnd(9, '<')
        val seed = listOf(number, dateOfBirth, dateOfExpiry).joinToString("") { it + checkDigit(it) }
        return MessageDigest.getInstance("SHA-1").digest(seed.toByteArray()).copyOf(16)
    }

    fun answer(key: ByteArray, challenge: ByteArray): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(challenge)

    /** The MRZ check digit: weights 7, 3, 1; digits count as themselves, letters A-Z as 10-35, '<' as 0. */
    private fun checkDigit(text: String): Int = text.mapIndexed { i, c ->
        val value = when (c) {
            in '0'..'9' -> c - '0'
            in 'A'..'Z' -> c - 'A' + 10
            else -> 0
        }
        value * intArrayOf(7, 3, 1)[i % 3]
    }.sum() % 10

    private class ChipReader(private val logger: (String, Throwable?) -> Unit) : SNSKinegramNfcDocumentReader {
        @Volatile
        private var stopped = false

        override fun start(isoDep: IsoDep, documentNumber: String, dateOfBirth: String, dateOfExpiry: String, validationId: String, callback: (Any) -> Unit) {
            stopped = false
            callback(
                try {
                    read(isoDep, documentNumber, dateOfBirth, dateOfExpiry, callback)
                } catch (e: IOException) {
                    logger("Chip communication failed", e)
                    SNSKinegramNfcDocumentReader.ResultErrorNfcChipCommunicationFailed(e)
                } finally {
                    runCatching { isoDep.close() }
                }
            )
        }

        override fun stop() {
            stopped = true
        }

        private fun read(
            isoDep: IsoDep,
            documentNumber: String,
            dateOfBirth: String,
            dateOfExpiry: String,
            callback: (Any) -> Unit,
        ): SNSKinegramNfcDocumentReader.Result {
            val date = Regex("\\d{6}")
            if (documentNumber.isBlank() || !date.matches(dateOfBirth) || !date.matches(dateOfExpiry)) {
                return SNSKinegramNfcDocumentReader.ResultErrorInvalidAccessKeyValues()
            }
            isoDep.connect()
            if (!ok(isoDep.transceive(SELECT_APPLICATION))) {
                return SNSKinegramNfcDocumentReader.ResultErrorUnexpected("No travel-document application")
            }
            callback(SNSKinegramNfcDocumentReader.StatusAccessControl)
            val challenge = isoDep.transceive(GET_CHALLENGE)
            if (!ok(challenge)) return SNSKinegramNfcDocumentReader.ResultErrorUnexpected("No challenge")
            val proof = answer(accessKey(documentNumber, dateOfBirth, dateOfExpiry), challenge.copyOf(challenge.size - 2))
            if (!ok(isoDep.transceive(byteArrayOf(0x00, 0x82.toByte(), 0x00, 0x00, proof.size.toByte()) + proof))) {
                logger("The chip refused the access data", null)
                return SNSKinegramNfcDocumentReader.ResultErrorAccessControlFailed()
            }
            val groups = JSONObject()
            for ((status, file) in listOf(SNSKinegramNfcDocumentReader.StatusReadDg1 to 0x0101, SNSKinegramNfcDocumentReader.StatusReadDg2 to 0x0102)) {
                if (stopped) return SNSKinegramNfcDocumentReader.ResultErrorUnexpected("Stopped")
                callback(status)
                val bytes = readFile(isoDep, file) ?: return SNSKinegramNfcDocumentReader.ResultErrorUnexpected("No file $file")
                groups.put(if (file == 0x0101) "dg1" else "dg2", Base64.encodeToString(bytes, Base64.NO_WRAP))
            }
            callback(SNSKinegramNfcDocumentReader.StatusDone)
            return SNSKinegramNfcDocumentReader.ResultSuccess(groups.toString())
        }

        /** Selects the elementary file [id] and reads it in chunks; null when the chip has no such file. */
        private fun readFile(isoDep: IsoDep, id: Int): ByteArray? {
            if (!ok(isoDep.transceive(byteArrayOf(0x00, 0xA4.toByte(), 0x02, 0x0C, 0x02, (id shr 8).toByte(), id.toByte())))) return null
            val out = ByteArrayOutputStream()
            while (true) {
                val offset = out.size()
                val reply = isoDep.transceive(byteArrayOf(0x00, 0xB0.toByte(), (offset shr 8).toByte(), offset.toByte(), CHUNK.toByte()))
                if (!ok(reply)) return out.toByteArray()
                out.write(reply, 0, reply.size - 2)
                if (reply.size - 2 < CHUNK) return out.toByteArray()
            }
        }

        private fun ok(reply: ByteArray) = reply.size >= 2 && reply[reply.size - 2] == 0x90.toByte() && reply[reply.size - 1] == 0x00.toByte()
    }

    private const val CHUNK = 0xE0
    private val SELECT_APPLICATION = byteArrayOf(0x00, 0xA4.toByte(), 0x04, 0x0C, 0x07, 0xA0.toByte(), 0x00, 0x00, 0x02, 0x47, 0x10, 0x01)
    private val GET_CHALLENGE = byteArrayOf(0x00, 0x84.toByte(), 0x00, 0x00, 0x08)
}
