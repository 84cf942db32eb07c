package com.ixrevan.sns

import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.random.Random

/** A JPEG photo of [width] x [height]: random pixels when [noisy], else one flat grey (a blank photo). */
fun image(width: Int, height: Int, noisy: Boolean): File = File.createTempFile("photo", ".jpg").apply {
    val picture = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    // nextInt(0xFFFFFF) gives values from 0 to 0xFFFFFE, so pure white never occurs. 0x808080 is a
    // mid grey.
    for (x in 0 until width) for (y in 0 until height) picture.setRGB(x, y, if (noisy) Random.nextInt(0xFFFFFF) else 0x808080)
    ImageIO.write(picture, "jpg", this)
}
