/*
 * Zoom drive direction as a signed Int: -1 wide, 0 stop, 1 tele.
 */
package com.draratro.crsdk

enum class CrZoomOperation(val value: Int) {
    CrZoomOperation_Wide(-1),
    CrZoomOperation_Stop(0),
    CrZoomOperation_Tele(1),
}
