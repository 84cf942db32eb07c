package com.ixrevan.sns.internal.core.common

/**
 * The activity that hosts the agreement screens: it is told of each link tapped in an agreement text.
 */
interface AgreementListener {
    fun onLinkClicked(link: String)
}
