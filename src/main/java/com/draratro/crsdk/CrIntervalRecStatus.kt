/*
 * Two Short interval rec status codes, starting at 0x0001. Zero is not used.
 */
package com.draratro.crsdk

enum class CrIntervalRecStatus(val value: Short) {
    CrIntervalRecStatus_WaitingStart(0x0001),
    CrIntervalRecStatus_IntervalShooting(0x0002)
}
