package com.ixrevan.sns.internal.features.data.repository.cache

import java.io.File

/**
 * Files the SDK keeps between steps, by name.
 */
interface FileCache {
    /**
     * It suspends, so it may touch the disk; call it from a coroutine.
     */
    suspend fun getFile(fileName: String): File
}
