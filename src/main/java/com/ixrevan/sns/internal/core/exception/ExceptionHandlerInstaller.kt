/*
 * Installs a process-wide uncaught exception handler that sends crashes to a remote sink and to an
 * on-disk cache sink. install builds both sinks from the AppContainer and wraps them in a
 * CrashReporter, along with a stack-trace prefix filter, the collected log events and the handler
 * that was the default before. uninstall puts that earlier handler back. One lock guards the
 * installed flag and the saved handler, so install does nothing again until uninstall has run.
 */
package com.ixrevan.sns.internal.core.exception

import android.content.Context
import com.ixrevan.sentry.SentryTransport
import com.ixrevan.sns.internal.core.common.Config
import com.ixrevan.sns.internal.core.common.SinkContext
import com.ixrevan.sns.internal.core.domain.AppContainer
import com.ixrevan.sns.internal.log.cacher.LogCacher
import com.ixrevan.sns.internal.log.cacher.LogCacherRegistry
import com.ixrevan.sns.internal.log.cacher.strategy.CacheStrategyDefault

internal class ExceptionHandlerInstaller {

    private var installed = false
    private var previousHandler: Thread.UncaughtExceptionHandler? = null
    private val lock = Any()

    fun install(context: Context, appContainer: AppContainer) {
        synchronized(lock) {

            // Without this guard, a second install would read our own CrashReporter as the
            // previous handler and pass it to the new reporter as its default.
            if (installed) return

            // Read before replacing; it may be null when no default handler was set.
            val previous = Thread.getDefaultUncaughtExceptionHandler()

            val remoteExceptionHandler = createRemoteSink(appContainer)

            val cacheSinkExceptionHandler = createCacheSink(context, appContainer)

            Thread.setDefaultUncaughtExceptionHandler(
                CrashReporter(
                    filter = StackTracePrefixMatcher(trustedPackages),
                    reporters = listOf(remoteExceptionHandler, cacheSinkExceptionHandler),
                    infoProvider = { appContainer.logEventCollector().collect() },
                    defaultHandler = previous,
                )
            )

            // Saved only after the new handler is in place, so uninstall restores exactly what
            // install replaced.
            previousHandler = previous
            installed = true
        }
    }

    /**
     * Restore the previously installed uncaught exception handler.
     */
    fun uninstall() {
        synchronized(lock) {
            if (!installed) return
            // If previousHandler is null, this clears the default handler.
            Thread.setDefaultUncaughtExceptionHandler(previousHandler)
            previousHandler = null
            installed = false
        }
    }

    private fun createRemoteSink(appContainer: AppContainer): ExceptionHandler {
        val sentryTransport = SentryTransport(appContainer.sentryConfig())
        return SentryExceptionHandler(sentryTransport, appContainer.sentryExtrasProvider())
    }

    private fun createCacheSink(context: Context, appContainer: AppContainer): ExceptionHandler {
        val sinkContext = SinkContext(
            context = context,
            config = Config.current(),
            conn = appContainer.connection(),
            errorLogCollector = appContainer.logEventCollector(),
        )
        val logCacher = LogCacher(
            id = "SNSExceptionSink",
            logContext = sinkContext,
            cacheStrategy = CacheStrategyDefault,
            cacheDir = context.cacheDir,
        )
        // Registered with LogCacherRegistry before the sink is returned; this runs only on an
        // install that isn't skipped by the flag.
        LogCacherRegistry.register(logCacher)
        return CacheSink(logCacher)
    }

    companion object {
        /**
         * Package prefixes whose stack frames mark an exception as coming from the SDK.
         */
        val trustedPackages = setOf(
            "com.ixrevan",
            "de.authada",
            "org.jmrtd",
            "com.kinegram",
            "com.twilio",
        )
    }
}
