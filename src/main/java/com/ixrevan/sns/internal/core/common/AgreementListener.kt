package com.ixrevan.sns.internal.core.common

/**
 * The activity that hosts the agreement screens: it is told of each link tapped in an agreement text.
 */
interface AgreementListener {
    /**
     * Called with the address of the tapped link. The host decides what opens.
     */
    fun onLinkClicked(link: String)

    /** [onLinkClicked] as a function, for the screens that are handed it. */
    val callback: (String) -> Unit get() = ::onLinkClicked
}
