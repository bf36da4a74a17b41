/*
 * Names JPEG quality codes as Short constants, with CrJpegQuality_Unknown at 0x0000 and the levels
 * at 1–4.
 */
package com.draratro.crsdk

enum class CrFileTypeCrJpegQuality(val value: Short) {
    CrJpegQuality_Unknown(0x0000),
    CrJpegQuality_Light(0x0001),
    CrJpegQuality_Standard(0x0002),
    CrJpegQuality_Fine(0x0003),
    CrJpegQuality_ExFine(0x0004),
}
