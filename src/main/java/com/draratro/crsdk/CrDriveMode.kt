/*
 * Names the integer drive-mode codes as constants, each carrying its code in value. Related modes
 * share the upper 16 bits, for example 0x0001xxxx for the continuous entries and 0x0003xxxx for
 * the timers, and the lower bits number the variants. This file has no reverse lookup, so turning
 * a raw Int back into an entry is left to callers.
 */
package com.draratro.crsdk

/**
 * All values are distinct and fit a signed 32-bit Int. The largest, 0x10000005, is below
 * Int.MAX_VALUE, so no entry needs a Long.
 */
enum class CrDriveMode(val value: Int) {
    CrDrive_Single(0x00000001),
    CrDrive_Continuous_Hi(0x00010001),
    CrDrive_Continuous_Hi_Plus(0x00010002),
    CrDrive_Continuous_Hi_Live(0x00010003),
    CrDrive_Continuous_Lo(0x00010004),
    CrDrive_Continuous(0x00010005),
    CrDrive_Continuous_SpeedPriority(0x00010006),
    CrDrive_Continuous_Mid(0x00010007),
    CrDrive_Continuous_Mid_Live(0x00010008),
    CrDrive_Continuous_Lo_Live(0x00010009),
    /**
     * The single-burst entries stay in the 0x0001 family but start at 0x1001 in the lower half.
     * This keeps them apart from the continuous entries at 0x0001–0x0009.
     */
    CrDrive_SingleBurstShooting_lo(0x00011001),
    CrDrive_SingleBurstShooting_mid(0x00011002),
    CrDrive_SingleBurstShooting_hi(0x00011003),
    CrDrive_Timelapse(0x00020001),
    CrDrive_Timer_2s(0x00030001),
    CrDrive_Timer_5s(0x00030002),
    CrDrive_Timer_10s(0x00030003),
    /**
     * Continuous brackets number their variants from 0x0301 in the lower half, while the single
     * brackets below count from 0x0001. 20Ev and 30Ev have only 3- and 5-picture entries, so
     * 0x0004030d–0x00040310 hold those four.
     */
    CrDrive_Continuous_Bracket_03Ev_3pics(0x00040301),
    CrDrive_Continuous_Bracket_03Ev_5pics(0x00040302),
    CrDrive_Continuous_Bracket_03Ev_9pics(0x00040303),
    CrDrive_Continuous_Bracket_05Ev_3pics(0x00040304),
    CrDrive_Continuous_Bracket_05Ev_5pics(0x00040305),
    CrDrive_Continuous_Bracket_05Ev_9pics(0x00040306),
    CrDrive_Continuous_Bracket_07Ev_3pics(0x00040307),
    CrDrive_Continuous_Bracket_07Ev_5pics(0x00040308),
    CrDrive_Continuous_Bracket_07Ev_9pics(0x00040309),
    CrDrive_Continuous_Bracket_10Ev_3pics(0x0004030a),
    CrDrive_Continuous_Bracket_10Ev_5pics(0x0004030b),
    CrDrive_Continuous_Bracket_10Ev_9pics(0x0004030c),
    CrDrive_Continuous_Bracket_20Ev_3pics(0x0004030d),
    CrDrive_Continuous_Bracket_20Ev_5pics(0x0004030e),
    CrDrive_Continuous_Bracket_30Ev_3pics(0x0004030f),
    CrDrive_Continuous_Bracket_30Ev_5pics(0x00040310),
    CrDrive_Single_Bracket_03Ev_3pics(0x00050001),
    CrDrive_Single_Bracket_03Ev_5pics(0x00050002),
    CrDrive_Single_Bracket_03Ev_9pics(0x00050003),
    CrDrive_Single_Bracket_05Ev_3pics(0x00050004),
    CrDrive_Single_Bracket_05Ev_5pics(0x00050005),
    CrDrive_Single_Bracket_05Ev_9pics(0x00050006),
    CrDrive_Single_Bracket_07Ev_3pics(0x00050007),
    CrDrive_Single_Bracket_07Ev_5pics(0x00050008),
    CrDrive_Single_Bracket_07Ev_9pics(0x00050009),
    CrDrive_Single_Bracket_10Ev_3pics(0x0005000a),
    CrDrive_Single_Bracket_10Ev_5pics(0x0005000b),
    CrDrive_Single_Bracket_10Ev_9pics(0x0005000c),
    CrDrive_Single_Bracket_20Ev_3pics(0x0005000d),
    CrDrive_Single_Bracket_20Ev_5pics(0x0005000e),
    CrDrive_Single_Bracket_30Ev_3pics(0x0005000f),
    CrDrive_Single_Bracket_30Ev_5pics(0x00050010),
    CrDrive_WB_Bracket_Lo(0x00060001),
    CrDrive_WB_Bracket_Hi(0x00060002),
    CrDrive_DRO_Bracket_Lo(0x00070001),
    CrDrive_DRO_Bracket_Hi(0x00070002),
    CrDrive_Continuous_Timer_3pics(0x00080001),
    CrDrive_Continuous_Timer_5pics(0x00080002),
    CrDrive_Continuous_Timer_2s_3pics(0x00080003),
    CrDrive_Continuous_Timer_2s_5pics(0x00080004),
    CrDrive_Continuous_Timer_5s_3pics(0x00080005),
    CrDrive_Continuous_Timer_5s_5pics(0x00080006),
    /**
     * These entries use 0x1000xxxx, which sets them apart from the 0x0001–0x0008 families above.
     */
    CrDrive_LPF_Bracket(0x10000001),
    CrDrive_RemoteCommander(0x10000002),
    CrDrive_MirrorUp(0x10000003),
    CrDrive_SelfPortrait_1(0x10000004),
    CrDrive_SelfPortrait_2(0x10000005),
    }
