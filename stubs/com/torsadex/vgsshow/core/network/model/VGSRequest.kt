// Stand-in for the secure display library's reveal request.
package com.torsadex.vgsshow.core.network.model

import com.torsadex.vgsshow.core.network.client.VGSHttpBodyFormat
import com.torsadex.vgsshow.core.network.client.VGSHttpMethod

class VGSRequest private constructor(
  val path: String,
  val method: VGSHttpMethod,
  val routeId: String?,
  val headers: Map<String, String>,
  val body: String?,
  val format: VGSHttpBodyFormat
) {
  class Builder(private val path: String, private val httpMethod: VGSHttpMethod) {
    private var routeId: String? = null
    private var headers: Map<String, String> = emptyMap()
    private var body: String? = null
    private var format = VGSHttpBodyFormat.JSON

    fun routeId(routeId: String) = apply { this.routeId = routeId }
    fun headers(headers: Map<String, String>) = apply { this.headers = headers }
    fun body(body: String, format: VGSHttpBodyFormat) = apply {
      this.body = body
      this.format = format
    }

    fun build() = VGSRequest(path, httpMethod, routeId, headers, body, format)
  }
}
