// Stand-in for ML Kit's InputImage (ML Kit can't run on the JVM): the image that a recognizer reads, kept as an
// image file for the Tesseract stand-in behind TextRecognizer. The callers pass rotation 0, so none is applied.
package com.google.mlkit.vision.common

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import javax.imageio.ImageIO

class InputImage private constructor(val file: File, val width: Int, val height: Int) {
  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun fromFilePath(context: Context, imageUri: Uri): InputImage {
      val bytes = context.contentResolver.openInputStream(imageUri)?.use { it.readBytes() }
        ?: throw IOException("$imageUri could not be opened")
      // Robolectric's default (legacy) graphics make up a bitmap for any bytes, so the JVM's decoders read them.
      val image = ImageIO.read(ByteArrayInputStream(bytes)) ?: throw IOException("$imageUri is not an image")
      return InputImage(tempFile().apply { writeBytes(bytes) }, image.width, image.height)
    }

    @JvmStatic
    fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage {
      val width = bitmap.width
      val height = bitmap.height
      val pixels = IntArray(width * height)
      bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
      val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
      image.setRGB(0, 0, width, height, pixels, 0, width)
      return InputImage(tempFile().also { ImageIO.write(image, "png", it) }, width, height)
    }

    private fun tempFile() = File.createTempFile("input-image", ".img").apply { deleteOnExit() }
  }
}
