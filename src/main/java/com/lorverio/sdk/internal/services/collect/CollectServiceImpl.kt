/*
 * Submits identity document data, collected through a bound input view, to a configured route and
 * maps the outcome into a CollectResponse. bind registers the view with the collect client and
 * remembers it so unbind can release that same view; an unbind before any bind passes null.
 * submitDocumentData builds a request from the route's path, id and method plus the caller's
 * headers, tags it with the document type and awaits submitAsync. Success bodies are also parsed
 * into a map and server errors become CollectResponse.Error. Any other failure becomes
 * SubmitError, while cancellation is rethrown unchanged.
 */
package com.lorverio.sdk.internal.services.collect

import com.lorverio.sdk.api.errors.SecureConnectError
import com.lorverio.sdk.api.types.CollectResponse
import com.lorverio.sdk.api.types.DocumentType
import com.lorverio.sdk.internal.constants.APIKeys
import com.lorverio.sdk.internal.services.route.RouteConfiguration
import com.lorverio.sdk.internal.types.HttpMethod
import com.lorverio.sdk.internal.utils.JsonUtils
import com.torsadex.vgscollect.core.HTTPMethod
import com.torsadex.vgscollect.core.VGSCollect
import com.torsadex.vgscollect.core.model.network.VGSRequest
import com.torsadex.vgscollect.core.model.network.VGSResponse
import com.torsadex.vgscollect.view.InputFieldView
import kotlin.coroutines.cancellation.CancellationException

// Implementation of CollectService for secure data collection operations
internal class CollectServiceImpl(
    private val route: RouteConfiguration,
    private val collect: VGSCollect
) : CollectService {

    /**
     * The only record of the bound view; it is set only after bindView returns, so a bindView that
     * throws leaves the previous view in place.
     */
    private var boundView: InputFieldView? = null

    override fun bind(view: InputFieldView) {
        collect.bindView(view)
        this.boundView = view
    }

    override fun unbind() {
        // boundView is not reset here, so a second unbind passes the same view again.
        collect.unbindView(boundView)
    }

    override suspend fun submitDocumentData(
        headers: Map<String, String>,
        documentType: DocumentType
    ): CollectResponse {
        return try {
            // The type travels as custom request data under the documentType key, using its
            // wireValue rather than the enum name.
            val customData = mapOf(APIKeys.DOCUMENT_TYPE to documentType.wireValue)

            val request = VGSRequest.VGSRequestBuilder()
                .setPath(route.path)
                .setRouteId(route.routeId)
                .setMethod(route.method.toVgsHttpMethod())
                .setCustomHeader(headers)
                .setCustomData(customData)
                .build()

            // The when is exhaustive over the two response kinds, so it yields the function's
            // result without an else branch.
            when (val response = collect.submitAsync(request)) {
                is VGSResponse.SuccessResponse -> {
                    val body = response.body
                    // The parse result is nullable, so json may be absent while body still carries
                    // the raw text.
                    val bodyMap: Map<String, Any?>? = JsonUtils.parseJsonObjectToMap(body)
                    CollectResponse.Success(
                        code = response.successCode,
                        body = body,
                        json = bodyMap
                    )
                }
                is VGSResponse.ErrorResponse -> CollectResponse.Error(
                    code = response.code,
                    body = response.body,
                    message = response.localizeMessage
                )
            }
        } catch (e: CancellationException) {
            // A cancelled caller stays cancelled; it is no failed submit.
            throw e
        } catch (t: Throwable) {
            // Builder, network and parsing exceptions are all rewrapped here; when the cause has
            // no message, the text names the document's wireValue instead.
            throw SecureConnectError.SubmitError(
                t.message ?: "Failed to submit ${documentType.wireValue} to VGS server."
            )
        }
    }

    /**
     * The when has no else branch, so adding a constant to HttpMethod fails to compile until it is
     * mapped here.
     */
    private fun HttpMethod.toVgsHttpMethod(): HTTPMethod = when (this) {
        HttpMethod.GET -> HTTPMethod.GET
        HttpMethod.POST -> HTTPMethod.POST
        HttpMethod.PUT -> HTTPMethod.PUT
        HttpMethod.PATCH -> HTTPMethod.PATCH
        HttpMethod.DELETE -> HTTPMethod.DELETE
    }
}
