/*
 * Short codes for the live view display effect: Unknown, ON and OFF.
 */
package com.draratro.crsdk

enum class CrLiveViewDisplayEffect(val value: Short) {
    CrLiveViewDisplayEffect_Unknown(0x0000),
    CrLiveViewDisplayEffect_ON(0x0001),
    CrLiveViewDisplayEffect_OFF(0x0002)
}
