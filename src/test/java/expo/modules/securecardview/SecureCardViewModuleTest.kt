/*
 * Calls the app registry's SecureCardView module by function name, as JS does, with a Promise that
 * records either the resolved value or the rejection code. Field views come from the module's
 * createView and are mounted in a LinearLayout. Shown values are read through
 * SecureCardFieldView.registry by field name, and that registry is cleared after each test along
 * with resetting the SDK factory and closing the gateway. The tests cover initialize checks,
 * reveal into fields, token updates and copying to the clipboard.
 */
package expo.modules.securecardview

import android.content.ClipboardManager
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.galledex.android.MainApplication
import com.lorverio.gateway.CardGateway
import com.lorverio.sdk.api.SecureConnectSdkFactory
import expo.modules.kotlin.Promise
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The SecureCardView module as JS calls it, by name through the module registry, against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class SecureCardViewModuleTest {
  private val gateway = CardGateway()
  private val module = (RuntimeEnvironment.getApplication() as MainApplication).appContext.registry.getModule("SecureCardView")!!
  private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

  /**
   * Rejections are kept as their code alone, so tests compare codes and ignore message and cause.
   */
  data class Rejected(val code: String)

  @After
  fun tearDown() {
    SecureConnectSdkFactory.reset()
    SecureCardFieldView.registry.clear()
    gateway.close()
  }

  private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

  private fun call(function: String, vararg args: Any?): Any? {
    // Either resolve or reject counts the latch down. The wait tries up to 500 times at 10 ms,
    // idling the main looper between tries and once more after settling.
    val settled = CountDownLatch(1)
    var result: Any? = null
    module.call(function, args.toList(), object : Promise {
      override fun resolve(value: Any?) = settle(value)
      override fun reject(code: String, message: String?, cause: Throwable?) = settle(Rejected(code))
      fun settle(value: Any?) {
        result = value
        settled.countDown()
      }
    })
    repeat(500) { if (settled.await(10, TimeUnit.MILLISECONDS)) return result.also { idle() } else idle() }
    throw AssertionError("$function did not settle")
  }

  private fun mount(vararg fields: String) = activity.setContentView(LinearLayout(activity).apply {
    // Each view gets its field prop before it is added, and the layout is idled afterwards so
    // attach work can run.
    fields.forEach { field -> addView((module.createView(activity) as SecureCardFieldView).apply { props.field.value = field }) }
  }).also { idle() }

  /**
   * The field's first child is the TextView that holds the revealed text.
   */
  private fun shown(field: String) = (SecureCardFieldView.registry[field]!!.getChildAt(0) as TextView).text.toString()

  @Test
  fun initializeChecksTheTokenAndTheGateway() {
    // An unknown token is rejected with E_SC_INIT, and the SDK stays uninitialized.
    assertEquals(Rejected("E_SC_INIT"), call("initialize", gateway.url, "token-mallory"))
    assertEquals(false, call("isInitialized"))
    // A gateway closed at once yields a URL where nothing answers, which also rejects with
    // E_SC_INIT.
    val closed = CardGateway().apply { close() }
    assertEquals(Rejected("E_SC_INIT"), call("initialize", closed.url, "token-alice"))
    assertEquals(true, call("initialize", gateway.url, "token-alice"))
    assertEquals(true, call("isInitialized"))
  }

  @Test
  fun fieldsShowTheRevealedCardThroughTheirSerializers() {
    // Fields are mounted before initialize; "nickname" is not among the registry keys checked
    // below.
    mount("pan", "cvv", "expiry", "nickname")
    call("initialize", gateway.url, "token-alice")
    assertEquals(200, call("reveal", "pan"))
    // The PAN is shown grouped by spaces and the expiry as MM/YY.
    assertEquals(listOf("4111 1111 1111 1111", "123", "12/30"), listOf("pan", "cvv", "expiry").map(::shown))
    assertEquals(setOf("pan", "cvv", "expiry"), SecureCardFieldView.registry.keys)
    // A second initialize rebuilds the shown fields, which stay bound.
    assertEquals(true, call("initialize", gateway.url, "token-alice"))
    assertEquals(200, call("reveal", "pan"))
    assertEquals(listOf("4111 1111 1111 1111", "123", "12/30"), listOf("pan", "cvv", "expiry").map(::shown))
  }

  @Test
  fun revealNeedsTheSdkAndAValidToken() {
    mount("pan")
    // Reveal before initialize rejects with E_SC_REVEAL.
    assertEquals(Rejected("E_SC_REVEAL"), call("reveal", "pan"))
    call("initialize", gateway.url, "token-alice")
    call("updateToken", "token-mallory")
    // token-mallory is refused with E_SC_TOKEN; token-bob's reveal then shows a different PAN from
    // token-alice's, so the data follows the current token.
    assertEquals(Rejected("E_SC_TOKEN"), call("reveal", "pan"))
    call("updateToken", "token-bob")
    assertEquals(200, call("reveal", "pan"))
    assertEquals("5500 0055 5555 5559", shown("pan"))
  }

  @Test
  fun copyFieldPutsTheRawValueOnTheClipboard() {
    mount("pan")
    call("initialize", gateway.url, "token-alice")
    call("reveal", "pan")
    assertEquals(true, call("copyField", "pan"))
    val clipboard = activity.getSystemService(ClipboardManager::class.java)
    // The clipboard receives the digits without the display spaces.
    assertEquals("4111111111111111", clipboard!!.primaryClip!!.getItemAt(0).text.toString())
    // No cvv field is mounted in this test, so copyField answers false.
    assertEquals(false, call("copyField", "cvv"))
  }
}
