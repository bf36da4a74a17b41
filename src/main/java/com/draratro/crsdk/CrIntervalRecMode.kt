/*
 * Two Short codes for the interval rec mode: OFF 0x0001, ON 0x0002.
 */
package com.draratro.crsdk

enum class CrIntervalRecMode(val value: Short) {
    CrIntervalRecMode_OFF(0x0001),
    CrIntervalRecMode_ON(0x0002)
}
