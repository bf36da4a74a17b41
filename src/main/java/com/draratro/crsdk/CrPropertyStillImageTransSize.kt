/*
 * Still image transfer size codes: original 0, small JPEG 1.
 */
package com.draratro.crsdk

enum class CrPropertyStillImageTransSize(val value: Short) {
    CrPropertyStillImageTransSize_Original(0x0000),
    CrPropertyStillImageTransSize_SmallSizeJPEG(0x0001),
}
