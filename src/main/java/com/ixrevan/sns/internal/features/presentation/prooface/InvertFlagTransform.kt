/*
 * Negates a Boolean flag, so true becomes false and false becomes true.
 */
package com.ixrevan.sns.internal.features.presentation.prooface

internal class InvertFlagTransform {
    suspend fun invokeBoolean(value: Boolean): Boolean {
        return !value
    }
}
