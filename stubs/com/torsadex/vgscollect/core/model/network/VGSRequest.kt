// Stand-in for the secure input library's submit request: path, route, verb, extra headers and custom data.
package com.torsadex.vgscollect.core.model.network

import com.torsadex.vgscollect.core.HTTPMethod

class VGSRequest private constructor(
  val method: HTTPMethod,
  val path: String,
  val routeId: String?,
  val customHeader: Map<String, String>,
  val customData: Map<String, Any>
) {
  class VGSRequestBuilder {
    private var method = HTTPMethod.POST
    private var path = ""
    private var routeId: String? = null
    private var customHeader: Map<String, String> = emptyMap()
    private var customData: Map<String, Any> = emptyMap()

    fun setPath(path: String) = apply { this.path = path }
    fun setRouteId(routeId: String) = apply { this.routeId = routeId }
    fun setMethod(method: HTTPMethod) = apply { this.method = method }
    fun setCustomHeader(header: Map<String, String>) = apply { customHeader = header }
    fun setCustomData(data: Map<String, Any>) = apply { customData = data }
    fun build() = VGSRequest(method, path, routeId, customHeader, customData)
  }
}
