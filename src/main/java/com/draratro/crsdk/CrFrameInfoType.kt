/*
 * Tags what kind of data a live view property value holds. from() scans the constants for a
 * matching Short and falls back to Unknown for any other code, such as 0x0004.
 */
package com.draratro.crsdk

import kotlin.jvm.JvmStatic

enum class CrFrameInfoType(val value: Short) {
    CrFrameInfoType_Unknown(0x0000),
    CrFrameInfoType_FocusFrameInfo(0x0001),
    CrFrameInfoType_Magnifier_Position(0x0002),
    CrFrameInfoType_Select_CustomWB_Range(0x0003);

    companion object {
        @JvmStatic
        fun from(value: Short): CrFrameInfoType {
            return values().firstOrNull { it.value == value } ?: CrFrameInfoType_Unknown
        }
    }
}
