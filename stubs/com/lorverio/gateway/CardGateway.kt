// Stand-in for the card gateway and its vault, on loopback (127.0.0.1, a free port). It reads its vault from
// a data file: per bearer token an account with a card and KYC documents. Routes: GET /v1/vault/config (the
// vault settings, with this server as the vault host), POST /v1/vault/show (a card's fields or a document,
// under the content paths the SDK reads), POST /v1/vault/collect (stores the submitted document and answers
// an alias for it). A token that names no account gets 401.
package com.lorverio.gateway

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import org.json.JSONObject

class CardGateway(vaultFile: File = File("stubs/com/lorverio/gateway/vault.json")) : AutoCloseable {
  private val vault = JSONObject(vaultFile.readText())
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

  /** The gateway URL to hand to the SDK. */
  val url: String get() = "http://127.0.0.1:${server.address.port}"

  init {
    server.createContext("/v1/vault/") { exchange -> exchange.use(::handle) }
    server.start()
  }

  private fun handle(exchange: HttpExchange) {
    val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
    val account = token?.let { vault.getJSONObject("accounts").optJSONObject(it) }
    val request = { JSONObject(exchange.requestBody.readBytes().decodeToString()) }
    val (code, body) = when {
      account == null -> 401 to error("invalid token")
      exchange.requestMethod == "GET" && exchange.requestURI.path == "/v1/vault/config" -> 200 to data(
        JSONObject().put("vaultId", vault.getString("vaultId")).put("environment", vault.getString("environment"))
          .put("routeId", vault.getString("routeId")).put("cname", url))
      exchange.requestMethod != "POST" -> 404 to error("no route")
      exchange.requestURI.path == "/v1/vault/show" -> show(account, request())
      exchange.requestURI.path == "/v1/vault/collect" -> collect(account, request())
      else -> 404 to error("no route")
    }
    val bytes = body.toString().toByteArray()
    exchange.responseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(code, bytes.size.toLong())
    exchange.responseBody.write(bytes)
  }

  private fun show(account: JSONObject, request: JSONObject): Pair<Int, JSONObject> = when (request.optString("type")) {
    "card" -> {
      val card = account.optJSONObject("card") ?: return 404 to error("no card")
      val fields = request.optJSONArray("fields") ?: return 400 to error("no fields")
      val shown = JSONObject()
      for (i in 0 until fields.length()) {
        val key = if (fields.getString(i) == "expiry") "expiryDate" else fields.getString(i)
        card.opt(key)?.let { shown.put(key, it) }
      }
      200 to data(JSONObject().put("card", shown))
    }
    "document" -> {
      val type = request.optString("documentType")
      val document = account.getJSONObject("documents").opt(type) ?: return 404 to error("no $type document")
      200 to data(JSONObject().put(contentKey(type), document))
    }
    else -> 400 to error("unknown type")
  }

  private fun collect(account: JSONObject, request: JSONObject): Pair<Int, JSONObject> {
    val type = request.optString("documentType").ifEmpty { return 400 to error("no documentType") }
    val value = request.optString("documentToken").ifEmpty { return 400 to error("no documentToken") }
    account.getJSONObject("documents").put(type, value)
    return 200 to data(JSONObject().put("documentToken", "tok_" + UUID.randomUUID()))
  }

  /** "id_card" is shown under "documentIdCard". */
  private fun contentKey(type: String) = "document" + type.split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) }

  private fun data(value: JSONObject) = JSONObject().put("data", value)

  private fun error(message: String) = JSONObject().put("error", message)

  override fun close() = server.stop(0)
}
