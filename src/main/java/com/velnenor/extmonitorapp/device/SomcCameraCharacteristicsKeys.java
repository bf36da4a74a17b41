package com.velnenor.extmonitorapp.device;

import android.hardware.camera2.CameraCharacteristics;

/**
 * Keys of camera2 {@link android.hardware.camera2.CameraCharacteristics} with SOMC extensions
 */
public final class SomcCameraCharacteristicsKeys {

    /**
     * <p>
     * List of available data space for external device.
     * </p>
     *
     * @see #SONYMOBILE_EXTERNAL_RECOMMEND_DATA_SPACE
     * @see SomcCaptureRequestKeys#SONYMOBILE_EXTERNAL_MANUAL_DATA_SPACE
     */
    public static final CameraCharacteristics.Key<int[]> SONYMOBILE_EXTERNAL_AVAILABLE_MANUAL_DATA_SPACE =
        new CameraCharacteristics.Key<int[]>("com.velnenor.external.availableManualDataSpace", int[].class);

    /**
     * <p>
     * Recommend Data Space for external device.
     * </p>
     *
     * @see #SONYMOBILE_EXTERNAL_AVAILABLE_MANUAL_DATA_SPACE
     * @hide
     */
    public static final CameraCharacteristics.Key<Integer> SONYMOBILE_EXTERNAL_RECOMMEND_DATA_SPACE =
        new CameraCharacteristics.Key<Integer>("com.velnenor.external.recommendDataSpace", int.class);

    /**
     * <p>
     * External device connection type.
     * </p>
     *
     * @see SomcCameraMetadataEnums#SONYMOBILE_EXTERNAL_CONNECTION_TYPE_UVC
     * @see SomcCameraMetadataEnums#SONYMOBILE_EXTERNAL_CONNECTION_TYPE_HDMI
     * @hide
     */
    public static final CameraCharacteristics.Key<Integer> SONYMOBILE_EXTERNAL_CONNECTION_TYPE =
        new CameraCharacteristics.Key<Integer>("com.velnenor.external.connectionType", int.class);

    /**
     * <p>
     * The real supported frame rate of this external monitor for 30fps.
     * </p>
     *
     * @hide
     */
    public static final CameraCharacteristics.Key<Float> SONYMOBILE_EXTERNAL_REAL_SUPPORTED_FRAME_RATE_FOR_30FPS =
        new CameraCharacteristics.Key<Float>("com.velnenor.external.realSupportedFrameRateFor30fps", float.class);

    /**
     * <p>
     * The real supported frame rate of this external monitor for 60fps.
     * </p>
     *
     * @hide
     */
    public static final CameraCharacteristics.Key<Float> SONYMOBILE_EXTERNAL_REAL_SUPPORTED_FRAME_RATE_FOR_60FPS =
        new CameraCharacteristics.Key<Float>("com.velnenor.external.realSupportedFrameRateFor60fps", float.class);

    /**
     * <p>
     * List of available peaking monitor modes.
     * </p>
     */
    public static final CameraCharacteristics.Key<int[]> SONYMOBILE_STATISTICS_INFO_AVAILABLE_PEAKING_MODES =
        new CameraCharacteristics.Key<int[]>("com.velnenor.statistics.info.availablePeakingModes", int[].class);

    /**
     * <p>
     * List of available peaking monitor levels.
     * </p>
     */
    public static final CameraCharacteristics.Key<int[]> SONYMOBILE_STATISTICS_INFO_AVAILABLE_PEAKING_LEVELS =
            new CameraCharacteristics.Key<int[]>("com.velnenor.statistics.info.availablePeakingLevels", int[].class);

    /**
     * <p>
     * List of available eye detect modes.
     * </p>
     */
    public static final CameraCharacteristics.Key<int[]> SONYMOBILE_STATISTICS_INFO_AVAILABLE_EYE_DETECT_MODE =
            new CameraCharacteristics.Key<int[]>("com.velnenor.statistics.info.availableEyeDetectMode", int[].class);
}
