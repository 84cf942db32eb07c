package expo.modules.securecardview

import com.lorverio.sdk.api.SdkOperation
import com.lorverio.sdk.api.format.Serializer

/**
 * How a card field maps onto the SDK: its [operation], the idle [placeholder]
 * hint, and the optional [serializer] that formats the revealed value.
 */
internal class FieldSpec(
    val operation: SdkOperation,
    val placeholder: String,
    val serializer: Serializer?
)
