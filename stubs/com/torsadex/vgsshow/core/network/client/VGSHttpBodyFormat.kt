// Stand-in for the secure display library's request body formats.
package com.torsadex.vgsshow.core.network.client

enum class VGSHttpBodyFormat(val contentType: String) {
  JSON("application/json")
}
