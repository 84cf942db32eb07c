/*
 * Whether a document has one side, two sides, or this is unknown.
 */
package com.ixrevan.sns.internal.features.domain.documents

enum class DocumentSideness {
    UNKNOWN,
    SINGLE,
    DOUBLE,
}
