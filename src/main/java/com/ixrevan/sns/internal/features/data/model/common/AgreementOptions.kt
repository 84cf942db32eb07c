package com.ixrevan.sns.internal.features.data.model.common

/**
 * How the applicant is to agree: [link] is set when the agreement comes as a link to accept.
 */
class AgreementOptions(val link: String? = null) {
    /** One agreement of the options, and ([Option]) one of its choices. */
    class Entry {
        class Option
    }
}
