/*
 * Exercises the card SDK built by SecureConnectSdkFactory against a local CardGateway. It covers
 * initializing with a token, mounting Compose collect and show fields, submitting an SSN and
 * revealing it, setting the log level, and resetting. Each test gets a fresh gateway, activity and
 * SDK, and tearDown resets the factory and closes the gateway. Asynchronous work is awaited by
 * polling while idling the Robolectric main looper, because work posted to the main thread only
 * runs when that looper is idled.
 */
package com.lorverio.sdk

import android.os.Looper
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import com.lorverio.gateway.CardGateway
import com.lorverio.sdk.api.SdkOperation
import com.lorverio.sdk.api.SecureConnectSdkFactory
import com.lorverio.sdk.api.errors.SecureConnectError
import com.lorverio.sdk.api.logging.LoggingConfig
import com.lorverio.sdk.api.types.CollectResponse
import com.lorverio.sdk.api.types.DocumentType
import com.lorverio.sdk.api.types.SecureConnectConfig
import com.lorverio.sdk.api.types.ShowResponse
import com.torsadex.vgscollect.VGSCollectLogger
import com.torsadex.vgsshow.core.logs.VGSShowLogger
import com.torsadex.vgsshow.widget.VGSTextView
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The card SDK's own calls, against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class SecureConnectSdkTest {
  private val gateway = CardGateway()
  private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
  /**
   * The SDK is built for this activity and talks to the gateway's URL.
   */
  private val sdk = SecureConnectSdkFactory.create(activity, SecureConnectConfig(gateway.url))

  @After
  fun tearDown() {
    SecureConnectSdkFactory.reset()
    gateway.close()
  }

  /**
   * Advances the main looper 20 ms and runs the tasks that become due.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

  @OptIn(ExperimentalCoroutinesApi::class)
  private fun <T> await(block: suspend () -> T): T {
    // Runs the suspend block on Default and polls up to 500 times at 10 ms, idling each time so
    // main-thread work the block waits on can run. getCompleted rethrows if the block failed.
    val result = CoroutineScope(Dispatchers.Default).async { block() }
    repeat(500) { if (result.isCompleted) return result.getCompleted() else Thread.sleep(10).also { idle() } }
    throw AssertionError("did not complete")
  }

  /** Submits the SSN field and waits for the callback's answer. */
  private fun submit(): CollectResponse {
    var submitted: CollectResponse? = null
    // The callback fills submitted; the loop keeps idling while it is null, and after 500 tries
    // the !! throws if no answer came.
    sdk.submitKycData(SdkOperation.SUBMIT_DOCUMENT_SSN) { submitted = it }
    repeat(500) { if (submitted == null) Thread.sleep(10).also { idle() } }
    return submitted!!
  }

  @Test
  fun submittedDocumentIsStoredAndRevealed() {
    await { sdk.initialize("token-bob") }
    var shown: VGSTextView? = null
    // Both fields share one composition; the collect field's callback types the SSN, and the show
    // field's callback captures its VGSTextView for the check below.
    activity.setContentView(ComposeView(activity).apply {
      setContent {
        sdk.SecureCollectDocumentField(SdkOperation.SUBMIT_DOCUMENT_SSN) { it.setText("123-45-6789") }
        sdk.SecureShowText(SdkOperation.REVEAL_DOCUMENT_SSN) { shown = this }
      }
    })
    idle()
    // The alias comes from the response JSON's data.documentToken and must start with "tok_".
    val alias = ((submit() as CollectResponse.Success).json!!["data"] as Map<*, *>)["documentToken"]
    assertTrue(alias.toString().startsWith("tok_"))

    assertEquals(200, (await { sdk.revealKycData(DocumentType.SSN) } as ShowResponse.Success).code)
    // After a 200 reveal, the show field's first child displays the number that was submitted.
    assertEquals("123-45-6789", (shown!!.getChildAt(0) as TextView).text.toString())
  }

  @Test
  fun submitAnswersWithAnErrorUntilAFieldIsMountedUnderTheCurrentToken() {
    await { sdk.initialize("token-bob") }
    // Before any field is mounted, submit answers Error with InvalidOperation.
    assertTrue((submit() as CollectResponse.Error).throwable is SecureConnectError.InvalidOperation)

    // Bumping this state changes key(mounting), which drops the old field and composes a new one.
    var mounting by mutableIntStateOf(0)
    activity.setContentView(ComposeView(activity).apply {
      setContent { key(mounting) { sdk.SecureCollectDocumentField(SdkOperation.SUBMIT_DOCUMENT_SSN) { it.setText("123-45-6789") } } }
    })
    idle()
    // A second initialize lets go of the field bound under the first token, until it is mounted again.
    await { sdk.initialize("token-alice") }
    // After initialize with token-alice, the field mounted under token-bob no longer counts, so
    // submit fails again.
    assertTrue((submit() as CollectResponse.Error).throwable is SecureConnectError.InvalidOperation)
    // Remounts the field under the current token; after idling, submit succeeds with 200.
    mounting++
    idle()
    assertEquals(200, (submit() as CollectResponse.Success).code)
  }

  @Test
  fun updateLogLevelSetsBothLibraries() {
    sdk.updateLogLevel(LoggingConfig.DEBUG)
    // DEBUG sets both loggers to DEBUG; RELEASE, checked next, sets both to NONE.
    assertEquals(VGSShowLogger.Level.DEBUG to VGSCollectLogger.Level.DEBUG, VGSShowLogger.level to VGSCollectLogger.logLevel)
    sdk.updateLogLevel(LoggingConfig.RELEASE)
    assertEquals(VGSShowLogger.Level.NONE to VGSCollectLogger.Level.NONE, VGSShowLogger.level to VGSCollectLogger.logLevel)
  }

  @Test
  fun resetDestroysTheSdk() {
    await { sdk.initialize("token-alice") }
    assertTrue(sdk.isInitialized())
    // After reset the same SDK object reports not initialized, updateToken throws
    // InitializationFailed, and the factory's get throws IllegalStateException.
    SecureConnectSdkFactory.reset()
    assertFalse(sdk.isInitialized())
    assertThrows(SecureConnectError.InitializationFailed::class.java) { sdk.updateToken("token-alice") }
    assertThrows(IllegalStateException::class.java) { SecureConnectSdkFactory.get() }
  }
}
