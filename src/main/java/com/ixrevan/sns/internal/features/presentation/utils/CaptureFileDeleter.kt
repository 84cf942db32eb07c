/*
 * Deletes the file held by a document reference, if there is one, and logs the path and result
 * under the DocCapture tag.
 */
package com.ixrevan.sns.internal.features.presentation.utils

import com.ixrevan.sns.internal.features.data.model.common.DocumentRef

internal class CaptureFileDeleter(
    private val documentRef: DocumentRef,
    private val documents: DocumentsController,
) {
    operator fun invoke() {
        // With no file, nothing is deleted and success is null, so the log prints null for the
        // path and result.
        val success = documentRef.file?.delete()
        documents.logger.log(
            "DocCapture",
            "deleting ${documentRef.file?.absolutePath} success=$success",
        )
    }
}
