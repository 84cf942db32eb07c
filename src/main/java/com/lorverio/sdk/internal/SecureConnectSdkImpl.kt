/*
 * Holds the SDK's per-session state: initialize fetches an SdkConfig from the gateway with the
 * caller's token, then builds one VGSShow and four VGSCollect instances, each sending that token
 * as a Bearer Authorization header. The Compose functions create native input or text views and
 * bind each to a per-operation CollectService or ShowService kept in collectBindings or
 * showBindings, releasing it on dispose. submitKycData, revealKycData and revealCardData look up
 * the bound service for their operation and fail if none is mounted. So calls must run in order:
 * initialize, then mount the field, then submit or reveal; destroy releases everything.
 */
package com.lorverio.sdk.internal

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.lorverio.sdk.api.SdkOperation
import com.lorverio.sdk.api.SecureConnectSdk
import com.lorverio.sdk.api.errors.SecureConnectError
import com.lorverio.sdk.api.logging.LoggingConfig
import com.lorverio.sdk.api.types.CardFieldType
import com.lorverio.sdk.api.types.CollectResponse
import com.lorverio.sdk.api.types.DocumentType
import com.lorverio.sdk.api.types.SecureConnectConfig
import com.lorverio.sdk.api.types.ShowResponse
import com.lorverio.sdk.internal.constants.APIKeys
import com.lorverio.sdk.internal.services.collect.CollectService
import com.lorverio.sdk.internal.services.collect.CollectServiceImpl
import com.lorverio.sdk.internal.services.network.SdkConfigService
import com.lorverio.sdk.internal.services.network.SdkConfigServiceImpl
import com.lorverio.sdk.internal.services.route.RouteConfigService
import com.lorverio.sdk.internal.services.route.RouteConfigServiceImpl
import com.lorverio.sdk.internal.services.show.ShowService
import com.lorverio.sdk.internal.services.show.ShowServiceImpl
import com.lorverio.sdk.internal.types.RevealType
import com.lorverio.sdk.internal.types.SdkConfig
import com.lorverio.sdk.internal.utils.toCollectEnvironment
import com.lorverio.sdk.internal.utils.toDocumentType
import com.lorverio.sdk.internal.utils.toRevealOperation
import com.lorverio.sdk.internal.utils.toShowContentPath
import com.lorverio.sdk.internal.utils.toShowEnvironment
import com.torsadex.vgscollect.core.VGSCollect
import com.torsadex.vgscollect.view.InputFieldView
import com.torsadex.vgscollect.widget.SSNEditText
import com.torsadex.vgscollect.widget.VGSEditText
import com.torsadex.vgsshow.VGSShow
import com.torsadex.vgsshow.widget.VGSTextView
import com.torsadex.vgsshow.widget.core.VGSView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * logConfig is replaced by updateLogLevel and applied at the end of each successful initialize;
 * httpClient is used only by the gateway config service.
 */
