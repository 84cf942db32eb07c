package com.ixrevan.sns.internal.features.data.model.common

/**
 * How the applicant is to agree: [link] is set when the agreement comes as a link to accept; [options] holds the
 * settings' instructions by document set type.
 */
class AgreementOptions(val link: String? = null, internal val options: Map<*, *>? = null) {
    /** One agreement of the options, and ([Option]) one of its choices. */
    class Entry {
        /**
         * Has no members. It only gives the type a name nested under Entry.
         */
        class Option
    }
}

/** The instructions for [type], if the settings give any. */
@Suppress("UNCHECKED_CAST")
internal fun AgreementOptions.getOption(type: DocumentType): Map<String, Any>? = options?.get(type.value) as? Map<String, Any>
