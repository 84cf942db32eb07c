package com.ixrevan.sns.internal.features.data.model.common

/**
 * What a chip (MRTD) read starts from, or what it read.
 */
interface MrtdData
