/*
 * Zoom enable states; Default and Disable share 0, so value alone can't separate them.
 */
package com.draratro.crsdk

enum class CrZoomOperationEnableStatus(val value: Int) {
    CrZoomOperationEnableStatus_Default(0),
    CrZoomOperationEnableStatus_Disable(0),
    CrZoomOperationEnableStatus_Enable(1),
}
