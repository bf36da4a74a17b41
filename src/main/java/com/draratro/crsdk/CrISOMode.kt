/*
 * Int ISO mode codes. AUTO uses 0xFFFFFF, far above the 0 to 2 range.
 */
package com.draratro.crsdk

enum class CrISOMode(val value: Int) {
    CrISO_Normal(0),
    CrISO_MultiFrameNR(1),
    CrISO_MultiFrameNR_High(2),
    CrISO_AUTO(0xFFFFFF)
}
