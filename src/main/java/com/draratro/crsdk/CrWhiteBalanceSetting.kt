/*
 * White-balance modes mapped to Short codes grouped by value range: automatic at 0x0000–0x0001,
 * preset light sources from 0x0011, fluorescent variants at 0x0020–0x0024, then color temperature
 * and custom slots from 0x0100. The codes are not contiguous, so ordinal and value differ:
 * Daylight has ordinal 2 but value 0x0011.
 */
package com.draratro.crsdk

enum class CrWhiteBalanceSetting (val value: Short) {
    CrWhiteBalance_AWB                      (0x0000),
    CrWhiteBalance_Underwater_Auto          (0x0001),
    CrWhiteBalance_Daylight                 (0x0011),
    CrWhiteBalance_Shadow                   (0x0012),
    CrWhiteBalance_Cloudy                   (0x0013),
    CrWhiteBalance_Tungsten                 (0x0014),
    CrWhiteBalance_Fluorescent              (0x0020),
    CrWhiteBalance_Fluorescent_WarmWhite    (0x0021),
    CrWhiteBalance_Fluorescent_CoolWhite    (0x0022),
    CrWhiteBalance_Fluorescent_DayWhite     (0x0023),
    CrWhiteBalance_Fluorescent_Daylight     (0x0024),
    CrWhiteBalance_Flush                    (0x0030),
    CrWhiteBalance_ColorTemp                (0x0100),
    CrWhiteBalance_Custom_1                 (0x0101),
    CrWhiteBalance_Custom_2                 (0x0102),
    CrWhiteBalance_Custom_3                 (0x0103),
    CrWhiteBalance_Custom                   (0x0104),
}
