package expo.modules.securecardview

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf

import com.lorverio.sdk.api.SecureConnectSdk
import com.lorverio.sdk.api.SecureConnectSdkFactory
import com.lorverio.sdk.api.types.SecureConnectConfig

/**
 * Shared SDK instance, created on demand for a gateway URL, plus a generation counter.
 */
object SecureCardSdkHolder {
  @Volatile
  private var gatewayUrl: String? = null

  // Bumped to make each SecureCardField re-key and recompose against the
  // current SDK state.
  val generation: MutableState<Int> = mutableIntStateOf(0)

  /**
   * Null until obtain has recorded a URL; factory errors also yield null instead of propagating.
   */
  val current: SecureConnectSdk?
    get() = if (gatewayUrl == null) null else runCatching { SecureConnectSdkFactory.get() }.getOrNull()

  val isInitialized: Boolean
    get() = current?.isInitialized() == true

  @Synchronized
  fun obtain(context: Context, url: String): SecureConnectSdk {
    // Same URL reuses factory state; a different URL resets it first, so only one gateway is ever
    // configured.
    if (gatewayUrl != url) {
      // Reset the factory when the gateway URL changes.
      SecureConnectSdkFactory.reset()
      gatewayUrl = url
    }
    return SecureConnectSdkFactory.create(context.applicationContext, SecureConnectConfig(url))
  }

  /**
   * Each call re-keys every SecureCardField, discarding and re-registering their text views.
   */
  fun bumpGeneration() {
    generation.value += 1
  }
}
