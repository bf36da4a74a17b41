package com.draratro.crsdk

import kotlin.jvm.JvmStatic

/**
 * Tells how CrDeviceProperty values are encoded. The numbers only travel to the native SDK and
 * back.
 */
enum class CrDataType(val value: Int) {
    CrDataType_Undefined(0x0000),
    CrDataType_UInt16(0x0002);

    companion object {
        @JvmStatic
        fun from(value: Int): CrDataType {
            // Unlisted codes fall back to Undefined instead of throwing.
            return values().firstOrNull { it.value == value } ?: CrDataType_Undefined
        }
    }
}