class SecureConnectSdkImpl(
    private val appContext: Context,
    private val secureConnectConfig: SecureConnectConfig,
    private var logConfig: LoggingConfig = LoggingConfig.RELEASE,
    private val httpClient: OkHttpClient = OkHttpClient()
) : SecureConnectSdk {

    /**
     * Null until initialize succeeds and again after destroy; isInitialized depends on it.
     */
    private var config: SdkConfig? = null
    private var routeConfigService: RouteConfigService? = null
    private var show: VGSShow? = null
    /**
     * One Collect instance per submit operation, rebuilt on every initialize and destroyed by
     * destroy.
     */
    private val collectByOperation = mutableMapOf<SdkOperation, VGSCollect>()
    private var token: String? = null

    /**
     * Built on first use from the gatewayUrl given at construction, so every later initialize
     * fetches from that same gateway.
     */
    private val sdkConfigService: SdkConfigService by lazy {
        SdkConfigServiceImpl(
            gatewayUrl = secureConnectConfig.gatewayUrl,
            httpClient = httpClient
        )
    }
    /**
     * Main dispatcher plus SupervisorJob: one failed child does not cancel its siblings. destroy
     * cancels this scope.
     */
    private val sdkScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * At most one binding per operation; binding again replaces and unbinds the earlier one.
     */
    private val collectBindings = mutableMapOf<SdkOperation, CollectService>()
    private val showBindings = mutableMapOf<SdkOperation, ShowService>()

    /**
     * True only after a complete initialize, which puts four Collect entries in the map; destroy
     * clears config, show and the map, so it turns false.
     */
    override fun isInitialized(): Boolean =
        this.config != null &&
                this.show != null &&
                this.collectByOperation.isNotEmpty() &&
                this.collectByOperation.size == 4

    override suspend fun initialize(authToken: String) {
        try {
            // Fetch config from gateway
            val fetchedConfig = sdkConfigService.fetchConfig(authToken)
            this.token = authToken
            this.config = fetchedConfig
            this.routeConfigService = RouteConfigServiceImpl(
                routeId = fetchedConfig.routeId,
                cname = fetchedConfig.cname
            )

            val show = VGSShow.Builder(
                appContext,
                vaultId = fetchedConfig.vaultId
            ).setEnvironment(fetchedConfig.environment.toShowEnvironment())
                .setHostname(fetchedConfig.cname)
                .build()
            // The header goes on the new Show before it replaces the old one, so services bound
            // later always see the current token.
            show.setCustomHeader(APIKeys.AUTHORIZATION, "Bearer $authToken")
            // A second initialize releases the fields bound to the older instances and destroys
            // those, so nothing goes on with the older config or token; the fields bind again
            // when they are shown anew.
            collectBindings.values.forEach { it.unbind() }
            collectBindings.clear()
            // The keys are copied first because unbindShowInternal removes entries from
            // showBindings; iterating the live key set while removing would throw
            // ConcurrentModificationException.
            showBindings.keys.toList().forEach { operation -> unbindShowInternal(operation) }
            this.show?.onDestroy()
            this.show = show

            collectByOperation.values.forEach { it.onDestroy() }
            collectByOperation.clear()

            // Each submit operation gets its own Collect instance, so a field bound for one
            // document type sits in a different Collect from the other three.
            collectByOperation[SdkOperation.SUBMIT_DOCUMENT_SSN] = this.buildCollectInstance(fetchedConfig, authToken)
            collectByOperation[SdkOperation.SUBMIT_DOCUMENT_ID] = this.buildCollectInstance(fetchedConfig, authToken)
            collectByOperation[SdkOperation.SUBMIT_DOCUMENT_DRIVERS_LICENCE] = this.buildCollectInstance(fetchedConfig, authToken)
            collectByOperation[SdkOperation.SUBMIT_DOCUMENT_PASSPORT] = this.buildCollectInstance(fetchedConfig, authToken)

            // Logging settings take effect only here, after every instance is built.
            logConfig.apply()
        } catch (error: SecureConnectError.InvalidAuthToken) {
            throw error
        } catch (error: SecureConnectError) {
            throw error
        } catch (error: IllegalArgumentException) {
            throw SecureConnectError.InitializationFailed(
                error.message ?: "Invalid initialization parameters"
            )
        } catch (error: IllegalStateException) {
            throw SecureConnectError.InitializationFailed(
                error.message ?: "SDK initialization failed"
            )
        } catch (error: Exception) {
            throw SecureConnectError.Unknown(error)
        }
    }

    /**
     * Builds a Collect for the config's vault, environment and cname host, carrying the Bearer
     * header for authToken.
     */
    private fun buildCollectInstance(
        cfg: SdkConfig,
        authToken: String
    ): VGSCollect = VGSCollect.Builder(
        appContext,
        vaultId = cfg.vaultId
    ).setEnvironment(cfg.environment.toCollectEnvironment())
        .setHostname(cfg.cname)
        .create()
        .apply {
            setCustomHeaders(mapOf(APIKeys.AUTHORIZATION to "Bearer $authToken"))
        }

    /**
     * Throws unless initialize has completed. The bound services hold these same Collect and Show
     * objects, so fields already mounted send the new token on their next request.
     */
    override fun updateToken(authToken: String) {
        if (!isInitialized()) {
            throw SecureConnectError.InitializationFailed("SDK not initialized")
        }
        token = authToken
        collectByOperation.values.forEach { instance ->
            instance.setCustomHeaders(mapOf(APIKeys.AUTHORIZATION to "Bearer $authToken"))
        }
        show?.setCustomHeader(APIKeys.AUTHORIZATION, "Bearer $authToken")
    }

    override fun updateLogLevel(loggingConfig: LoggingConfig) {
        // Stored as well as applied, so the next initialize applies this setting again rather than
        // the constructor's.
        logConfig = loggingConfig
        loggingConfig.apply()
    }

    @Suppress("ComposableNaming")
    @Composable
    override fun SecureCollectDocumentField(
        operation: SdkOperation,
        configure: (InputFieldView) -> Unit
    ) {
        val context = LocalContext.current
        // The document type picks the widget: SSNEditText for SSN and VGSEditText for the other
        // three types.
        val docType = operation.toDocumentType()
        // The binding this composition made, so that leaving it releases only that one.
        val bound = remember { arrayOfNulls<CollectService>(1) }
        // The binding happens inside this factory, when AndroidView creates the view. If
        // initialize has not run, bindCollectInternal throws here during composition.
        val factory = remember(operation, configure, docType, context) {
            { _: Context ->
                val view = when (docType) {
                    DocumentType.SSN -> SSNEditText(context)
                    DocumentType.ID_CARD -> VGSEditText(context)
                    DocumentType.PASSPORT -> VGSEditText(context)
                    DocumentType.LICENSE -> VGSEditText(context)
                }
                // configure runs first, so the field name and tokenization set below always win
                // over anything configure sets.
                configure(view)
                view.setFieldName(APIKeys.DOCUMENT_TOKEN)
                (view as? VGSEditText)?.setEnabledTokenization(true)
                (view as? SSNEditText)?.setEnabledTokenization(true)
                bound[0] = bindCollectInternal(operation, view)
                view
            }
        }
        AndroidView(factory = factory)

        // The effect is keyed on operation, so this composition's binding is released when the
        // operation changes or the composable leaves the composition; a newer one stays.
        DisposableEffect(operation) {
            // remove(key, value) in unbindCollectInternal releases the binding only if it is still
            // this composition's, so a newer field for the same operation keeps its binding.
            onDispose { unbindCollectInternal(operation, bound[0]) }
        }
    }

    /**
     * Looks up the Collect instance and routes, unbinds any earlier service for the operation,
     * then binds a new service built with that operation's route. Example: a second SSN field
     * mounted while the first is still shown takes over SUBMIT_DOCUMENT_SSN; the first field's
     * later dispose does nothing.
     */
    private fun bindCollectInternal(operation: SdkOperation, view: InputFieldView): CollectService {
        val collect = collectByOperation[operation]
            ?: throw SecureConnectError.InitializationFailed(
                "VGS Collect instance missing for operation ${operation}"
            )
        val routes = this.routeConfigService
            ?: throw SecureConnectError.RouteConfigurationNotFound("Routes not initialized.")
        collectBindings.remove(operation)?.unbind()
        val route = routes.getRouteConfig(operation)
        val service = CollectServiceImpl(
            route = route,
            collect = collect
        )
        collectBindings[operation] = service
        service.bind(view)
        return service
    }

    private fun unbindCollectInternal(operation: SdkOperation, service: CollectService?) {
        // Unbinds only when the map still holds this exact service; a null or already replaced
        // service leaves the map unchanged.
        if (service != null && collectBindings.remove(operation, service)) service.unbind()
    }

    override fun submitKycData(
        operation: SdkOperation,
        headers: Map<String, String>,
        callback: (CollectResponse) -> Unit
    ) {
        // The launch runs on the main dispatcher, so the callback is invoked on the main thread.
        // SupervisorJob keeps one failed submit from cancelling the others. A failure, such as no
        // mounted field or a failed request, reaches the callback as an error response.
        sdkScope.launch {
            // Only SecureConnectError becomes CollectResponse.Error; submitDocumentData's result
            // is passed to the callback as it is.
            val result = try {
                submit(operation, headers)
            } catch (error: SecureConnectError) {
                CollectResponse.Error(message = error.message, throwable = error)
            }
            callback(result)
        }
    }

    private suspend fun submit(
        operation: SdkOperation,
        headers: Map<String, String>
    ): CollectResponse {
        // The binding is looked up when submit runs, so the field must still be mounted at that
        // moment.
        val service = collectBindings[operation] ?: throw SecureConnectError.InvalidOperation(
            "No Collect field is mounted for $operation. Add SecureCollectDocumentField to the UI first."
        )
        val documentType = operation.toDocumentType()
        return service.submitDocumentData(headers, documentType)
    }

    @Suppress("ComposableNaming")
    @Composable
    override fun SecureShowText(
        operation: SdkOperation,
        configure: VGSTextView.() -> Unit
    ) {
        val context = LocalContext.current
        // The binding this composition made, so that leaving it releases only that one.
        val bound = remember { arrayOfNulls<ShowService>(1) }
        val factory = remember(context, configure, operation) {
            { _: Context ->
                val view = VGSTextView(context)
                configure(view)
                // The content path is set after configure, so configure cannot change which
                // response field the view shows.
                view.setContentPath(operation.toShowContentPath())
                // Binding happens when the view is created; it throws if initialize has not built
                // show and routes.
                bound[0] = bindShowInternal(operation, view)
                view
            }
        }
        AndroidView(factory = factory)
        DisposableEffect(operation) {
            onDispose { unbindShowInternal(operation, bound[0]) }
        }
    }

    /**
     * Fails before touching any map if show or routes are missing. Errors from unbinding the
     * previous Show binding are wrapped in Unknown. Any Collect binding stored under the same
     * operation is also released before the new Show binding is stored.
     */
    private fun bindShowInternal(operation: SdkOperation, view: VGSView<*>): ShowService {
        val show = this.show ?: throw SecureConnectError.InitializationFailed("VGS Show not initialized.")
        val routes = this.routeConfigService ?: throw SecureConnectError.RouteConfigurationNotFound("Routes not initialized.")
        try {
            showBindings.remove(operation)?.unbind()
        } catch (error: Throwable) {
            throw SecureConnectError.Unknown(error)
        }
        collectBindings.remove(operation)?.unbind()

        val route = routes.getRouteConfig(operation)
        val service = ShowServiceImpl(
            show = show,
            route = route
        )
        showBindings[operation] = service
        service.bind(view)
        return service
    }

    /**
     * The default reads the current binding, so initialize and destroy, which pass only the
     * operation, release whatever is bound for it.
     */
    private fun unbindShowInternal(operation: SdkOperation, service: ShowService? = showBindings[operation]) {
        try {
            if (service != null && showBindings.remove(operation, service)) service.unbind()
        } catch (error: Throwable) {
            throw SecureConnectError.Unknown(error)
        }
    }

    override suspend fun revealKycData(
        documentType: DocumentType,
        headers: Map<String, String>
    ): ShowResponse {
        // The operation comes from the document type, so the SecureShowText for that mapped
        // operation must be mounted.
        val operation = documentType.toRevealOperation()
        val payload = mapOf(
            APIKeys.TYPE to RevealType.DOCUMENT.wireValue,
            APIKeys.DOCUMENT_TYPE to documentType.wireValue
        )
        return reveal(operation, payload, headers)
    }

    override suspend fun revealCardData(
        cardId: String,
        fields: Set<CardFieldType>,
        headers: Map<String, String>
    ): ShowResponse {
        // A blank id such as "  " is rejected before any binding lookup or request.
        if (cardId.isBlank()) {
            throw SecureConnectError.MissingRequiredData("cardId is required to reveal card data.")
        }
        // Every card reveal uses REVEAL_CARD_PAN, whichever fields are requested, so its
        // SecureShowText must be mounted.
        val operation = SdkOperation.REVEAL_CARD_PAN
        val payload = mutableMapOf<String, Any>()
        payload[APIKeys.TYPE] = RevealType.CARD.wireValue
        payload[APIKeys.CARD_ID] = cardId
        // An empty set requests every CardFieldType in declaration order; a set with one entry
        // sends just that entry's wireValue.
        payload[APIKeys.FIELDS] = if (fields.isEmpty()) {
            CardFieldType.entries.map { it.wireValue }
        } else {
            fields.map { it.wireValue }
        }
        return reveal(operation, payload, headers)
    }

    private suspend fun reveal(
        operation: SdkOperation,
        payload: Map<String, Any>,
        headers: Map<String, String>
    ): ShowResponse {
        // Throws InvalidOperation when no Show field is bound for the operation; otherwise the
        // bound service sends the payload and headers.
        val service = showBindings[operation] ?: throw SecureConnectError.InvalidOperation(
            "No Show field is mounted for $operation. Add SecureShowText to the UI first."
        )
        return service.revealData(payload, headers)
    }

    /**
     * Cancelling the scope first cancels pending submits, whose callbacks then do not run.
     * Bindings are released before destroying the Show and Collect instances they use.
     */
    override fun destroy() {
        sdkScope.cancel()
        collectBindings.values.forEach { it.unbind() }
        collectBindings.clear()
        showBindings.keys.toList().forEach { operation ->
            unbindShowInternal(operation)
        }
        showBindings.clear()
        show?.onDestroy()
        show = null
        collectByOperation.values.forEach { it.onDestroy() }
        collectByOperation.clear()
        routeConfigService = null
        config = null
        token = null
    }
}
