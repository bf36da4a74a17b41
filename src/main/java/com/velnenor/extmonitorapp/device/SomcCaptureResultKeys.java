package com.velnenor.extmonitorapp.device;

import android.hardware.camera2.CaptureResult;

/**
 * Keys of camera2 {@link android.hardware.camera2.CaptureResult} with SOMC extensions
 */
public final class SomcCaptureResultKeys {

    /**
     * <p>
     * Externally Connected Display Data Space
     * </p>
     *
     * @see SomcCameraMetadataEnums#SONYMOBILE_EXTERNAL_DATA_SPACE_BT709
     * @see SomcCameraMetadataEnums#SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020
     * @see SomcCameraMetadataEnums#SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_HDR10
     * @see SomcCameraMetadataEnums#SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_HLG
     * @see SomcCameraMetadataEnums#SONYMOBILE_EXTERNAL_DATA_SPACE_BT709_HLG
     * @see SomcCameraMetadataEnums#SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_ITU
     * @see SomcCameraMetadataEnums#SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_ITU_HDR10
     * @see SomcCameraMetadataEnums#SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_ITU_HLG
     * @see SomcCameraCharacteristicsKeys#SONYMOBILE_EXTERNAL_AVAILABLE_MANUAL_DATA_SPACE
     */
    public static final CaptureResult.Key<Integer> SONYMOBILE_EXTERNAL_MANUAL_DATA_SPACE =
            new CaptureResult.Key<Integer>("com.velnenor.external.manualDataSpace", int.class);

    /**
     * <p>
     * The current state of monitor peaking
     * </p>
     * <p>
     * <b>Possible values:</b> {@link SomcCameraMetadataEnums#SONYMOBILE_STATISTICS_PEAKING_MODE_OFF},
     * {@link SomcCameraMetadataEnums#SONYMOBILE_STATISTICS_PEAKING_MODE_ON_WHITE},
     * {@link SomcCameraMetadataEnums#SONYMOBILE_STATISTICS_PEAKING_MODE_ON_RED},
     * {@link SomcCameraMetadataEnums#SONYMOBILE_STATISTICS_PEAKING_MODE_ON_YELLOW},
     * {@link SomcCameraMetadataEnums#SONYMOBILE_STATISTICS_PEAKING_MODE_ON_BLUE},
     *
     * <p>
     * <b>Available values for this device:</b><br>
     * {@link SomcCameraCharacteristicsKeys#SONYMOBILE_STATISTICS_INFO_AVAILABLE_PEAKING_MODES}</p>
     *
     * @see SomcCameraCharacteristicsKeys#SONYMOBILE_STATISTICS_INFO_AVAILABLE_PEAKING_MODES
     */
    public static final CaptureResult.Key<Integer> SONYMOBILE_STATISTICS_PEAKING_MODE =
            new CaptureResult.Key<Integer>("com.velnenor.statistics.peakingMode", int.class);

    /**
     * <p>
     * The current peaking level setting for monitor peaking
     * </p>
     * <p>
     * <b>Possible values:</b> {@link SomcCameraMetadataEnums#SONYMOBILE_STATISTICS_PEAKING_LEVEL_HIGH},
     * {@link SomcCameraMetadataEnums#SONYMOBILE_STATISTICS_PEAKING_LEVEL_MID},
     * {@link SomcCameraMetadataEnums#SONYMOBILE_STATISTICS_PEAKING_LEVEL_LOW},
     *
     * <p>
     * <b>Available values for this device:</b><br>
     * {@link SomcCameraCharacteristicsKeys#SONYMOBILE_STATISTICS_INFO_AVAILABLE_PEAKING_LEVELS}</p>
     *
     * @see SomcCameraCharacteristicsKeys#SONYMOBILE_STATISTICS_INFO_AVAILABLE_PEAKING_LEVELS
     */
    public static final CaptureResult.Key<Integer> SONYMOBILE_STATISTICS_PEAKING_LEVEL =
            new CaptureResult.Key<Integer>("com.velnenor.statistics.peakingLevel", int.class);
}
