/*
 * Builds the multipart image part for document uploads, from a file or from a stream. The part
 * uses the form field "content" and a media type guessed from the file name. For a file with a
 * listener, the body is wrapped so that each chunk written to the network reports the running byte
 * count.
 */
package com.ixrevan.sns.internal.features.data.utils

import java.io.File
import java.io.InputStream
import java.net.URLConnection
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/**
 * Builds the image part of a document upload, reporting the bytes sent when a listener is given.
 */
object FileUploader {
    fun interface ProgressListener {
        fun onProgress(bytesSent: Long, totalBytes: Long)
    }

    fun part(file: File, fileName: String, listener: ProgressListener?): MultipartBody.Part {
        val body = file.asRequestBody(mediaTypeOf(fileName))
        // Without a listener, the plain file body is used and nothing is reported.
        return MultipartBody.Part.createFormData(PART, fileName, listener?.let { ProgressBody(body, it) } ?: body)
    }

    /**
     * The whole stream is read into memory and then closed; this path reports no progress.
     */
    fun part(stream: InputStream, fileName: String): MultipartBody.Part =
        MultipartBody.Part.createFormData(PART, fileName, stream.use { it.readBytes() }.toRequestBody(mediaTypeOf(fileName)))

    /**
     * A name with no known extension falls back to application/octet-stream.
     */
    private fun mediaTypeOf(fileName: String): MediaType =
        (URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream").toMediaType()

    private class ProgressBody(private val body: RequestBody, private val listener: ProgressListener) : RequestBody() {
        override fun contentType() = body.contentType()

        override fun contentLength() = body.contentLength()

        override fun writeTo(sink: BufferedSink) {
            val total = contentLength()
            val counting = object : ForwardingSink(sink) {
                var sent = 0L

                // Counts only after the delegate has accepted the bytes. For a 3000-byte file
                // written in chunks of 2048 and 952, the listener sees (2048, 3000), then (3000,
                // 3000).
                override fun write(source: Buffer, byteCount: Long) {
                    super.write(source, byteCount)
                    sent += byteCount
                    listener.onProgress(sent, total)
                }
            }.buffer()
            body.writeTo(counting)
            // The buffered wrapper holds bytes until it is flushed. Without this flush, the last
            // chunk would not pass through write, and the final count would never be reported.
            counting.flush()
        }
    }

    /**
     * The form field name the backend receives the image under.
     */
    private const val PART = "content"
}
