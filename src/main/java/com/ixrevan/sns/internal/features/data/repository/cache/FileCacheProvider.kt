/*
 * Maps a file name to a File in the app cache directory on the IO dispatcher, creating the file
 * empty if it is missing.
 */
package com.ixrevan.sns.internal.features.data.repository.cache

import android.content.Context
import com.ixrevan.sns.internal.log.LogHolder
import com.ixrevan.sns.internal.log.logTag
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FileCacheProvider(private val context: Context) : FileCache {

    override suspend fun getFile(fileName: String): File {
        return withContext(Dispatchers.IO) {
            val cacheFile = File(context.cacheDir, fileName)
            try {
                // Leaves an existing file untouched and returns false in that case.
                cacheFile.createNewFile()
            } catch (e: Exception) {
                // Errors are only logged, so the returned File may not exist.
                LogHolder.e(this.logTag(), e.message ?: "", e)
            }
            cacheFile
        }
    }
}
