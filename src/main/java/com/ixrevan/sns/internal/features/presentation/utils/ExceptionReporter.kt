/*
 * Passes an exception, together with the controller's current label, to the given suspend action.
 */
package com.ixrevan.sns.internal.features.presentation.utils

internal class ExceptionReporter(private val action: suspend (Exception, String) -> Unit, private val documents: DocumentsController) {
    suspend operator fun invoke(exception: Exception) = action.invoke(exception, documents.label)
}
