package expo.modules.securecardview

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf

import expo.modules.kotlin.views.ComposeProps

/**
 * Props for the `SecureCardField` composable view:
 *  - [field]: which card field to reveal — one of "pan", "cvv", or "expiry".
 *  - [fontSize]: text size in sp.
 *  - [textColorHex]: hex colour applied to the revealed text and its placeholder hint.
 */
class SecureCardFieldProps(
  val field: MutableState<String> = mutableStateOf(""),
  val fontSize: MutableState<Double> = mutableDoubleStateOf(16.0),
  val textColorHex: MutableState<String> = mutableStateOf("#1A1A1A")
) : ComposeProps
