package com.ixrevan.sns.internal.features.presentation.prooface

internal class InvertFlagLambda {
    /**
     * Returns the negation of visible, so true becomes false and false becomes true.
     */
    suspend fun invokeBoolean(visible: Boolean): Boolean {
        return !visible
    }
}
