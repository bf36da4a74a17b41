/*
 * Zoom setting modes numbered 1 to 4, from optical-only to digital zoom.
 */
package com.draratro.crsdk

enum class CrZoomSettingType(val value: Int) {
    CrZoomSetting_OpticalZoomOnly(1),
    CrZoomSetting_SmartZoomOnly(2),
    CrZoomSetting_On_ClearImageZoom(3),
    CrZoomSetting_On_DigitalZoom(4),
}
