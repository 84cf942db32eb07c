/*
 * Turns a document warning into one message per document type. Each document's first fatal or
 * warning key is checked against the settings' message map and falls back to "default" if absent.
 * The resolved key is then looked up, and its {docTypes} placeholder is replaced by the localized
 * names of the available documents, one per line. Any exception raised along the way is returned
 * as a failed Result instead of being thrown.
 */
package com.ixrevan.sns.internal.features.domain.documents

import com.ixrevan.sns.internal.features.data.model.common.AgreementsSettings
import com.ixrevan.sns.internal.features.data.model.common.IdDocType
import com.ixrevan.sns.internal.features.data.model.common.fatalMessages
import com.ixrevan.sns.internal.features.data.model.common.warningMessages
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository.DynamicStrings
import com.ixrevan.sns.internal.features.data.repository.extensions.ExtensionsRepository

open class DocumentLabelMapper(
    private val extensions: ExtensionsRepository
) {

    fun buildDocumentLabels(
        settings: AgreementsSettings?,
        warning: DocumentState.Warning,
        strings: DynamicStrings
    ): Result<Map<IdDocSetType?, String?>> {
        return try {
            // Each name goes through the extensions repository's toSpanned before joining; an
            // empty availableDocs list yields an empty string.
            val types = warning.availableDocs.map {
                extensions.toSpanned(IdDocType.parseDocumentType(it).localizedName(strings))
            }.joinToString("\n") { it }

            Result.success(
                if (warning.isFatal) {
                    // Null entries are dropped; if two documents share a type, associate keeps the
                    // last one. A document with no review result or no keys maps to null.
                    warning.idDocs.filterNotNull().associate {
                        val head = it.reviewResult?.fatalKeys?.firstOrNull()
                        // Example: key "x" missing from fatalMessages resolves to "default", whose
                        // text is used; if "default" is missing too, the literal "default" becomes
                        // the message.
                        it.type to head?.let { p -> resolveFatalKey(settings, p) }?.let { s ->
                            settings?.fatalMessages()?.get(s) ?: s
                        }?.replace("{docTypes}", types)
                    }
                } else {
                    warning.idDocs.filterNotNull().associate {
                        val head = it.reviewResult?.warningKeys?.firstOrNull()
                        it.type to head?.let { p -> resolveWarningKey(settings, p) }?.let { s ->
                            settings?.warningMessages()?.get(s) ?: s
                        }?.replace("{docTypes}", types)
                    }
                }
            )
        } catch (e: Exception) {
            // Failures from parsing, localizing or settings lookups end up here as a failed
            // Result.
            Result.failure(e)
        }
    }

    /**
     * Open, so subclasses can change fatal key resolution; resolveWarningKey cannot be overridden.
     */
    open fun resolveFatalKey(settings: AgreementsSettings?, key: String): String =
        resolveKeyFromMap(settings?.fatalMessages(), key)

    fun resolveWarningKey(settings: AgreementsSettings?, key: String): String =
        resolveKeyFromMap(settings?.warningMessages(), key)

    // Keeps the key only when the map holds a value for it, else falls back to "default"
    open fun resolveKeyFromMap(config: Map<String, String>?, key: String): String =
        if (config?.get(key) != null) {
            key
        } else {
            "default"
        }

}
