/*
 * Red-eye reduction codes: off 0, on 1.
 */
package com.draratro.crsdk

enum class CrRedEyeReduction(val value: Short) {
    CrRedEye_Off(0x0000),
    CrRedEye_On(0x0001),
}
