package com.ixrevan.sns.internal.features.data.model.common

import android.os.Parcelable

/** What an instructions (intro) screen hands back with its result, for the step that asked for it. */
interface IntroParams : Parcelable
