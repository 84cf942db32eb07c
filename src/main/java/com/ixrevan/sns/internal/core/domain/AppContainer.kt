package com.ixrevan.sns.internal.core.domain

import android.content.Context
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.internal.core.common.DebugSettings
import com.ixrevan.sns.internal.core.common.Config
import com.ixrevan.sns.internal.core.common.LogEventCollector
import com.ixrevan.sns.internal.core.common.SinkContext
import com.ixrevan.sns.internal.core.exception.ExceptionHandlerInstaller
import com.ixrevan.sns.internal.features.data.network.ApiClient
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantDataSource
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantRepositoryAdapter
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantRepositoryImpl
import com.ixrevan.sns.internal.features.data.repository.applicant.DocumentUploadRepository
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.data.repository.extensions.ExtensionsRepository
import com.ixrevan.sns.internal.features.data.repository.settings.SettingsRepository
import com.ixrevan.sns.internal.features.data.repository.support.SupportRepository
import com.ixrevan.sns.internal.features.domain.DocumentSidenessRepository
import com.ixrevan.sns.internal.features.domain.DocumentTypeDetector
import com.ixrevan.sns.internal.features.domain.DocumentTypeRepository
import com.ixrevan.sns.internal.features.domain.fisherman.FishermanCollector
import com.ixrevan.sns.internal.features.domain.fisherman.FishermanConfigProvider
import com.ixrevan.sns.internal.features.domain.preview.PreviewRepository
import com.ixrevan.sns.internal.features.domain.preview.PreviewRepositoryImpl
import com.ixrevan.sns.internal.log.cacher.LogCacher
import com.ixrevan.sns.internal.features.data.repository.analytics.AnalyticsRepository
import com.ixrevan.sns.internal.log.cacher.ReportCacher
import com.ixrevan.sns.internal.log.cacher.strategy.CacheStrategyDefault
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Joins the SDK's parts for one session: the HTTP client, the repositories over it and the use cases
 * the screens are given.
 */
internal class AppContainer(
    val context: Context,
    val configProvider: ConfigProvider,
) {
    /**
     * A SupervisorJob means one failed launch does not cancel the scope's other coroutines.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val client = ApiClient(configProvider)
    /**
     * Private: screens reach it only through applicantDataSource or documentUploadRepository.
     */
    private val applicantRepository = ApplicantRepositoryImpl(client.applicantApi, client.resourceApi, client.sdkApi, configProvider, client.json)

    val commonRepository = CommonRepository(client.sdkApi, configProvider)
    /**
     * Declared after commonRepository, which it takes. Property initializers run from top to
     * bottom, so this order must hold.
     */
    val dynamicRepository = DynamicRepository(commonRepository, scope)

    /**
     * The screens ask for the loaded config under this name too.
     */
    val dataRepository: DynamicRepository get() = dynamicRepository
    /**
     * The same object as the private repository, typed to what readers may use.
     */
    val applicantDataSource: ApplicantDataSource get() = applicantRepository
    val documentUploadRepository: DocumentUploadRepository = ApplicantRepositoryAdapter(applicantRepository)
    val documentRepository = DocumentTypeRepository(dynamicRepository)
    val documentSidenessRepository = DocumentSidenessRepository(dynamicRepository)
    /**
     * Needs the three repositories above it to be built already.
     */
    val documentTypeDetector = DocumentTypeDetector(dynamicRepository, documentRepository, documentSidenessRepository)
    val extensionsRepository = ExtensionsRepository()
    val settingsRepository = SettingsRepository(context)
    val supportRepository = SupportRepository()
    val previewRepository: PreviewRepository = PreviewRepositoryImpl()

    /**
     * Built at first use, so a session that logs no crash event opens no cache for it.
     */
    private val sentryCacher by lazy {
        LogCacher("SNSSentrySink", SinkContext(context, Config.current(), client, logEventCollector()), CacheStrategyDefault, context.cacheDir)
    }

    /**
     * Keeps the screens' analytics events until they are sent.
     */
    val analyticsRepository by lazy {
        // Its own cache name, kept apart from the crash events' cache in cacheDir.
        AnalyticsRepository(LogCacher("SNSAnalytics", SinkContext(context, Config.current(), client, logEventCollector()), CacheStrategyDefault, context.cacheDir))
    }

    /**
     * Given the token as it stands at construction. A later setToken reaches it only through
     * configProvider.
     */
    private val fishermanCollector = FishermanCollector(context, configProvider.getToken(), configProvider, FishermanConfigProvider(client.json))

    fun connection(): ApiClient = client

    /**
     * Runs the session's device check once, off the main thread; one that fails or is disabled stops nothing.
     */
    fun startDeviceCheck() = scope.launch { runCatching { fishermanCollector.collectFingerprint("start") } }

    /**
     * Ends the session's device check.
     */
    fun close() = fishermanCollector.close()

    /**
     * What goes with a crash report: the session's backend, language and debug flag.
     */
    fun logEventCollector() = LogEventCollector {
        "baseUrl=${configProvider.baseUrl} locale=${configProvider.locale} debug=${SNSMobileSDK.isDebug}"
    }

    /**
     * The tags of the SDK's crash events.
     */
    fun sentryConfig() = mapOf("baseUrl" to configProvider.baseUrl, "locale" to configProvider.locale)

    /**
     * Keeps the SDK's crash events until they are sent.
     */
    fun sentryExtrasProvider(): ReportCacher = sentryCacher

    /**
     * Runs after every property above is set, so the installer is handed a complete container. The
     * lazy caches stay unbuilt.
     */
    init {
        exceptionHandlerInstaller.install(context, this)
        // Fills the user agent fields that DebugSettings otherwise leaves empty.
        context.packageManager.getPackageInfo(context.packageName, 0).let {
            DebugSettings.packageName = it.packageName
            // versionName may be absent from the package, so it becomes empty then.
            DebugSettings.versionName = it.versionName.orEmpty()
            DebugSettings.versionCode = it.longVersionCode
        }
    }

    /**
     * Shared by every container, so a second session does not install the handler again.
     */
    companion object {
        /**
         * One per process: the SDK's crash handler goes in front of the app's once.
         */
        val exceptionHandlerInstaller = ExceptionHandlerInstaller()
    }
}
