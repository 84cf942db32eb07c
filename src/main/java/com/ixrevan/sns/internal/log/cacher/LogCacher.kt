package com.ixrevan.sns.internal.log.cacher

import com.ixrevan.sns.internal.core.common.SinkContext
import com.ixrevan.sns.internal.log.cacher.strategy.CacheStrategy
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.serializer

/**
 * Caches what is sent through it in [cacheDir], in the file named by [id]: one JSON line per report, a list
 * being one batch. [cacheStrategy] bounds how many lines are kept; the oldest go first.
 */
internal class LogCacher(
    val id: String,
    val logContext: SinkContext,
    private val cacheStrategy: CacheStrategy,
    cacheDir: File,
) : ReportCacher {
    val file = File(cacheDir, "$id.log")
    private val mutex = Mutex()

    override suspend fun send(item: Any) {
        // Encoded before taking the lock, so a value that can't be serialized throws without
        // touching the file.
        val line = Json.encodeToString(JsonElement.serializer(), encode(item))
        // The lock makes the read, append and rewrite one step within this cacher, so concurrent
        // sends don't lose lines.
        mutex.withLock {
            withContext(Dispatchers.IO) {
                file.parentFile?.mkdirs()
                val lines = if (file.exists()) file.readLines() else emptyList()
                // The whole file is rewritten with the last maxEntries lines, each ending in a
                // newline. With 100 kept, the 101st drops the oldest.
                file.writeText((lines + line).takeLast(cacheStrategy.maxEntries).joinToString("\n", postfix = "\n"))
            }
        }
    }

    /**
     * Lists are encoded element by element. Other values need a serializer for their runtime
     * class, else encoding throws.
     */
    private fun encode(item: Any?): JsonElement = when (item) {
        null -> JsonNull
        is List<*> -> JsonArray(item.map(::encode))
        else -> Json.encodeToJsonElement(serializer(item.javaClass), item)
    }
}
