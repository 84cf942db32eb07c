/*
 * Resolves files through the controller and hands the result to the block. Anything thrown goes to
 * onError with the controller's label and is not rethrown.
 */
package com.ixrevan.sns.internal.features.presentation.utils

import java.io.File

internal class CatchingFilesAction(
    private val documents: DocumentsController,
    private val block: suspend (Any) -> Unit,
    private val onError: suspend (Throwable, String) -> Unit,
) {

    suspend operator fun invoke(files: List<File>) {
        // Failures from resolving and from the block reach the same handler.
        runCatching {
            val resolvedFiles = documents.resolveFiles(files)
            block(resolvedFiles)
        }.exceptionOrNull()?.let {
            onError(it, documents.label)
        }
    }

}
