package com.ixrevan.sns.internal.features.presentation.prooface

/** The liveness check screen with the SDK's own look. */
internal class SNSDefaultLiveness3dFaceFragment : SNSLiveness3dFaceFragment()
