/*
 * Active zoom type, numbered 1 to 4 in the same order as CrZoomSettingType.
 */
package com.draratro.crsdk

enum class CrZoomTypeStatus(val value: Int) {
    CrZoomTypeStatus_OpticalZoom(1),
    CrZoomTypeStatus_SmartZoom(2),
    CrZoomTypeStatus_ClearImageZoom(3),
    CrZoomTypeStatus_DigitalZoom(4),
}
