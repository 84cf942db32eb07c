/*
 * Tests the uncaught-exception handler that building an AppContainer installs. A crash whose stack
 * frame names a class under the SDK package is written as one JSON line to an event cache file and
 * one JSON line to a crash log, and is then passed to the previous default handler. A crash from a
 * host class is only passed on. setUp removes any handler left by earlier containers, deletes both
 * files and installs a recording default handler before it builds the container, so the SDK
 * handler wraps the recorder.
 */
package com.ixrevan.sns.internal.core.exception

import com.ixrevan.sns.internal.core.domain.AppContainer
import com.ixrevan.sns.internal.core.domain.ConfigProvider
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CrashReportingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The JVM's handler is captured when the test is constructed and restored in tearDown.
     */
    private val original = Thread.getDefaultUncaughtExceptionHandler()
    /**
     * Collects every throwable that reaches the recording default handler.
     */
    private val passedOn = mutableListOf<Throwable>()
    private val eventLog = File(app.cacheDir, "SNSSentrySink.log")
    private val crashLog = File(app.cacheDir, "SNSExceptionSink.log")

    @Before
    fun setUp() {
        AppContainer.exceptionHandlerInstaller.uninstall()
        eventLog.delete()
        crashLog.delete()
        Thread.setDefaultUncaughtExceptionHandler { _, t -> passedOn += t }
        // The base URL points at a port with no server because no request is made. It appears only
        // as the baseUrl tag in the cached event.
        AppContainer(app, ConfigProvider("http://127.0.0.1:1/", "token-1"))
    }

    @After
    fun tearDown() {
        AppContainer.exceptionHandlerInstaller.uninstall()
        Thread.setDefaultUncaughtExceptionHandler(original)
    }

    private fun crash(className: String): Throwable {
        val error = IllegalStateException("boom").apply {
            // A single synthetic frame replaces the real trace, so its class name alone decides
            // between SDK and host, and "Screen.kt:42" becomes the entry's tag.
            stackTrace = arrayOf(StackTraceElement(className, "run", "Screen.kt", 42))
        }
        // The exception is thrown on its own thread and joined, so the uncaught handler has
        // finished before any assertion reads the files.
        Thread { throw error }.apply { start(); join() }
        return error
    }

    @Test
    fun sdkCrashIsCachedAsEventAndLogEntryThenPassedOn() {
        val error = crash("com.ixrevan.sns.internal.features.presentation.Screen")

        val event = Json.parseToJsonElement(eventLog.readLines().single()).jsonObject
        val exception = event["exception"]!!.jsonObject["values"]!!.jsonArray.single().jsonObject
        assertEquals("java.lang.IllegalStateException", exception["type"]!!.jsonPrimitive.content)
        assertEquals("http://127.0.0.1:1/", event["tags"]!!.jsonObject["baseUrl"]!!.jsonPrimitive.content)
        val entry = Json.parseToJsonElement(crashLog.readLines().single()).jsonObject
        assertEquals("uncaughtException", entry["type"]!!.jsonPrimitive.content)
        assertEquals("Screen.kt:42", entry["tag"]!!.jsonPrimitive.content)
        assertEquals("boom", entry["message"]!!.jsonPrimitive.content)
        assertEquals(listOf(error), passedOn)
    }

    @Test
    fun hostCrashIsOnlyPassedOn() {
        // This class lies outside the SDK package, so neither file may be created.
        val error = crash("com.galledex.android.MainActivity")

        assertFalse(eventLog.exists())
        assertFalse(crashLog.exists())
        assertEquals(listOf(error), passedOn)
    }
}
