/*
 * Checks the LogCacher that the app container returns as its sentryExtrasProvider. One send of a
 * list writes a single JSON-array line, and the file keeps only the newest
 * CacheStrategyDefault.maxEntries lines. The container is pointed at a local port where nothing
 * listens, and tearDown uninstalls AppContainer's exceptionHandlerInstaller after each test.
 */
package com.ixrevan.sns.internal.log.cacher

import com.ixrevan.sns.internal.core.domain.AppContainer
import com.ixrevan.sns.internal.core.domain.ConfigProvider
import com.ixrevan.sns.internal.log.cacher.strategy.CacheStrategyDefault
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LogCacherTest {
    private val app = RuntimeEnvironment.getApplication()
    private val container = AppContainer(app, ConfigProvider("http://127.0.0.1:1/", "token-1"))

    @After
    fun tearDown() = AppContainer.exceptionHandlerInstaller.uninstall()

    @Test
    fun batchIsOneEntryAndOnlyTheLastEntriesAreKept() = runBlocking {
        val cacher = container.sentryExtrasProvider() as LogCacher
        // Deletes the file first so earlier runs leave no lines behind.
        cacher.file.delete()

        cacher.send(listOf("opened", "closed"))
        assertEquals(listOf("[\"opened\",\"closed\"]"), cacher.file.readLines())

        // After the one list line plus maxEntries single sends, exactly maxEntries lines remain
        // and the first is "event 0", so the oldest line, the list, was dropped.
        repeat(CacheStrategyDefault.maxEntries) { cacher.send("event $it") }
        val lines = cacher.file.readLines()
        assertEquals(CacheStrategyDefault.maxEntries, lines.size)
        assertEquals("\"event 0\"", lines.first())
    }
}
