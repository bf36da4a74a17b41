/*
 * Short focus frame state codes. from() returns the matching constant, or Unknown if there is no
 * match.
 */
package com.draratro.crsdk

import kotlin.jvm.JvmStatic

enum class CrFocusFrameState(val value: Short) {
    CrFocusFrameState_Unknown(0x0000);

    companion object {
        @JvmStatic
        fun from(value: Short): CrFocusFrameState {
            return values().firstOrNull { it.value == value } ?: CrFocusFrameState_Unknown
        }
    }
}
