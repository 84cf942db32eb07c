/*
 * Names the two reveal kinds, each paired with the lowercase string stored in wireValue.
 */
package com.lorverio.sdk.internal.types

enum class RevealType(val wireValue: String) {
    CARD("card"),
    DOCUMENT("document"),
}
