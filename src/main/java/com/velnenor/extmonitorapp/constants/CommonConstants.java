/*
 * Shared constants for timing, storage, unit conversion and recording limits; unit factors are
 * decimal powers of 1000, not 1024.
 */
package com.velnenor.extmonitorapp.constants;

public class CommonConstants {
    public static final int VIDEO_PROGRESS_BAR_UPDATE_INTERVAL = 100;
    public static final int UPDATE_REMAIN_INTERVAL = 10;
    /**
     * With ONE_MB_IN_KB at 1000, 300000 KB works out to 300 MB.
     */
    public static final long STORAGE_REMAIN_MIN_IN_KB = 300000;
    public static final int ONE_SEC_IN_MILLIS = 1000;
    public static final long ONE_MB_IN_BYTES = 1000000L;
    public static final long ONE_KB_IN_BYTES = 1000L;
    public static final long ONE_MB_IN_KB = 1000L;
    public static final long ONE_GB_IN_MB = 1000L;
    public static final long ONE_GB_IN_KB = 1000000L;
    public static final long ONE_GB_IN_BYTES = 1000000000L;
    /**
     * The recording limits are long values: 1920 by 1080 resolution and a 24 to 60 frame-rate
     * range.
     */
    public static final long RECORDING_MIN_RESOLUTION_WIDTH = 1920;
    public static final long RECORDING_MIN_RESOLUTION_HEIGHT = 1080;
    public static final long RECORDING_MAX_FRAME_RATE = 60;
    public static final long RECORDING_MIN_FRAME_RATE = 24;
    public static final String TAG = "CommonConstants";
}
