/*
 * Fetches the fingerprint mode from the repository once and caches it for later calls. A read
 * without the lock returns the cached value when there is one. Otherwise the mutex lets only one
 * coroutine fetch at a time. A failure is wrapped in FishermanInitializationException and is not
 * cached, so the next call tries again.
 */
package com.ixrevan.fisherman.impl.provider

import com.ixrevan.fisherman.exception.FishermanInitializationException
import com.ixrevan.fisherman.impl.log.FishermanLogger
import com.ixrevan.fisherman.impl.model.FingerprintMode
import com.ixrevan.fisherman.impl.repository.FingerprintRepository
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class InfoProvider(
    private val repository: FingerprintRepository
) {

    // В рамках сессии используется кэш
    private var cachedInfo : FingerprintMode? = null

    private val logger = FishermanLogger("InfoProvider")

    private val mutex = Mutex()

    suspend fun getInfo() : Result<FingerprintMode> {
        logger.debug("Getting info")

        val cached = cachedInfo

        if(cached != null) {
            logger.debug("Info already fetched, returning")
            logger.verboseLazy { "Info: $cached" }

            return Result.success(cached)
        }

        mutex.withLock {
            // Checked again under the lock because another coroutine may have filled the cache
            // while this one waited.
            cachedInfo?.let {
                return Result.success(it)
            }

            return repository.fetchInfo().onSuccess {
                cachedInfo = it
            }.fold(
                onSuccess = { Result.success(it) },
                onFailure = { e ->
                    logger.debug("Failed to get info", e)
                    Result.failure(FishermanInitializationException(e))
                }
            )
        }

    }

}
