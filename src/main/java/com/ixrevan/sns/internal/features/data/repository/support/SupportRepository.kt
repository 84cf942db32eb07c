package com.ixrevan.sns.internal.features.data.repository.support

/**
 * The repository that the support screen is given; the screen's view model calls none of its members
 * yet.
 */
class SupportRepository internal constructor()
