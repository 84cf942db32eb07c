/*
 * Pairs a fingerprint client with the mode it was built for, and returns the client only when the
 * requested mode equals that key.
 */
package com.ixrevan.fisherman.impl.provider

import com.ixrevan.fisherman.impl.fingerprint.FingerprintClient
import com.ixrevan.fisherman.impl.model.FingerprintMode

internal data class WrapperCacheItem(val key: FingerprintMode, val wrapper: FingerprintClient) {

    fun wrapperFor(key: FingerprintMode) : FingerprintClient? {
        return if (this.key == key) wrapper else null
    }

}
