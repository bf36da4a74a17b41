/*
 * Save-format codes 0 to 4 for RAW, JPEG and HEIF combinations, with no reverse lookup.
 */
package com.draratro.crsdk

enum class CrPropertyRAWJPCSaveImage(val value: Short) {
    CrPropertyRAWJPCSaveImage_RAWAndJPEG(0x0000),
    CrPropertyRAWJPCSaveImage_JPEGOnly(0x0001),
    CrPropertyRAWJPCSaveImage_RAWOnly(0x0002),
    CrPropertyRAWJPCSaveImage_RAWAndHEIF(0x0003),
    CrPropertyRAWJPCSaveImage_HEIFOnly(0x0004),
}
