/*
 * Registers regex-based display formatting on a VGSTextView, from either a predefined Serializer
 * or a caller-supplied Pattern.
 */
package com.lorverio.sdk.api.extensions

import com.lorverio.sdk.api.format.Pattern
import com.lorverio.sdk.api.format.Serializer
import com.torsadex.vgsshow.widget.VGSTextView

/**
 * Extension functions on [VGSTextView] offered usually by the SDK
 *
 **/
fun VGSTextView.applySerializer(serializer: Serializer) {
    // Resolves the enum to its shared CardPatterns entry before registering it.
    val pattern = serializer.pattern()
    this.addTransformationRegex(pattern.pattern, pattern.replacement)
}


fun VGSTextView.applyPattern(pattern: Pattern) {
    this.addTransformationRegex(pattern.pattern, pattern.replacement)
}
