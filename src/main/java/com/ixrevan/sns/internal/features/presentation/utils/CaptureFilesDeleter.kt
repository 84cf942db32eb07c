/*
 * Deletes each given file in list order and logs every path with its delete result under the
 * DocCapture tag.
 */
package com.ixrevan.sns.internal.features.presentation.utils

import java.io.File

internal class CaptureFilesDeleter(
    private val files: List<File>,
    private val documents: DocumentsController,
) {
    operator fun invoke() {
        // A delete that returns false does not stop the remaining files.
        files.forEach { file ->
            val success = file.delete()
            documents.logger.log(
                "DocCapture",
                "deleting ${file.absolutePath} success=$success",
            )
        }
    }
}
