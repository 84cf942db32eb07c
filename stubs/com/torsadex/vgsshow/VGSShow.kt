// Stand-in for the secure display library: sends a reveal request to the vault host over OkHttp, puts the
// value found at each subscribed view's content path (dotted, e.g. "data.card.pan") into that view, and
// tells the response listeners, on the main thread.
package com.torsadex.vgsshow

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.torsadex.vgsshow.core.VGSEnvironment
import com.torsadex.vgsshow.core.listener.VGSOnResponseListener
import com.torsadex.vgsshow.core.logs.VGSShowLogger
import com.torsadex.vgsshow.core.network.client.VGSHttpMethod
import com.torsadex.vgsshow.core.network.model.VGSRequest
import com.torsadex.vgsshow.core.network.model.VGSResponse
import com.torsadex.vgsshow.widget.core.VGSView
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

class VGSShow private constructor(private val baseUrl: String) {
  private val client = OkHttpClient()
  private val main = Handler(Looper.getMainLooper())
  private val headers = LinkedHashMap<String, String>()
  private val views = ArrayList<VGSView<*>>()
  private val listeners = ArrayList<VGSOnResponseListener>()

  fun setCustomHeader(name: String, value: String) {
    headers[name] = value
  }

  fun subscribe(view: VGSView<*>) {
    if (view !in views) views += view
  }

  fun unsubscribe(view: VGSView<*>) {
    views.remove(view)
  }

  fun addOnResponseListener(listener: VGSOnResponseListener) {
    listeners += listener
  }

  fun removeOnResponseListener(listener: VGSOnResponseListener) {
    listeners.remove(listener)
  }

  fun requestAsync(request: VGSRequest) {
    val body = request.body?.toRequestBody(request.format.contentType.toMediaType())
    val call = Request.Builder().url(baseUrl + request.path)
      .method(request.method.name, body.takeIf { request.method != VGSHttpMethod.GET })
      .apply { (headers + request.headers).forEach { (name, value) -> header(name, value) } }
      .apply { request.routeId?.let { header("X-Route-Id", it) } }
      .build()
    client.newCall(call).enqueue(object : Callback {
      override fun onFailure(call: Call, e: IOException) {
        VGSShowLogger.log(VGSShowLogger.Level.WARN, "${request.path}: $e")
        main.post { deliver(VGSResponse.Error(-1, e.message)) }
      }

      override fun onResponse(call: Call, response: Response) {
        val text = response.use { it.body.string() }
        VGSShowLogger.log(VGSShowLogger.Level.DEBUG, "${request.path}: ${response.code}")
        main.post {
          if (!response.isSuccessful) return@post deliver(VGSResponse.Error(response.code, response.message.ifEmpty { null }, text))
          val json = runCatching { JSONObject(text) }.getOrNull()
          views.forEach { view -> json?.valueAt(view.contentPath ?: return@forEach)?.let { view.show(it.toString()) } }
          deliver(VGSResponse.Success(response.code, text))
        }
      }
    })
  }

  private fun deliver(response: VGSResponse) = listeners.toList().forEach { it.onResponse(response) }

  private fun JSONObject.valueAt(path: String): Any? =
    path.split('.').fold<String, Any?>(this) { node, key -> (node as? JSONObject)?.opt(key) }
      ?.takeUnless { it == JSONObject.NULL }

  fun onDestroy() {
    views.clear()
    listeners.clear()
    client.dispatcher.cancelAll()
  }

  /** [setHostname] names the vault host; a name without a scheme is reached over https. */
  class Builder(private val context: Context, private val vaultId: String) {
    private var environment: VGSEnvironment = VGSEnvironment.Sandbox()
    private var hostname: String? = null

    fun setEnvironment(environment: VGSEnvironment) = apply { this.environment = environment }
    fun setHostname(hostname: String) = apply { this.hostname = hostname }

    fun build(): VGSShow {
      // A host name must be set here and the environment is used only in this message, unlike the
      // library, whose builder forms the vault URL from the vault id and environment when no host
      // name is set.
      val host = requireNotNull(hostname) { "No vault host for $vaultId (${environment.javaClass.simpleName})" }
      return VGSShow(if ("://" in host) host.removeSuffix("/") else "https://$host")
    }
  }
}
