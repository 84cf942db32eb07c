package com.zalmeza.android

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest
import java.util.UUID
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * STAND-IN for the device-identification client library that the device-check SDK bundles, which
 * can't be had: it reaches no identification server, and computes the visitor id on the device, from
 * the device's build values and Android id and the source id, so one device keeps one visitor id per
 * source. Each identification gets a fresh request id. The answer is JSON: requestId, visitorId.
 */
class ZalmeZaClient(
    private val context: Context,
    private val sourceId: String,
    val endpoint: String? = null,
    val region: String? = null,
) {

    fun identify(linkedId: String): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val values = listOf(sourceId, Build.MANUFACTURER, Build.MODEL, Build.DEVICE, Build.FINGERPRINT, androidId)
        val digest = MessageDigest.getInstance("SHA-256").digest(values.joinToString("\u0000").toByteArray())
        return buildJsonObject {
            put("requestId", "${System.currentTimeMillis()}.${UUID.randomUUID().toString().take(6)}")
            put("visitorId", digest.take(10).joinToString("") { "%02x".format(it) })
            put("linkedId", linkedId)
        }.toString()
    }
}
