/*
 * Maps the integer device property codes used by this package onto named constants, and maps them
 * back. Each entry carries its code in value. The companion's from turns a raw Int into an entry
 * by scanning all entries and falls back to CrDeviceProperty_Unknown when no entry has that code.
 * The codes fall into four contiguous blocks, 0x0000–0x0005, 0x0100–0x0133, 0x0500–0x050B and
 * 0x0700–0x0723, plus the two entries at 0x1000 and 0x1001.
 */
package com.draratro.crsdk

/**
 * Every value is distinct, so from never has to choose between two entries. Keep it that way when
 * adding entries, because firstOrNull would silently return only the one declared first.
 */
enum class CrDevicePropertyCode(val value: Int) {
    CrDeviceProperty_Undefined(0x0000),
    CrDeviceProperty_S1(0x0001),
    CrDeviceProperty_AEL(0x0002),
    CrDeviceProperty_FEL(0x0003),
    CrDeviceProperty_AFL(0x0004),
    CrDeviceProperty_AWBL(0x0005),

    CrDeviceProperty_FNumber(0x0100),
    CrDeviceProperty_ExposureBiasCompensation(0x0101),
    CrDeviceProperty_FlashCompensation(0x0102),
    CrDeviceProperty_ShutterSpeed(0x0103),
    CrDeviceProperty_IsoSensitivity(0x0104),
    CrDeviceProperty_ExposureProgramMode(0x0105),
    CrDeviceProperty_FileType(0x0106),
    CrDeviceProperty_JpegQuality(0x0107),
    CrDeviceProperty_WhiteBalance(0x0108),
    CrDeviceProperty_FocusMode(0x0109),
    CrDeviceProperty_MeteringMode(0x010A),
    CrDeviceProperty_FlashMode(0x010B),
    CrDeviceProperty_WirelessFlash(0x010C),
    CrDeviceProperty_RedEyeReduction(0x010D),
    CrDeviceProperty_DriveMode(0x010E),
    CrDeviceProperty_DRO(0x010F),
    CrDeviceProperty_ImageSize(0x0110),
    CrDeviceProperty_AspectRatio(0x0111),
    CrDeviceProperty_PictureEffect(0x0112),
    CrDeviceProperty_FocusArea(0x0113),
    /**
     * The reserved entries fill the gaps, so every code inside a block resolves to a named entry.
     * Removing one would send its code to CrDeviceProperty_Unknown instead.
     */
    CrDeviceProperty_reserved4(0x0114),
    CrDeviceProperty_Colortemp(0x0115),
    CrDeviceProperty_ColorTuningAB(0x0116),
    CrDeviceProperty_ColorTuningGM(0x0117),
    CrDeviceProperty_LiveViewDisplayEffect(0x0118),
    CrDeviceProperty_StillImageStoreDestination(0x0119),
    CrDeviceProperty_PriorityKeySettings(0x011A),
    CrDeviceProperty_AFTracking_Sensitivity(0x011B),
    CrDeviceProperty_reserved6(0x011C),
    CrDeviceProperty_Focus_Magnifier_Setting(0x011D),
    CrDeviceProperty_DateTime_Settings(0x011E),
    CrDeviceProperty_NearFar(0x011F),
    CrDeviceProperty_reserved7(0x0120),
    CrDeviceProperty_AF_Area_Position(0x0121),
    CrDeviceProperty_reserved8(0x0122),
    CrDeviceProperty_reserved9(0x0123),
    CrDeviceProperty_Zoom_Scale(0x0124),
    CrDeviceProperty_Zoom_Setting(0x0125),
    CrDeviceProperty_Zoom_Operation(0x0126),
    CrDeviceProperty_Movie_File_Format(0x0127),
    CrDeviceProperty_Movie_Recording_Setting(0x0128),
    CrDeviceProperty_Movie_Recording_FrameRateSetting(0x0129),
    CrDeviceProperty_CompressionFileFormatStill(0x012A),
    CrDeviceProperty_MediaSLOT1_FileType(0x012B),
    CrDeviceProperty_MediaSLOT2_FileType(0x012C),
    CrDeviceProperty_MediaSLOT1_JpegQuality(0x012D),
    CrDeviceProperty_MediaSLOT2_JpegQuality(0x012E),
    CrDeviceProperty_MediaSLOT1_ImageSize(0x012F),
    CrDeviceProperty_MediaSLOT2_ImageSize(0x0130),
    CrDeviceProperty_RAW_FileCompressionType(0x0131),
    CrDeviceProperty_MediaSLOT1_RAW_FileCompressionType(0x0132),
    CrDeviceProperty_MediaSLOT2_RAW_FileCompressionType(0x0133),

