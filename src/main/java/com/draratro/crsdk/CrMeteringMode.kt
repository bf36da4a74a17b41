/*
 * Short codes 0x0001 to 0x000a for metering modes, one per constant. There is no from() lookup
 * here, so raw codes are not mapped back.
 */
package com.draratro.crsdk

enum class CrMeteringMode(val value: Short) {
    CrMetering_Average(0x0001),
    CrMetering_CenterWeightedAverage(0x0002),
    CrMetering_MultiSpot(0x0003),
    CrMetering_CenterSpot(0x0004),
    CrMetering_Multi(0x0005),
    CrMetering_CenterWeighted(0x0006),
    CrMetering_EntireScreenAverage(0x0007),
    CrMetering_Spot_Standard(0x0008),
    CrMetering_Spot_Large(0x0009),
    CrMetering_HighLightWeighted(0x000a)
}
