/*
 * Names image file-type codes 1–5 as constants holding a Short value.
 */
package com.draratro.crsdk

enum class CrFileType(val value: Short) {
    CrFileType_Jpeg(0x0001),
    CrFileType_Raw(0x0002),
    CrFileType_RawJpeg(0x0003),
    CrFileType_RawHeif(0x0004),
    CrFileType_Heif(0x0005),
}
