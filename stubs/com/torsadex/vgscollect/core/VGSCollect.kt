// Stand-in for the secure input library's collector: sends the text of its bound fields, with the request's
// custom data, as one JSON object to the vault host over OkHttp, and hands back the vault's answer.
package com.torsadex.vgscollect.core

import android.content.Context
import com.torsadex.vgscollect.VGSCollectLogger
import com.torsadex.vgscollect.core.model.network.VGSRequest
import com.torsadex.vgscollect.core.model.network.VGSResponse
import com.torsadex.vgscollect.view.InputFieldView
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class VGSCollect private constructor(private val baseUrl: String) {
  private val client = OkHttpClient()
  private val headers = LinkedHashMap<String, String>()
  private val fields = ArrayList<InputFieldView>()

  fun setCustomHeaders(headers: Map<String, String>) {
    this.headers.putAll(headers)
  }

  fun bindView(view: InputFieldView) {
    if (view !in fields) fields += view
  }

  fun unbindView(view: InputFieldView?) {
    fields.remove(view)
  }

  suspend fun submitAsync(request: VGSRequest): VGSResponse {
    val json = JSONObject(request.customData)
    fields.forEach { field -> field.fieldName?.let { json.put(it, field.text.toString()) } }
    val body = json.toString().toRequestBody("application/json".toMediaType())
    val call = Request.Builder().url(baseUrl + request.path)
      .method(request.method.name, body.takeIf { request.method != HTTPMethod.GET })
      .apply { (headers + request.customHeader).forEach { (name, value) -> header(name, value) } }
      .apply { request.routeId?.let { header("X-Route-Id", it) } }
      .build()
    return withContext(Dispatchers.IO) {
      try {
        client.newCall(call).execute().use { response ->
          val text = response.body.string()
          VGSCollectLogger.log(VGSCollectLogger.Level.DEBUG, "${request.path}: ${response.code}")
          if (response.isSuccessful) VGSResponse.SuccessResponse(response.code, text)
          else VGSResponse.ErrorResponse(response.code, text, response.message.ifEmpty { null })
        }
      } catch (e: IOException) {
        VGSCollectLogger.log(VGSCollectLogger.Level.WARN, "${request.path}: $e")
        VGSResponse.ErrorResponse(-1, null, e.message)
      }
    }
  }

  fun onDestroy() {
    fields.clear()
    client.dispatcher.cancelAll()
  }

  /** [setHostname] names the vault host; a name without a scheme is reached over https. */
  class Builder(private val context: Context, private val vaultId: String) {
    private var environment = Environment.SANDBOX
    private var hostname: String? = null

    fun setEnvironment(environment: Environment) = apply { this.environment = environment }
    fun setHostname(hostname: String) = apply { this.hostname = hostname }

    fun create(): VGSCollect {
      // A host name must be set here and the environment is used only in this message, unlike the
      // library, whose builder forms the vault URL from the vault id and environment when no host
      // name is set.
      val host = requireNotNull(hostname) { "No vault host for $vaultId (${environment.name})" }
      return VGSCollect(if ("://" in host) host.removeSuffix("/") else "https://$host")
    }
  }
}
