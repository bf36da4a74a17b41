package com.velnenor.extmonitorapp.device;

/**
 * Enumeration for Metadata which is not defined in AOSP.
 */
public final class SomcCameraMetadataEnums {
    /**
     * Externally connected device over UVC
     * @see SomcCameraCharacteristicsKeys#SONYMOBILE_EXTERNAL_CONNECTION_TYPE
     * @hide
     */
    public static final int SONYMOBILE_EXTERNAL_CONNECTION_TYPE_UVC = 0;

    /**
     * Externally connected device over HDMI
     * @see SomcCameraCharacteristicsKeys#SONYMOBILE_EXTERNAL_CONNECTION_TYPE
     * @hide
     */
    public static final int SONYMOBILE_EXTERNAL_CONNECTION_TYPE_HDMI = 1;

    /**
     * Color space for unknown.
     * @see SomcCaptureRequestKeys#SONYMOBILE_EXTERNAL_MANUAL_DATA_SPACE
     */
    public static final int SONYMOBILE_EXTERNAL_DATA_SPACE_UNKNOWN = 0;

    /**
     * <p>ITU-R Recommendation BT.709</p>
     * <p>Color space for data space.</p>
     * @see SomcCaptureRequestKeys#SONYMOBILE_EXTERNAL_MANUAL_DATA_SPACE
     * @hide
     */
    public static final int SONYMOBILE_EXTERNAL_DATA_SPACE_BT709 =
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_STANDARD_BT709 |
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_TRANSFER_SMPTE_170M |
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_RANGE_LIMITED;

    /**
     * <p>ITU-R Recommendation BT.2020</p>
     * <p>Color space for data space.</p>
     * @see SomcCaptureRequestKeys#SONYMOBILE_EXTERNAL_MANUAL_DATA_SPACE
     * @hide
     */
    public static final int SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020 =
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_STANDARD_BT2020 |
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_TRANSFER_SMPTE_170M |
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_RANGE_FULL;

    /**
     * <p>ITU-R Recommendation BT.2100 HDR , PQ transfer</p>
     * <p>Color space for data space.</p>
     * @see SomcCaptureRequestKeys#SONYMOBILE_EXTERNAL_MANUAL_DATA_SPACE
     * @hide
     */
    public static final int SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_HDR10 =
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_STANDARD_BT2020 |
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_TRANSFER_ST2084 |
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_RANGE_FULL;

    /**
     * <p>ITU-R Recommendation BT.2100 HDR , HLG transfer</p>
     * <p>Color space for data space.</p>
     * @see SomcCaptureRequestKeys#SONYMOBILE_EXTERNAL_MANUAL_DATA_SPACE
     * @hide
     */
    public static final int SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_HLG =
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_STANDARD_BT2020 |
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_TRANSFER_HLG |
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_RANGE_FULL;

    /**
     * <p>ITU-R Recommendation BT.709, HLG transfer</p>
     * <p>Color space for data space.</p>
     * @see SomcCaptureRequestKeys#SONYMOBILE_EXTERNAL_MANUAL_DATA_SPACE
     * @hide
     */
    public static final int SONYMOBILE_EXTERNAL_DATA_SPACE_BT709_HLG =
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_STANDARD_BT709 |
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_TRANSFER_HLG |
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_RANGE_LIMITED;

    /**
     * <p>Limit range of {@link #SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020}</p>
     * <p>Color space for data space</p>
     * @see SomcCaptureRequestKeys#SONYMOBILE_EXTERNAL_MANUAL_DATA_SPACE
     * @hide
     */
    public static final int SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_ITU =
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_STANDARD_BT2020 |
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_TRANSFER_SMPTE_170M |
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_RANGE_LIMITED;

    /**
     * <p>Limit range of {@link #SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_HDR10}</p>
     * <p>Color space for data space</p>
     * @see SomcCaptureRequestKeys#SONYMOBILE_EXTERNAL_MANUAL_DATA_SPACE
     * @hide
     */
    public static final int SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_ITU_HDR10 =
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_STANDARD_BT2020 |
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_TRANSFER_ST2084 |
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_RANGE_LIMITED;

    /**
     * <p>Limit range of {@link #SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_HLG}</p>
     * <p>Color space for data space</p>
     * @see SomcCaptureRequestKeys#SONYMOBILE_EXTERNAL_MANUAL_DATA_SPACE
     * @hide
     */
    public static final int SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_ITU_HLG =
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_STANDARD_BT2020 |
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_TRANSFER_HLG |
            SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_RANGE_LIMITED;

    /**
     * The data-space values pack three fields into one int: standard from bit 16, transfer from
     * bit 22, range from bit 27. This is the same layout as android.hardware.DataSpace. The public
     * constants above refer to these through the class name, which Java permits ahead of their
     * declaration. Because every value here is a compile-time constant, the public ones are folded
     * to fixed numbers and never see a default zero. Keep these private values constant
     * expressions, or that guarantee is lost.
     */
    private static final int SONYMOBILE_EXTERNAL_DATA_SPACE_STANDARD_SHIFT = 16;

