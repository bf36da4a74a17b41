/*
 * Logs performance figures in batches of 60 calls: the average time between setNativeStartTime and
 * showNativeTime, and the frame rate counted by showFps.
 */
package com.velnenor.extmonitorapp.imagereader;

import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.Locale;

public class PerformanceChecker {
    private static final String TAG = PerformanceChecker.class.getSimpleName();

    private static final int NATIVE_COUNT = 60;
    private static final int FPS_COUNT = 60;

    private long mNativeStartTime = 0;
    private long mNativeEndTime = 0;
    private long mNativeTime;
    private long mNativeTimeCnt;

    private int mFpsCnt = 0;
    private long mFpsStartTime = 0;
    private float mFps;

    protected void setNativeStartTime() {
        mNativeStartTime = System.currentTimeMillis();
    }

    protected void showNativeTime(String name) {
        mNativeEndTime = System.currentTimeMillis();
        // Measures from the last setNativeStartTime, so each call needs a start first. After 60
        // samples it logs the latest and average times and resets the sums.
        long time = mNativeEndTime - mNativeStartTime;
        mNativeTime += time;
        mNativeTimeCnt++;
        if (mNativeTimeCnt == NATIVE_COUNT) {
            float averageTime = (float) mNativeTime / mNativeTimeCnt;
            mNativeTime = 0;
            mNativeTimeCnt = 0;
            LogUtil.i(TAG, name + " time=" + time
                    + " averageTime=" + averageTime);
        }
    }

    public void showFps(String name) {
        if (mFpsCnt == 0) {
            mFpsStartTime = System.currentTimeMillis();
        }

        mFpsCnt++;

        if (mFpsCnt == FPS_COUNT) {
            // Inverts the average milliseconds per call. For example, 2000 ms over 60 calls gives
            // 33.3 ms, which is 30.0 FPS.
            mFps = 1000f / ((System.currentTimeMillis() - mFpsStartTime) / (float) FPS_COUNT);
            mFpsCnt = 0;
            LogUtil.i(TAG, name + " FPS=" + String.format(Locale.US, "%.1f", mFps));
        }
    }
}
