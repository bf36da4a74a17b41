/*
 * Long focus indicator codes. The low byte is 0x02 for AF-S and 0x03 for AF-C, and the next byte
 * separates focused, not focused and tracking.
 */
package com.draratro.crsdk

enum class CrFocusIndicator(val value: Long) {
    CrFocusIndicator_Unlocked(0x0000000000000001L),

    // AF-S
    CrFocusIndicator_Focused_AF_S(0x0000000000000102L),
    CrFocusIndicator_NotFocused_AF_S(0x0000000000000202L),

    // AF-C
    CrFocusIndicator_Focused_AF_C(0x0000000000000103L),
    CrFocusIndicator_NotFocused_AF_C(0x0000000000000203L),
    CrFocusIndicator_TrackingSubject_AF_C(0x0000000000000303L)
}
