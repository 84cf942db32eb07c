/*
 * Turns JSON object text into plain Kotlin collections. It recursively replaces JSONObject with
 * Map, JSONArray with List and JSONObject.NULL with null. Malformed input gives null instead of an
 * exception, so callers only need to check for null.
 */
package com.lorverio.sdk.internal.utils

import org.json.JSONArray
import org.json.JSONObject

internal object JsonUtils {

    /**
     * Parses a JSON object string to a Map<String, Any?>.
     * Returns null if the input is invalid or not a JSON object.
     */
    fun parseJsonObjectToMap(rawJson: String?): Map<String, Any?>? {
        // Null, empty or whitespace-only input returns null without parsing.
        if (rawJson.isNullOrBlank()) return null
        // runCatching turns a JSONException into null; this covers malformed text and a top-level
        // array such as "[1]".
        return runCatching {
            val obj = JSONObject(rawJson)
            toMap(obj)
        }.getOrNull()
    }

    private fun toMap(obj: JSONObject): Map<String, Any?> {
        val out = mutableMapOf<String, Any?>()
        val keys = obj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = obj.opt(key)
            out[key] = when (value) {
                is JSONObject -> toMap(value)
                is JSONArray -> toList(value)
                // JSON null is matched by equality and becomes Kotlin null, so {"a":null} gives
                // mapOf("a" to null).
                JSONObject.NULL -> null
                else -> value
            }
        }
        return out
    }

    private fun toList(arr: JSONArray): List<Any?> {
        // Elements follow the same rules as object values, so [1,{"x":null}] gives listOf(1,
        // mapOf("x" to null)).
        val list = ArrayList<Any?>(arr.length())
        for (i in 0 until arr.length()) {
            val value = arr.opt(i)
            list.add(
                when (value) {
                    is JSONObject -> toMap(value)
                    is JSONArray -> toList(value)
                    JSONObject.NULL -> null
                    else -> value
                }
            )
        }
        return list
    }
}
