package com.ixrevan.sns.internal.features.data.model.common.remote.response

import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteDocumentDescriptor
import kotlinx.serialization.Serializable

/**
 * The applicant with the state of its documents: every uploaded image, and per document set
 * whether it is submitted, in review, approved or rejected.
 */
@Serializable
data class DataState(
    val applicantId: String,
    val documents: List<RemoteDocumentDescriptor> = emptyList(),
    val options: Options? = null,
) {
    /**
     * group is null when the options name no group.
     */
    @Serializable
    data class Options(val group: Group? = null)

    @Serializable
    data class Group(val items: List<Item> = emptyList())

    /**
     * A missing status flag decodes as false. An item with none set is in none of the states.
     */
    @Serializable
    data class Item(
        val type: DocumentType,
        val isSubmitted: Boolean = false,
        val isReviewing: Boolean = false,
        val isApproved: Boolean = false,
        val isRejected: Boolean = false,
    )
}
