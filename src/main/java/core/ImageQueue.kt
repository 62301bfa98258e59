/*
 * Holds a lock, a count of acquired images and the reader whose maxImages caps that count.
 */
package core

import android.media.ImageReader

class ImageQueue(imageReader: ImageReader) {
    val lock = Any()
    var acquiredCount = 0
    val reader = Reader(imageReader)

    class Reader(private val imageReader: ImageReader) {
        fun maxImageCount(): Int = imageReader.maxImages
    }
}
