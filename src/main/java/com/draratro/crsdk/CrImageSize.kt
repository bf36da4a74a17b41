/*
 * Short codes 0x0001 to 0x0004 for image sizes L, M, S and VGA.
 */
package com.draratro.crsdk

enum class CrImageSize(val value: Short) {
    CrImageSize_L(0x0001),
    CrImageSize_M(0x0002),
    CrImageSize_S(0x0003),
    CrImageSize_VGA(0x0004)
}
