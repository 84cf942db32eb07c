// Stand-in for the KYC SDK's crash-report transport (com.ixrevan.sentry), outside code that can't be had.
// Holds only what the SDK calls: SentryTransport(config).createEvent(thread, throwable, extra) and SentryEvent.
// It builds the event from the crashing thread and the throwable's cause chain; the SDK caches it (ReportCacher),
// and nothing is sent to a remote host.
package com.ixrevan.sentry

import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Builds crash events; each event carries the [config] entries as its tags.
 */
class SentryTransport(private val config: Map<String, String>) {

    fun createEvent(thread: Thread, throwable: Throwable, extra: String?): SentryEvent? {
        val chain = generateSequence(throwable) { it.cause }.take(MAX_CAUSES).toList()
        return SentryEvent(
            eventId = UUID.randomUUID().toString().replace("-", ""),
            timestamp = System.currentTimeMillis() / 1000.0,
            tags = config,
            extra = extra?.let { mapOf("info" to it) } ?: emptyMap(),
            exception = SentryEvent.Exceptions(
                // Innermost cause first, as the event format orders them.
                chain.reversed().map { t ->
                    SentryEvent.Exception(
                        type = t.javaClass.name,
                        value = t.message,
                        threadName = thread.name,
                        frames = t.stackTrace.reversed().map {
                            SentryEvent.Frame(it.className, it.methodName, it.fileName, it.lineNumber)
                        },
                    )
                },
            ),
        )
    }

    private companion object {
        const val MAX_CAUSES = 10
    }
}

@Serializable
class SentryEvent(
    @SerialName("event_id") val eventId: String,
    val timestamp: Double,
    val level: String = "fatal",
    val platform: String = "java",
    val tags: Map<String, String>,
    val extra: Map<String, String>,
    val exception: Exceptions,
) {
    @Serializable
    class Exceptions(val values: List<Exception>)

    @Serializable
    class Exception(
        val type: String,
        val value: String?,
        @SerialName("thread_name") val threadName: String,
        val frames: List<Frame>,
    )

    @Serializable
    class Frame(
        val module: String,
        val function: String,
        val filename: String?,
        val lineno: Int,
    )
}
