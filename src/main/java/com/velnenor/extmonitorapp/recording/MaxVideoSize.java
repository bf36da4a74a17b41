package com.velnenor.extmonitorapp.recording;

import android.content.Context;

import com.velnenor.extmonitorapp.constants.CommonConstants;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyInt;

/**
 * Max size for recorded video.
 */
public class MaxVideoSize {

    public static final String TAG = MaxVideoSize.class.getSimpleName();

    /**
     * Max duration for recording.
     */
    private long mMaxDuration;

    /**
     * Max file size for recording.
     */
    private long mMaxFileSize;

    /**
     * Gets the max duration for the recording in milliseconds.
     * @return duration
     */
    public long getMaxDuration() {
        return mMaxDuration;
    }

    /**
     * Gets the max file size for the recording in bytes.
     * @return file size
     */
    public long getMaxFileSize() {
        return mMaxFileSize;
    }

    /**
     * Class constructor.
     * @param context The context.
     */
    public MaxVideoSize(Context context) {
        Preferences prefs = Preferences.getInstance(context);
        // The size is in decimal gigabytes, so 4 becomes 4,000,000,000 bytes. The long factor
        // makes the product long, so it cannot overflow int.
        mMaxFileSize = prefs.getInt(KeyInt.MAX_VIDEO_FILE_SIZE_IN_GB)
                * CommonConstants.ONE_GB_IN_BYTES;
        // Minutes become milliseconds, so 30 becomes 1,800,000.
        mMaxDuration = prefs.getInt(KeyInt.MAX_VIDEO_RECORDING_DURATION_IN_MIN) * 60 * 1000L;
    }
}