    /**
     * A new block starts here. Codes 0x0134 through 0x04FF have no entry, so from maps them, for
     * example 0x0200, to CrDeviceProperty_Unknown.
     */
    CrDeviceProperty_S2(0x0500),
    CrDeviceProperty_reserved10(0x0501),
    CrDeviceProperty_reserved11(0x0502),
    CrDeviceProperty_reserved12(0x0503),
    CrDeviceProperty_reserved13(0x0504),
    CrDeviceProperty_Interval_Rec_Mode(0x0505),
    CrDeviceProperty_Still_Image_Trans_Size(0x0506),
    CrDeviceProperty_RAW_J_PC_Save_Image(0x0507),
    CrDeviceProperty_LiveView_Image_Quality(0x0508),
    CrDeviceProperty_CustomWB_Capture_Standby(0x0509),
    CrDeviceProperty_CustomWB_Capture_Standby_Cancel(0x050A),
    CrDeviceProperty_CustomWB_Capture(0x050B),

    CrDeviceProperty_GetOnly(0x0700),
    CrDeviceProperty_SnapshotInfo(0x0701),
    CrDeviceProperty_BatteryRemain(0x0702),
    CrDeviceProperty_BatteryLevel(0x0703),
    CrDeviceProperty_EstimatePictureSize(0x0704),
    CrDeviceProperty_RecordingState(0x0705),
    CrDeviceProperty_LiveViewStatus(0x0706),
    CrDeviceProperty_FocusIndication(0x0707),
    CrDeviceProperty_MediaSLOT1_Status(0x0708),
    CrDeviceProperty_MediaSLOT1_RemainingNumber(0x0709),
    CrDeviceProperty_MediaSLOT1_RemainingTime(0x070A),
    CrDeviceProperty_MediaSLOT1_FormatEnableStatus(0x070B),
    CrDeviceProperty_reserved20(0x070C),
    CrDeviceProperty_MediaSLOT2_Status(0x070D),
    CrDeviceProperty_MediaSLOT2_FormatEnableStatus(0x070E),
    CrDeviceProperty_MediaSLOT2_RemainingNumber(0x070F),
    CrDeviceProperty_MediaSLOT2_RemainingTime(0x0710),
    CrDeviceProperty_reserved22(0x0711),
    CrDeviceProperty_Media_FormatProgressRate(0x0712),
    CrDeviceProperty_reserved24(0x0713),
    CrDeviceProperty_reserved25(0x0714),
    CrDeviceProperty_LiveView_Area(0x0715),
    CrDeviceProperty_reserved26(0x0716),
    CrDeviceProperty_reserved27(0x0717),
    CrDeviceProperty_Interval_Rec_Status(0x0718),
    CrDeviceProperty_CustomWB_Execution_State(0x0719),
    CrDeviceProperty_CustomWB_Capturable_Area(0x071A),
    CrDeviceProperty_CustomWB_Capture_Frame_Size(0x071B),
    CrDeviceProperty_CustomWB_Capture_Operation(0x071C),
    CrDeviceProperty_FocalPosition(0x071D),
    CrDeviceProperty_Zoom_Operation_Status(0x071E),
    CrDeviceProperty_Zoom_Bar_Information(0x071F),
    CrDeviceProperty_Zoom_Type_Status(0x0720),
    CrDeviceProperty_MediaSLOT1_QuickFormatEnableStatus(0x0721),
    CrDeviceProperty_MediaSLOT2_QuickFormatEnableStatus(0x0722),
    CrDeviceProperty_Cancel_Media_FormatEnableStatus(0x0723),

    /**
     * No other entry uses 0x1000 or 0x1001, so from returns CrDeviceProperty_MaxVal only for
     * exactly 0x1000.
     */
    CrDeviceProperty_MaxVal(0x1000),

    /**
     * This entry is the fallback of from and is also what from(0x1001) returns, so a caller cannot
     * tell an explicit 0x1001 from an unmatched code.
     */
    CrDeviceProperty_Unknown(0x1001);
    companion object {
        @JvmStatic
        fun from(value: Int): CrDevicePropertyCode {
            // values() builds a fresh array on each call, and the scan is linear in the number of
            // entries. For example, from(0x0103) returns CrDeviceProperty_ShutterSpeed,
            // from(0x0000) returns CrDeviceProperty_Undefined and from(0x0134) finds nothing, so
            // it returns CrDeviceProperty_Unknown.
            return values().firstOrNull { it.value == value }
                ?: CrDeviceProperty_Unknown
        }
    }
}
