package expo.modules.securecardview

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.lorverio.sdk.api.SdkOperation
import com.lorverio.sdk.api.extensions.applySerializer
import com.lorverio.sdk.api.format.Serializer
import com.torsadex.vgsshow.widget.VGSTextView

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ExpoComposeView

/**
 * Native `SecureCardField` view — displays exactly one card field
 * (PAN, CVV, or expiry date) through the SDK's [SecureShowText].
 *
 * Nothing is rendered when the field name is unknown or the SDK is not
 * initialized. The rendered text view is registered under its field name
 * while it is part of the composition.
 */
class SecureCardFieldView(
  context: Context,
  appContext: AppContext
) : ExpoComposeView<SecureCardFieldProps>(context, appContext, withHostingView = true) {

  override val props = SecureCardFieldProps()

  @Composable
  override fun Content(modifier: Modifier) {
    val field by props.field
    val fontSize by props.fontSize
    val textColorHex by props.textColorHex
    // Read the generation so a bump forces this to recompose and re-render.
    val generation = SecureCardSdkHolder.generation.value
    // Unknown field names render nothing, so the registry never gets an entry for them.
    val spec = fieldSpec(field) ?: return
    // With no gateway URL set or an uninitialized SDK the field stays empty until a generation
    // bump recomposes it.
    val sdk = SecureCardSdkHolder.current?.takeIf { it.isInitialized() } ?: return

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
      // Changing any of these keys drops the old subtree, disposing its effect and building a
      // fresh text view.
      key(generation, field, fontSize, textColorHex) {
        // The text view mounted by this composition, if any.
        val mounted = remember { arrayOfNulls<VGSTextView>(1) }
        sdk.SecureShowText(spec.operation) {
            val textColor = parseHexColor(textColorHex)
            setTextColor(textColor)
            // Placeholder hint in the same colour as the text.
            setHint(spec.placeholder)
            setHintTextColor(textColor)
            setTextSize(
              TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                fontSize.toFloat(),
                resources.displayMetrics))
            setTypeface(Typeface.DEFAULT_BOLD)
            spec.serializer?.let { applySerializer(it) }
            mounted[0] = this
            // A later composition for the same field overwrites this entry; the last view mounted
            // wins.
            registry[field] = this
        }
        // Keyed on the same generation and field as the outer key, so disposal runs when either
        // changes or the view leaves composition.
        DisposableEffect(generation, field) {
          onDispose {
            // Only unregister if no newer view has taken this field's slot.
            if (registry[field] === mounted[0]) {
              registry.remove(field)
            }
          }
        }
      }
    }
  }

  companion object {
    // Field name -> the VGSTextView currently rendering that field.
    val registry: MutableMap<String, VGSTextView> = LinkedHashMap()
  }
}

/**
 * Maps a [field] name to the SDK operation, idle placeholder, and value
 * serializer for it. CVV gets no serializer.
 */
internal fun fieldSpec(field: String): FieldSpec? = when (field) {
  "pan" -> FieldSpec(
    SdkOperation.REVEAL_CARD_PAN, "•••• •••• •••• ••••", Serializer.PAN_WITH_SPACES)
  "cvv" -> FieldSpec(SdkOperation.REVEAL_CARD_CVV, "•••", null)
  "expiry" -> FieldSpec(SdkOperation.REVEAL_CARD_EXPIRY, "••/••", Serializer.EXPIRY_SHORT)
  else -> null
}

// Hex (#RRGGBB / #AARRGGBB) -> ARGB Int for setTextColor; falls back to a near-black.
internal fun parseHexColor(hex: String): Int =
  runCatching { Color.parseColor(hex.trim()) }.getOrDefault(Color.parseColor("#1A1A1A"))
