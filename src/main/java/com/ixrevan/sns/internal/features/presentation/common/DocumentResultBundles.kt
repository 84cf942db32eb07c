package com.ixrevan.sns.internal.features.presentation.common

import android.os.Bundle
import android.os.Parcelable
import com.ixrevan.sns.core.presentation.base.HostedFragment
import com.ixrevan.sns.internal.features.data.model.common.IntroParams

/** The result code a document screen left with. */
internal fun Bundle.documentIndex(): Int = getInt(HostedFragment.KEY_RESULT_CODE)

/** The instructions screen's intro parameters. */
internal fun Bundle.introParams(): IntroParams? = getParcelable<Parcelable>("intro_params") as? IntroParams
