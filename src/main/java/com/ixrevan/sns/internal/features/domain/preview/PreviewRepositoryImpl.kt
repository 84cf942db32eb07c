package com.ixrevan.sns.internal.features.domain.preview

import com.ixrevan.sns.internal.features.data.model.common.AgreementOptions
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.MrtdData

/**
 * The session's [PreviewRepository], handed to the preview screens. No screen of this program asks
 * anything of it yet, so each member says so when called.
 */
internal class PreviewRepositoryImpl : PreviewRepository {

    override suspend fun loadDocumentPreview(document: Document, str: String): Any? = unused("loadDocumentPreview")

    override suspend fun loadPreview(mrtdData: MrtdData): Any? = unused("loadPreview")

    override suspend fun sendDocumentPreview(document: Document, option: AgreementOptions.Entry.Option?, list: List<*>?): Any? =
        unused("sendDocumentPreview")

    override suspend fun submitPreview(str: String, str2: String, str3: String): Any? = unused("submitPreview")

    override suspend fun submitPreviewWithFlag(str: String, str2: String, str3: String, z: Boolean): Any? = unused("submitPreviewWithFlag")

    /**
     * Throws with the member's name; the Nothing return type lets every override end with this
     * call.
     */
    private fun unused(member: String): Nothing = throw UnsupportedOperationException("PreviewRepository.$member has no caller in this program")
}
