/*
 * Short focus frame type codes. from() returns the matching constant, or Unknown if there is no
 * match.
 */
package com.draratro.crsdk

import kotlin.jvm.JvmStatic

enum class CrFocusFrameType(val value: Short) {
    CrFocusFrameType_Unknown(0x0000);

    companion object {
        @JvmStatic
        fun from(value: Short): CrFocusFrameType {
            return values().firstOrNull { it.value == value } ?: CrFocusFrameType_Unknown
        }
    }
}
