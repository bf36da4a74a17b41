package com.draratro.crsdk

/**
 * Maps each focus area kind to a Short code. Plain areas use 0x0001 to 0x0008, and tracking
 * variants use 0x0011 to 0x0018. Unlike the enums here that have from(), this one offers no lookup
 * from a raw code back to a constant.
 */
enum class CrFocusArea(val value: Short) {
    CrFocusArea_Unknown(0x0000),
    CrFocusArea_Wide(0x0001),
    CrFocusArea_Zone(0x0002),
    CrFocusArea_Center(0x0003),
    CrFocusArea_Flexible_Spot_S(0x0004),
    CrFocusArea_Flexible_Spot_M(0x0005),
    CrFocusArea_Flexible_Spot_L(0x0006),
    CrFocusArea_Expand_Flexible_Spot(0x0007),
    CrFocusArea_Flexible_Spot(0x0008),

    // Tracking
    CrFocusArea_Tracking_Wide(0x0011),
    /**
     * Each tracking code is its plain counterpart plus 0x10. For example, Zone 0x0002 becomes
     * Tracking Zone 0x0012.
     */
    CrFocusArea_Tracking_Zone(0x0012),
    CrFocusArea_Tracking_Center(0x0013),
    CrFocusArea_Tracking_Flexible_Spot_S(0x0014),
    CrFocusArea_Tracking_Flexible_Spot_M(0x0015),
    CrFocusArea_Tracking_Flexible_Spot_L(0x0016),
    CrFocusArea_Tracking_Expand_Flexible_Spot(0x0017),
    CrFocusArea_Tracking_Flexible_Spot(0x0018)
}
