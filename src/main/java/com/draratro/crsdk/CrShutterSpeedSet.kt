/*
 * Shutter markers are held as Long, so the value 0xFFFFFFFF stays positive instead of wrapping.
 */
package com.draratro.crsdk

enum class CrShutterSpeedSet(val value: Long) {
    CrShutterSpeed_Bulb(0x00000000L),
    CrShutterSpeed_Nothing(0xFFFFFFFFL),
}
