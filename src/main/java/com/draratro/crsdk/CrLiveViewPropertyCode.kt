/*
 * Live view property codes. Two of them take their numbers from CrDevicePropertyCode values, so
 * those follow that enum.
 */
package com.draratro.crsdk

enum class CrLiveViewPropertyCode(val value: Int) {
    CrLiveViewProperty_AF_Area_Position(CrDevicePropertyCode.CrDeviceProperty_AF_Area_Position.value),
    CrLiveViewProperty_Focus_Magnifier_Position(0x0122),
    CrLiveViewProperty_LiveViewUndefined(CrDevicePropertyCode.CrDeviceProperty_MaxVal.value),
    CrLiveViewProperty__LiveViewMaxVal(0x2000)
}
