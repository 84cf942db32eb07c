package com.ixrevan.fisherman.exception

/**
 * The backend turned device checks off for the current level.
 */
class FishermanDisabledException : Exception("Fisherman is disabled")
