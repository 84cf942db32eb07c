/*
 * Domain-side analytics event: a map of named parameters to arbitrary values.
 */
package com.torsadex.sdk.analytics.data.repository.model

internal data class Event(val params: Map<String, Any>)
