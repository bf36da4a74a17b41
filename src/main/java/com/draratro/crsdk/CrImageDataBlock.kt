/*
 * Carries one image block: a frame number, a data buffer with its size, and image bytes with their
 * size.
 */
package com.draratro.crsdk

import kotlin.jvm.JvmStatic

class CrImageDataBlock {
    var frameNo: Int = 0
    var size: Int = 0
    var data: ByteArray? = null
    var imageSize: Int = 0
    var imageData: ByteArray? = null

    companion object {
        /**
         * The private static factory copies each argument as given. The arrays are stored by
         * reference, and either array may be null.
         */
        @JvmStatic
        private fun createCrImageDataBlock(frameNo: Int, size: Int, data: ByteArray?,imageSize: Int, imageData: ByteArray?): CrImageDataBlock {
            val element = CrImageDataBlock()
            element.frameNo = frameNo
            element.size = size
            element.data = data
            element.imageSize = imageSize
            element.imageData = imageData
            return element
        }
    }
}
