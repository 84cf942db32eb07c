/*
 * Transport-side event; the remote source encodes only its params map.
 */
package com.torsadex.sdk.analytics.data.source.remote.dto

internal data class Event(val params: Map<String, Any>)
