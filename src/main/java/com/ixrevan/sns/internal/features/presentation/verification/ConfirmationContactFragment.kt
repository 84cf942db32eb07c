package com.ixrevan.sns.internal.features.presentation.verification

import androidx.fragment.app.Fragment

/** Screen named by FragmentScreenMapper; no file of this program gives it a body. */
internal class ConfirmationContactFragment : Fragment()
