/*
 * Builds a fixed table that gives each collect and reveal operation a RouteConfiguration, and
 * answers lookups against that table. Every entry shares the routeId and cname passed to the
 * constructor. The table is filled once at construction and never changed, and getRouteConfig
 * hands out copies of its entries. The two validity queries read the SdkOperation enum itself
 * rather than the table.
 */
package com.lorverio.sdk.internal.services.route

import com.lorverio.sdk.api.SdkOperation
import com.lorverio.sdk.api.errors.SecureConnectError
import com.lorverio.sdk.internal.constants.Routes
import com.lorverio.sdk.internal.types.HttpMethod

internal class RouteConfigServiceImpl(
    private val routeId: String,
    private val cname: String
) : RouteConfigService {

    /**
     * All submit operations target Routes.COLLECT_URL and all reveal operations target
     * Routes.SHOW_URL, each with POST. For example, REVEAL_CARD_CVV resolves to (routeId, cname,
     * Routes.SHOW_URL, POST).
     */
    private val routes: Map<SdkOperation, RouteConfiguration> = mapOf(
        // Collect operations
        SdkOperation.SUBMIT_DOCUMENT_ID to RouteConfiguration(
            routeId, cname, Routes.COLLECT_URL, HttpMethod.POST
        ),
        SdkOperation.SUBMIT_DOCUMENT_SSN to RouteConfiguration(
            routeId, cname, Routes.COLLECT_URL, HttpMethod.POST
        ),
        SdkOperation.SUBMIT_DOCUMENT_DRIVERS_LICENCE to RouteConfiguration(
            routeId, cname, Routes.COLLECT_URL, HttpMethod.POST
        ),
        SdkOperation.SUBMIT_DOCUMENT_PASSPORT to RouteConfiguration(
            routeId, cname, Routes.COLLECT_URL, HttpMethod.POST
        ),

        // Reveal operations
        SdkOperation.REVEAL_CARD_PAN to RouteConfiguration(
            routeId, cname, Routes.SHOW_URL, HttpMethod.POST
        ),
        SdkOperation.REVEAL_CARD_CVV to RouteConfiguration(
            routeId, cname, Routes.SHOW_URL, HttpMethod.POST
        ),
        SdkOperation.REVEAL_CARD_EXPIRY to RouteConfiguration(
            routeId, cname, Routes.SHOW_URL, HttpMethod.POST
        ),
        SdkOperation.REVEAL_DOCUMENT_ID to RouteConfiguration(
            routeId, cname, Routes.SHOW_URL, HttpMethod.POST
        ),
        SdkOperation.REVEAL_DOCUMENT_SSN to RouteConfiguration(
            routeId, cname, Routes.SHOW_URL, HttpMethod.POST
        ),
        SdkOperation.REVEAL_DOCUMENT_DRIVERS_LICENCE to RouteConfiguration(
            routeId, cname, Routes.SHOW_URL, HttpMethod.POST
        ),
        SdkOperation.REVEAL_DOCUMENT_PASSPORT to RouteConfiguration(
            routeId, cname, Routes.SHOW_URL, HttpMethod.POST
        )
    )

    override fun getRouteConfig(operation: SdkOperation): RouteConfiguration {
        // Returns a copy of the stored entry, so each caller gets its own instance. An operation
        // with no key in routes throws RouteConfigurationNotFound naming that operation, rather
        // than returning null.
        return routes[operation]?.copy()
            ?: throw SecureConnectError.RouteConfigurationNotFound(
                "No route configuration found for operation: $operation"
            )
    }

    override fun isValidOperation(operation: SdkOperation): Boolean {
        // Any enum value passes this check whether or not routes holds an entry for it, so a true
        // result does not promise that getRouteConfig will succeed.
        return SdkOperation.entries.any { it == operation }
    }

    override fun getAvailableOperations(): Set<SdkOperation> {
        // Lists every SdkOperation entry, not only the keys of routes.
        return SdkOperation.entries.toSet()
    }
}
