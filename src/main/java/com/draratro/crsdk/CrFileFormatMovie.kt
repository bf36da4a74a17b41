/*
 * Names the integer movie file-format codes 0x0000–0x0009 as constants, each carrying its code in
 * value; this file has no reverse lookup from a raw Int.
 */
package com.draratro.crsdk

enum class CrFileFormatMovie(val value: Int) {
    CrFileFormatMovie_AVCHD(0x0000),
    CrFileFormatMovie_MP4(0x0001),
    CrFileFormatMovie_XAVC_S_4K(0x0002),
    CrFileFormatMovie_XAVC_S_HD(0x0003),
    CrFileFormatMovie_XAVC_HS_8K(0x0004),
    CrFileFormatMovie_XAVC_HS_4K(0x0005),
    CrFileFormatMovie_XAVC_S_L_4K(0x0006),
    CrFileFormatMovie_XAVC_S_L_HD(0x0007),
    CrFileFormatMovie_XAVC_S_I_4K(0x0008),
    CrFileFormatMovie_XAVC_S_I_HD(0x0009),
}
