package com.ixrevan.sns.internal.core.common

/**
 * The MIME types a gallery pick accepts, from a comma-separated gallery type such as "image/jpeg,application/pdf".
 */
internal object MimeTypeResolver {
    /**
     * Blank entries drop out, so "image/jpeg, ," gives just image/jpeg.
     */
    fun mimeTypesFor(galleryType: String): Array<String> =
        galleryType.split(',').map { it.trim() }.filter { it.isNotEmpty() }.toTypedArray()
}
