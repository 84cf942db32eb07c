/*
 * Decides whether a device looks rooted by probing a fixed list of directories, plus each PATH
 * entry, for files with root-tool names. getSearchPaths builds the directory set, and
 * isBinaryPresent probes each directory for one name. checkBinary turns exceptions into false, and
 * the two public checks stop at the first name found.
 */
package com.ixrevan.sns.internal.util.root

import com.ixrevan.sns.internal.log.LogHolder
import java.io.File

/**
 * Simple class to check the root state by looking for known binaries.
 */
internal class RootChecker {
    /**
     * Every entry ends with a slash, so PATH entries normalized the same way dedupe against these.
     */
    private val binaryDirs = arrayOf(
        "/data/local/",
        "/data/local/bin/",
        "/data/local/xbin/",
        "/sbin/",
        "/su/bin/",
        "/system/bin/",
        "/system/bin/.ext/",
        "/system/bin/failsafe/",
        "/system/sd/xbin/",
        "/system/usr/we-need-root/",
        "/system/xbin/",
        "/cache/",
        "/data/",
        "/dev/",
        "/debug_ramdisk/"
    )

    private val rootAppNames = arrayOf("su", "Superuser", "superuser")
    private val magiskNames = arrayOf("magisk", "magiskpolicy", "magisk32", "magisk64", "magiskhide", "magiskinit")

    /**
     * This is the cached directory set. It stays null when PATH is missing or empty, so the set is
     * then rebuilt on each call.
     */
    private var searchPaths: Set<String>? = null

    private fun getSearchPaths(): Set<String> {
        if (searchPaths != null) {
            return searchPaths as Set<String>
        }
        val pFolders = binaryDirs.toMutableSet()
        // Check for every folder in PATH
        val path = System.getenv("PATH")
        // For example, PATH "/sbin:/vendor/bin" adds only "/vendor/bin/", since "/sbin/" is
        // already listed.
        if (path != null && "" != path) {
            val spl = path.split(":")
            for (folder in spl) {
                val folderPath = if (folder.endsWith("/")) folder else "$folder/"
                if (!pFolders.contains(folderPath)) {
                    pFolders.add(folderPath)
                }
            }
            this.searchPaths = pFolders
        }
        return pFolders
    }

    private fun isFilePresent(file: File): Boolean {
        // Any one sign counts, so a file that exists but cannot be read still counts as present.
        return file.exists() || file.canRead() || file.canWrite() || file.length() > 0
    }

    private fun isBinaryPresent(binary: String): Boolean {
        var present = false
        // Checks every directory without stopping early, so each match gets logged.
        for (path in getSearchPaths()) {
            val file = File(path, binary)
            if (isFilePresent(file)) {
                present = true
                LogHolder.logger.w("SNSRootChecker", "Binary found: $path$binary")
            }
        }
        return present
    }

    private fun checkBinary(binary: String): Boolean {
        return try {
            isBinaryPresent(binary)
        } catch (e: Exception) {
            // A failure is reported as not found, so an error never reads as rooted.
            LogHolder.logger.e("SNSRootChecker", "Failed to check for root", e)
            false
        }
    }

    /**
     * Short-circuits on the first su-style name found in any search directory.
     */
    fun checkRootAppNames(): Boolean {
        for (binary in rootAppNames) {
            if (checkBinary(binary)) {
                return true
            }
        }
        return false
    }

    fun checkMagiskNames(): Boolean {
        for (binary in magiskNames) {
            if (checkBinary(binary)) {
                return true
            }
        }
        return false
    }
}
