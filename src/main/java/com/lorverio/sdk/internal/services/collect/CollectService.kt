package com.lorverio.sdk.internal.services.collect

import com.lorverio.sdk.api.types.CollectResponse
import com.lorverio.sdk.api.types.DocumentType
import com.torsadex.vgscollect.view.InputFieldView

//Contract for secure data collection operations
internal interface CollectService {
    /**
     * Binds a single input view to the collect instance so its value is included in submissions.
     */
    fun bind(view: InputFieldView)
    fun unbind()

    // Submit document data to the server via VGS Collect, using runtime documentType
    suspend fun submitDocumentData(
        headers: Map<String, String> = emptyMap(),
        documentType: DocumentType
    ): CollectResponse
}
