package com.ixrevan.sns.internal.core.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.webkit.MimeTypeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The MIME type its extension names, or null for an unknown one.
 */
fun File.mimeType(): String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())
    ?: if (extension.equals("pdf", true)) "application/pdf" else null

/**
 * The image decoded at the largest power-of-two step down that keeps both sides within [maxDimension].
 */
fun File.decodeSampledBitmap(maxDimension: Int): Bitmap? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // Only the size is read here, and no pixels are allocated.
    BitmapFactory.decodeFile(path, bounds)
    var sample = 1
    // The sample doubles until both sides fit. A 4000x3000 image with maxDimension 1000 takes
    // sample 4, giving 1000x750.
    while (bounds.outWidth / sample > maxDimension || bounds.outHeight / sample > maxDimension) sample *= 2
    return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
}

/**
 * Page [page] of the PDF drawn on white, scaled so that its longer side is at most [maxDimension].
 */
fun File.pdfFrameToBitmap(maxDimension: Int, page: Int): Bitmap? =
    ParcelFileDescriptor.open(this, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
        PdfRenderer(fd).use { renderer ->
            if (page >= renderer.pageCount) return null
            renderer.openPage(page).use {
                // The page is never upscaled. A 1200x1600 page with maxDimension 800 scales by 0.5
                // to 600x800.
                val scale = minOf(1f, maxDimension.toFloat() / maxOf(it.width, it.height))
                // Each side is at least 1 pixel, since a bitmap of zero size cannot be created.
                val bitmap = Bitmap.createBitmap((it.width * scale).toInt().coerceAtLeast(1), (it.height * scale).toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                // The renderer leaves unpainted areas transparent, so white is laid down first.
                bitmap.eraseColor(Color.WHITE)
                it.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                bitmap
            }
        }
    }

/**
 * Copies the content at [uri] into a new file of the app's cache, named with the extension of [mimeType];
 * its file uri, or null when the content can't be read.
 */
suspend fun Context.copyToTempFile(mimeType: String?, uri: Uri): Uri? = withContext(Dispatchers.IO) {
    val extension = mimeType?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
        ?: if (mimeType == "application/pdf") "pdf" else "tmp"
    val file = File.createTempFile("sns_", ".$extension", cacheDir)
    try {
        val copied = contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        // openInputStream gives null when the provider has no stream. The empty file is removed
        // then too.
        if (copied == null) null.also { file.delete() } else Uri.fromFile(file)
    } catch (e: Exception) {
        // On any failure the file is removed, so that the cache keeps no partial copies.
        file.delete()
        null
    }
}
