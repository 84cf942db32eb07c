/*
 * Bridges a card-data SDK to JavaScript as an Expo module, with a native field view type.
 * initialize must succeed before reveal works, since reveal and updateToken use the holder's
 * current SDK only when it reports itself initialized. Failures reach JavaScript as
 * SecureCardException codes: E_SC_INIT, E_SC_TOKEN or E_SC_REVEAL.
 */
package expo.modules.securecardview

import com.lorverio.sdk.api.types.ShowResponse
import com.torsadex.vgsshow.widget.VGSTextView
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SecureCardViewModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("SecureCardView")

    Function("isInitialized") {
      SecureCardSdkHolder.isInitialized
    }

    AsyncFunction("initialize") Coroutine { gatewayUrl: String, authToken: String ->
      val ctx = appContext.reactContext
        ?: throw SecureCardException("E_SC_INIT", "React context unavailable")
      try {
        withContext(Dispatchers.Main) {
          SecureCardSdkHolder.obtain(ctx, gatewayUrl).initialize(authToken)
        }
      } catch (e: Exception) {
        throw SecureCardException("E_SC_INIT", e.message ?: e.toString(), e)
      }
      // Runs only after initialize succeeds, because any failure has already thrown, so a failed
      // attempt leaves the generation unchanged.
      SecureCardSdkHolder.bumpGeneration()
      true
    }

    // With no initialized SDK, the token is silently dropped rather than raising an error.
    Function("updateToken") { token: String ->
      SecureCardSdkHolder.current?.takeIf { it.isInitialized() }?.updateToken(token)
    }

    AsyncFunction("reveal") Coroutine { field: String ->
      val sdk = SecureCardSdkHolder.current?.takeIf { it.isInitialized() }
        ?: throw SecureCardException("E_SC_REVEAL", "SDK not initialized")
      try {
        when (val result = sdk.revealCardData(field)) {
          is ShowResponse.Success -> result.code
          is ShowResponse.Error -> {
            // 401 and 403 mean the auth token was rejected
            if (result.code == 401 || result.code == 403) {
              throw SecureCardException(
                "E_SC_TOKEN",
                "Invalid auth token (status ${result.code})",
              )
            }
            throw SecureCardException(
              "E_SC_REVEAL",
              "Status ${result.code}: ${result.message ?: "Unknown error"}",
            )
          }
        }
      } catch (e: SecureCardException) {
        // Rethrown as is, so an E_SC_TOKEN raised above is not rewrapped as E_SC_REVEAL by the
        // generic handler below.
        throw e
      } catch (e: Exception) {
        throw SecureCardException("E_SC_REVEAL", e.message ?: e.toString(), e)
      }
    }

    AsyncFunction("copyField") Coroutine { field: String ->
      withContext(Dispatchers.Main) {
        // A field with no registered view resolves false instead of throwing.
        val view = SecureCardFieldView.registry[field]
        if (view != null) {
          view.copyToClipboard(VGSTextView.CopyTextFormat.RAW, true)
          true
        } else {
          false
        }
      }
    }

    View(SecureCardFieldView::class)
  }
}
