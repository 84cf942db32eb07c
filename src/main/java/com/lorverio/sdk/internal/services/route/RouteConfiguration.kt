/*
 * Carries the routeId, cname, path and HTTP method that a request is built from.
 */
package com.lorverio.sdk.internal.services.route

import com.lorverio.sdk.internal.types.HttpMethod

internal data class RouteConfiguration(
    val routeId: String,
    val cname: String,
    val path: String,
    val method: HttpMethod
)
