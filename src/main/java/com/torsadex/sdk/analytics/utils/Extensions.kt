package com.torsadex.sdk.analytics.utils

import android.util.Base64
import org.json.JSONObject

/**
 * Nested maps and lists become JSON objects and arrays; the JSON text is sent base64-encoded without line
 * breaks.
 */
internal fun Map<String, Any>.toBase64Json(): String =
    Base64.encodeToString(JSONObject(this).toString().toByteArray(), Base64.NO_WRAP)
