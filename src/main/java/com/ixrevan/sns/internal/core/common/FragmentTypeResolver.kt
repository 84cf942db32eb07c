package com.ixrevan.sns.internal.core.common

import androidx.fragment.app.Fragment
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.core.presentation.base.BaseBindingFragment

/**
 * Walks from the fragment up through its parents and takes the first type that either base class
 * reports.
 */
internal object FragmentTypeResolver {
    /**
     * The document set type of the screen that [fragment] is or is shown in; null when none tells.
     */
    fun resolve(fragment: Fragment): String? = generateSequence(fragment) { it.parentFragment }.firstNotNullOfOrNull {
        (it as? BaseFragment)?.idDocSetType ?: (it as? BaseBindingFragment<*, *, *>)?.getIdDocSetType()
    }
}
