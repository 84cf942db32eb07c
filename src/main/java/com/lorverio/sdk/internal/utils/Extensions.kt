/*
 * Translates between the SDK's own enums and the types used by the collect and show libraries, and
 * turns Kotlin values into org.json values. Operation mappings succeed only for the operations
 * they cover; the others raise SecureConnectError.InvalidOperation or return null. A submit
 * operation resolves to a DocumentType, and toRevealOperation followed by toShowContentPath turns
 * that DocumentType into a content path. toJsonString relies on toJsonValue to recurse through
 * nested maps, lists and arrays.
 */
package com.lorverio.sdk.internal.utils

import com.lorverio.sdk.api.SdkOperation
import com.lorverio.sdk.api.errors.SecureConnectError
import com.lorverio.sdk.api.types.DocumentType
import com.lorverio.sdk.internal.constants.ShowContentPaths
import com.lorverio.sdk.internal.types.SdkEnvironment
import com.torsadex.vgscollect.core.Environment
import com.torsadex.vgsshow.core.VGSEnvironment
import org.json.JSONArray
import org.json.JSONObject

/**
 * Only the four SUBMIT_DOCUMENT_* operations map to a type; every other operation gives null.
 */
internal fun SdkOperation.toDocumentTypeOrNull(): DocumentType? = when (this) {
    SdkOperation.SUBMIT_DOCUMENT_SSN -> DocumentType.SSN
    SdkOperation.SUBMIT_DOCUMENT_ID -> DocumentType.ID_CARD
    SdkOperation.SUBMIT_DOCUMENT_DRIVERS_LICENCE -> DocumentType.LICENSE
    SdkOperation.SUBMIT_DOCUMENT_PASSPORT -> DocumentType.PASSPORT
    else -> null
}

/**
 * This is the strict form of the call. For example, REVEAL_CARD_PAN throws InvalidOperation here
 * instead of returning null.
 */
internal fun SdkOperation.toDocumentType(): DocumentType {
    return toDocumentTypeOrNull()
        ?: throw SecureConnectError.InvalidOperation(
            "SdkOperation $this is not a document collect operation"
        )
}

/**
 * Only the seven REVEAL_* operations have a content path, so a submit operation throws.
 */
internal fun SdkOperation.toShowContentPath(): String = when (this) {
    SdkOperation.REVEAL_CARD_PAN -> ShowContentPaths.CARD_PAN
    SdkOperation.REVEAL_CARD_CVV -> ShowContentPaths.CARD_CVV
    SdkOperation.REVEAL_CARD_EXPIRY -> ShowContentPaths.CARD_EXPIRY_DATE
    SdkOperation.REVEAL_DOCUMENT_ID -> ShowContentPaths.DOCUMENT_ID_CARD
    SdkOperation.REVEAL_DOCUMENT_SSN -> ShowContentPaths.DOCUMENT_SSN
    SdkOperation.REVEAL_DOCUMENT_DRIVERS_LICENCE -> ShowContentPaths.DOCUMENT_LICENSE
    SdkOperation.REVEAL_DOCUMENT_PASSPORT -> ShowContentPaths.DOCUMENT_PASSPORT
    else -> throw SecureConnectError.InvalidOperation("Show contentPath is not available for operation: $this")
}

/**
 * The when has no else branch, so adding a DocumentType entry stops compilation until it is mapped
 * here. For example, SSN leads through toShowContentPath to ShowContentPaths.DOCUMENT_SSN.
 */
internal fun DocumentType.toRevealOperation(): SdkOperation = when (this) {
    DocumentType.SSN -> SdkOperation.REVEAL_DOCUMENT_SSN
    DocumentType.ID_CARD -> SdkOperation.REVEAL_DOCUMENT_ID
    DocumentType.LICENSE -> SdkOperation.REVEAL_DOCUMENT_DRIVERS_LICENCE
    DocumentType.PASSPORT -> SdkOperation.REVEAL_DOCUMENT_PASSPORT
}

internal fun SdkEnvironment.toCollectEnvironment(): Environment = when (this) {
    SdkEnvironment.SANDBOX -> Environment.SANDBOX
    SdkEnvironment.LIVE -> Environment.LIVE
}

internal fun SdkEnvironment.toShowEnvironment(): VGSEnvironment = when (this) {
    // Sandbox() and Live() are constructor calls, so each call returns a new object.
    SdkEnvironment.SANDBOX -> VGSEnvironment.Sandbox()
    SdkEnvironment.LIVE -> VGSEnvironment.Live()
}

/**
 * mapOf("a" to null, "b" to listOf(1)) gives {"a":null,"b":[1]}. With pretty set to true, each
 * nesting level is indented by the number of spaces in indent.
 */
internal fun Map<String, Any?>.toJsonString(pretty: Boolean = false, indent: Int = 2): String {
    val root = JSONObject()
    entries.forEach { (k, v) -> root.put(k, v.toJsonValue()) }
    return if (pretty) {
        root.toString(indent)
    } else {
        root.toString()
    }
}

internal fun Any?.toJsonValue(): Any {
    // JSONObject.NULL keeps the key with a JSON null, whereas putting a raw null into a JSONObject
    // would drop the key.
    if (this == null) {
        return JSONObject.NULL
    }
    // Existing JSON containers are returned as the same instance.
    if (
        this is JSONObject ||
        this is JSONArray
    ) {
        return this
    }
    if (this is Map<*, *>) {
        val obj = JSONObject()
        entries.forEach { (k, v) ->
            if (k is String) {
                obj.put(k, v.toJsonValue())
            }
        }
        return obj
    }
    if (this is List<*>) {
        val arr = JSONArray()
        forEach { arr.put(it.toJsonValue()) }
        return arr
    }
    // Object arrays are converted element by element, just like lists.
    if (this is Array<*>) {
        val arr = JSONArray()
        forEach { arr.put(it.toJsonValue()) }
        return arr
    }
    if (this is String || this is Number || this is Boolean) {
        return this
    }
    // Any other value, such as an enum constant, is stored as its toString() text.
    return toString()
}
