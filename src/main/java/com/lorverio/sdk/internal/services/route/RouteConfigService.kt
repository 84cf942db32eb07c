/*
 * Declares the lookup contract that maps each SdkOperation to the route used when sending a
 * request for it.
 */
package com.lorverio.sdk.internal.services.route

import com.lorverio.sdk.api.SdkOperation

internal interface RouteConfigService {
    fun getRouteConfig(operation: SdkOperation): RouteConfiguration
    fun isValidOperation(operation: SdkOperation): Boolean
    fun getAvailableOperations(): Set<SdkOperation>
}