    /**
     * The standard field spans bits 16 to 21, since transfer begins at bit 22, so it can hold
     * values up to 63.
     */
    private static final int SONYMOBILE_EXTERNAL_DATA_SPACE_STANDARD_BT709 =
            1 << SONYMOBILE_EXTERNAL_DATA_SPACE_STANDARD_SHIFT; // 65536

    /**
     * Example: BT2020 = 393216 | 12582912 | 134217728 = 147193856 (standard BT2020, SMPTE 170M
     * transfer, full range).
     */
    private static final int SONYMOBILE_EXTERNAL_DATA_SPACE_STANDARD_BT2020 =
            6 << SONYMOBILE_EXTERNAL_DATA_SPACE_STANDARD_SHIFT; // 393216

    /**
     * The transfer field spans bits 22 to 26, since range begins at bit 27, so it can hold values
     * up to 31.
     */
    private static final int SONYMOBILE_EXTERNAL_DATA_SPACE_TRANSFER_SHIFT = 22;

    private static final int SONYMOBILE_EXTERNAL_DATA_SPACE_TRANSFER_SMPTE_170M =
            3 << SONYMOBILE_EXTERNAL_DATA_SPACE_TRANSFER_SHIFT; // 12582912

    /**
     * Example: BT2020_HDR10 = 393216 | 29360128 | 134217728 = 163971072.
     */
    private static final int SONYMOBILE_EXTERNAL_DATA_SPACE_TRANSFER_ST2084 =
            7 << SONYMOBILE_EXTERNAL_DATA_SPACE_TRANSFER_SHIFT; // 29360128

    /**
     * Example: BT2020_HLG = 393216 | 33554432 | 134217728 = 168165376.
     */
    private static final int SONYMOBILE_EXTERNAL_DATA_SPACE_TRANSFER_HLG =
            8 << SONYMOBILE_EXTERNAL_DATA_SPACE_TRANSFER_SHIFT; // 33554432

    /**
     * The range field starts at bit 27. The largest value used, 2 << 27, stays below the sign bit,
     * so every combined data space is a positive int.
     */
    private static final int SONYMOBILE_EXTERNAL_DATA_SPACE_RANGE_SHIFT = 27;

    private static final int SONYMOBILE_EXTERNAL_DATA_SPACE_RANGE_FULL =
            1 << SONYMOBILE_EXTERNAL_DATA_SPACE_RANGE_SHIFT; // 134217728

    /**
     * Example: BT709 = 65536 | 12582912 | 268435456 = 281083904 (standard BT709, SMPTE 170M
     * transfer, limited range).
     */
    private static final int SONYMOBILE_EXTERNAL_DATA_SPACE_RANGE_LIMITED =
            2 << SONYMOBILE_EXTERNAL_DATA_SPACE_RANGE_SHIFT; // 268435456

    /**
     * Turn focus peaking off
     * @see SomcCaptureRequestKeys#SONYMOBILE_STATISTICS_PEAKING_MODE
     */
    public static final int SONYMOBILE_STATISTICS_PEAKING_MODE_OFF = 0;

    /**
     * Show focus peaking white
     * @see SomcCaptureRequestKeys#SONYMOBILE_STATISTICS_PEAKING_MODE
     */
    public static final int SONYMOBILE_STATISTICS_PEAKING_MODE_ON_WHITE = 1;

    /**
     * Show focus peaking red
     * @see SomcCaptureRequestKeys#SONYMOBILE_STATISTICS_PEAKING_MODE
     */
    public static final int SONYMOBILE_STATISTICS_PEAKING_MODE_ON_RED = 2;

    /**
     * Show focus peaking yellow
     * @see SomcCaptureRequestKeys#SONYMOBILE_STATISTICS_PEAKING_MODE
     */
    public static final int SONYMOBILE_STATISTICS_PEAKING_MODE_ON_YELLOW = 3;

    /**
     * Show focus peaking blue
     * @see SomcCaptureRequestKeys#SONYMOBILE_STATISTICS_PEAKING_MODE
     */
    public static final int SONYMOBILE_STATISTICS_PEAKING_MODE_ON_BLUE = 4;

    /**
     * Set focus peaking level to high
     * @see SomcCaptureRequestKeys#SONYMOBILE_STATISTICS_PEAKING_LEVEL
     */
    public static final int SONYMOBILE_STATISTICS_PEAKING_LEVEL_HIGH = 0;

    /**
     * Set focus peaking level to mid
     * @see SomcCaptureRequestKeys#SONYMOBILE_STATISTICS_PEAKING_LEVEL
     */
    public static final int SONYMOBILE_STATISTICS_PEAKING_LEVEL_MID = 1;

    /**
     * Set focus peaking level to low
     * @see SomcCaptureRequestKeys#SONYMOBILE_STATISTICS_PEAKING_LEVEL
     */
    public static final int SONYMOBILE_STATISTICS_PEAKING_LEVEL_LOW = 2;
}
