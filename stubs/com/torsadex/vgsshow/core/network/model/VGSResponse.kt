// Stand-in for the secure display library's reveal result: the vault's status code and raw body.
package com.torsadex.vgsshow.core.network.model

sealed class VGSResponse {
  abstract val code: Int
  abstract val body: String?

  data class Success(override val code: Int, override val body: String? = null) : VGSResponse()

  /** A code of -1 means no answer came, e.g. the host could not be reached. */
  data class Error(override val code: Int, val message: String?, override val body: String? = null) : VGSResponse()
}
