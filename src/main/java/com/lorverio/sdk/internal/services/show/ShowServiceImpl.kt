/*
 * Wraps one VGSShow instance tied to a single RouteConfiguration, tracking which view is
 * subscribed to it. It turns the library's callback-based responses into a suspending call.
 * revealData registers a one-shot response listener, builds a JSON request from the route's path,
 * method and routeId, and fires it. It then resumes with the response mapped to ShowResponse. Only
 * the most recently bound view is remembered for unsubscribing.
 */
package com.lorverio.sdk.internal.services.show

import com.lorverio.sdk.api.errors.SecureConnectError
import com.lorverio.sdk.api.types.ShowResponse
import com.lorverio.sdk.internal.services.route.RouteConfiguration
import com.lorverio.sdk.internal.types.HttpMethod
import com.lorverio.sdk.internal.utils.toJsonString
import com.torsadex.vgsshow.VGSShow
import com.torsadex.vgsshow.core.listener.VGSOnResponseListener
import com.torsadex.vgsshow.core.network.client.VGSHttpBodyFormat
import com.torsadex.vgsshow.core.network.client.VGSHttpMethod
import com.torsadex.vgsshow.core.network.model.VGSRequest
import com.torsadex.vgsshow.core.network.model.VGSResponse
import com.torsadex.vgsshow.widget.core.VGSView
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Maintains the current VGS Show subscription/binding.
 * bind(view) → show.subscribe(view), unbind() → show.unsubscribe(view), revealData(...) → perform reveal request.
 */
internal class ShowServiceImpl(
    private val show: VGSShow,
    private val route: RouteConfiguration,
) : ShowService {

    /**
     * This is the only view unbind will unsubscribe. bind overwrites it, so call unbind before
     * binding another view, or the earlier view stays subscribed.
     */
    private var boundView: VGSView<*>? = null

    // region lifecycle

    override fun bind(view: VGSView<*>) {
        // Subscribes before recording the view, so if subscribe throws, boundView keeps its
        // previous value.
        show.subscribe(view)
        boundView = view
    }

    override fun unbind() {
        boundView?.let { current ->
            try {
                // Any failure here is rethrown as SecureConnectError.Unknown. The throw skips the
                // reset below and leaves boundView set, so a later unbind tries again.
                show.unsubscribe(current)
            } catch (t: Throwable) {
                throw SecureConnectError.Unknown(t)
            }
        }
        // Reached when unsubscribe succeeds or nothing was bound, so a second unbind in a row does
        // nothing.
        boundView = null
    }

    // endregion

    // region api

    override suspend fun revealData(
        payload: Map<String, Any>,
        headers: Map<String, String>
    ): ShowResponse = withContext(Dispatchers.Main) {
            // Suspends the caller on the main dispatcher until the listener below resumes it or
            // the coroutine is cancelled.
            suspendCancellableCoroutine { continuation ->
                val cb = object : VGSOnResponseListener {
                    override fun onResponse(response: VGSResponse) {
                        // The listener detaches itself on its first response, so it does not
                        // linger for later requests.
                        show.removeOnResponseListener(this)

                        // Resume only while the caller is still waiting
                        if (continuation.isActive) {
                            // Mapping happens before resuming, so both Success and Error responses
                            // resume normally rather than throwing.
                            continuation.resume(response.toShowResponse())
                        }
                    }
                }
                // The listener is added before requestAsync is called, so no response can arrive
                // without a listener in place. The cancellation handler removes it, so an
                // abandoned call does not leave it registered on the shared VGSShow.
                show.addOnResponseListener(cb)
                continuation.invokeOnCancellation {
                    show.removeOnResponseListener(cb)
                }

                // The request's path, method and routeId come from the route given at
                // construction. The payload map is serialized to a JSON string body.
                val request = VGSRequest.Builder(
                    path = route.path,
                    httpMethod = route.method.toVgsHttpMethod()
                )
                    .routeId(route.routeId)
                    .headers(headers)
                    .body(body = payload.toJsonString(), format = VGSHttpBodyFormat.JSON)
                    .build()

                // The outcome is delivered only through the listener registered above.
                show.requestAsync(request)
            }
        }

    // endregion

    // region mappers
    internal fun VGSResponse.toShowResponse(): ShowResponse =
        when (this) {
            is VGSResponse.Success -> ShowResponse.Success(
                code = code,
                body = body,
            )
            is VGSResponse.Error -> ShowResponse.Error(
                code = code,
                body = body,
                message = message,
                throwable = Throwable(this.toString()),
            )
        }

    // endregion

    // region helpers

    private fun HttpMethod.toVgsHttpMethod(): VGSHttpMethod = when (this) {
        // Each HttpMethod maps to the VGSHttpMethod of the same name. With no else branch, this
        // expression must cover every HttpMethod value.
        HttpMethod.GET -> VGSHttpMethod.GET
        HttpMethod.POST -> VGSHttpMethod.POST
        HttpMethod.PUT -> VGSHttpMethod.PUT
        HttpMethod.PATCH -> VGSHttpMethod.PATCH
        HttpMethod.DELETE -> VGSHttpMethod.DELETE
    }

    // endregion
}
