/*
 * Two Short codes for near-far status: Disable 0 and Enable 1.
 */
package com.draratro.crsdk

enum class CrNearFarEnableStatus(val value: Short) {
    CrNearFar_Disable(0),
    CrNearFar_Enable(1)
}
