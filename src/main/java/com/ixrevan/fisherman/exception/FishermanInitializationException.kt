package com.ixrevan.fisherman.exception

/**
 * The backend's device-check settings could not be had; [cause] tells why.
 */
class FishermanInitializationException(cause: Throwable) : Exception(cause.message, cause)
