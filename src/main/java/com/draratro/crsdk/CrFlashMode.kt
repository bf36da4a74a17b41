/*
 * Names flash-mode codes 1–6 as constants holding a Short value.
 */
package com.draratro.crsdk

enum class CrFlashMode(val value: Short) {
    CrFlash_Auto(0x0001),
    CrFlash_Off(0x0002),
    CrFlash_Fill(0x0003),
    CrFlash_ExternalSync(0x0004),
    CrFlash_SlowSync(0x0005),
    CrFlash_RearSync(0x0006),
}
