package com.draratro.crsdk

import kotlin.jvm.JvmStatic

class CrImageInfo {
    // image width to receive
    var width = 640

    // image height to receive
    var height = 428

    // returning image buffer size
    var bufferSize = 0

    companion object {
        @JvmStatic
        private fun createCrImageInfo(bufferSize: Int): CrImageInfo {
            val element = CrImageInfo()
            element.bufferSize = bufferSize
            return element
        }
    }
}
