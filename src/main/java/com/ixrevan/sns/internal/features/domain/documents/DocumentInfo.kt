/*
 * Pairs a country key and document type string with the document's sideness.
 */
package com.ixrevan.sns.internal.features.domain.documents

data class DocumentInfo(val countryKey: String, val idDocType: String, val sideness: DocumentSideness)
