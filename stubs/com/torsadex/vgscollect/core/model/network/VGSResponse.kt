// Stand-in for the secure input library's submit result: the vault's status code and body.
package com.torsadex.vgscollect.core.model.network

sealed class VGSResponse {
  data class SuccessResponse(val successCode: Int, val body: String?) : VGSResponse()

  /** A code of -1 means no answer came, e.g. the host could not be reached. */
  data class ErrorResponse(val code: Int, val body: String?, val localizeMessage: String?) : VGSResponse()
}
