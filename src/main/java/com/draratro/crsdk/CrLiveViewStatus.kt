/*
 * Short codes for live view: not supported, disabled, enabled.
 */
package com.draratro.crsdk

enum class CrLiveViewStatus(val value: Short) {
    CrLiveView_NotSupport(0x0000),
    CrLiveView_Disable(0x0001),
    CrLiveView_Enable(0x0002)
}
