/*
 * Singleton that logs every 10 seconds how many camera frames arrived compared with how many the
 * configured capture rate predicts, and optionally the RTMP client's dropped video frames.
 * updateVideoFrameTimeUs records the first and last timestamps and a running count in volatile
 * fields. startFrameDropMonitoring resets them and posts a FrameDropCheckTask on a private handler
 * thread. Each run compares the figures for its interval and since the start, then reposts itself
 * while it is still the current task; stopFrameDropMonitoring cancels the pending run.
 */
package com.pedro.rtplibrary.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.pedro.rtplibrary.rtmp.RtmpCamera2;

import java.util.Locale;

public class FrameDropChecker {

    private static final String TAG = FrameDropChecker.class.getSimpleName();

    private static final FrameDropChecker sInstance = new FrameDropChecker();
    private static final int UPDATE_INTERVAL_MILLIS = 10000;

    private RtmpCamera2 mCamera;

    private final Handler mHandler;

    private FrameDropCheckTask mFrameDropCheckTask;

    /**
     * Expected frames per second; 30 until startFrameDropMonitoring sets it.
     */
    private float mCaptureRate = 30;

    private volatile long mFirstCameraFrameTimeUs = 0;

    private volatile long mLastCameraFrameTimeUs = 0;

    /**
     * Start of the current interval: the last frame time seen by the previous check.
     */
    private volatile long mTempCameraFrameTimeUs = 0;

    private volatile long mTotalCameraFrames = 0;

    /**
     * Frame count at the previous check; the two fields below hold the RTMP total and dropped
     * counts read then; all three are used only on the handler thread.
     */
    private long mTempCameraFrames = 0;

    private long mTempDroppedRtmpFrames = 0;

    private long mTempTotalRtmpFrames = 0;

    private FrameDropChecker() {
        // Dedicated thread, so the periodic checks and their logging run off the caller's thread;
        // nothing here ever quits it.
        HandlerThread ht = new HandlerThread("FrameDropChecker");
        ht.start();
        mHandler = new Handler(ht.getLooper());
    }

    public static FrameDropChecker getInstance() {
        return sInstance;
    }

    /**
     * Counters are reset and the first check runs 10 s later. Any earlier task still posted is
     * removed first.
     */
    public synchronized void startFrameDropMonitoring(boolean isStreaming,
            float captureRate, RtmpCamera2 camera) {
        stopFrameDropMonitoring();
        resetParameters();

        mCaptureRate = captureRate;
        mFrameDropCheckTask = new FrameDropCheckTask(isStreaming);
        mHandler.postDelayed(mFrameDropCheckTask, UPDATE_INTERVAL_MILLIS);
        mCamera = camera;
    }

    public synchronized void stopFrameDropMonitoring() {
        if (mFrameDropCheckTask != null) {
            mHandler.removeCallbacks(mFrameDropCheckTask);

            mFrameDropCheckTask = null;
        }
    }

    public void updateVideoFrameTimeUs(long frameTimeUs) {
        // A timestamp of 0 means no frame yet, so the first frame sets both the overall start and
        // the first interval's start.
        if (mFirstCameraFrameTimeUs == 0) {
            mFirstCameraFrameTimeUs = frameTimeUs;
            mTempCameraFrameTimeUs = frameTimeUs;
        }

        mLastCameraFrameTimeUs = frameTimeUs;
        mTotalCameraFrames++;
    }

    private void resetParameters() {
        mFirstCameraFrameTimeUs = 0;
        mLastCameraFrameTimeUs = 0;
        mTempCameraFrameTimeUs = 0;
        mTotalCameraFrames = 0;
        mTempCameraFrames = 0;
        mTempDroppedRtmpFrames = 0;
        mTempTotalRtmpFrames = 0;
    }

    private class FrameDropCheckTask implements Runnable {

        private final boolean mIsStreaming;

        public FrameDropCheckTask(boolean isStreaming) {
            mIsStreaming = isStreaming;
        }

        @Override
        public void run() {
            long timeDiffUs = mLastCameraFrameTimeUs - mTempCameraFrameTimeUs;
            // Expected frames for the interval: 10,000,000 us at 30 fps gives 10,000,000 * 30 /
            // 1,000,000 = 300. If 285 arrived, droppedFrames is 15, droppedRate 5% and
            // intervalCaptureRate 285 * 30 / 300 = 28.5.
            long shouldCapturedFrames = (long) (timeDiffUs * mCaptureRate / 1000 / 1000);
            long diff = mTotalCameraFrames - mTempCameraFrames;
            long droppedFrames = shouldCapturedFrames - diff;
            // More frames than predicted counts as zero drops, not a negative number.
            if (droppedFrames < 0) {
                droppedFrames = 0;
            }
            float intervalCaptureRate = diff * mCaptureRate / shouldCapturedFrames;
            float droppedRate = droppedFrames * 100f / shouldCapturedFrames;

            // Move the baselines forward so the next run measures only its own interval.
            mTempCameraFrames = mTotalCameraFrames;
            mTempCameraFrameTimeUs = mLastCameraFrameTimeUs;

            // Same calculation over the whole span since the first frame, against the total count.
            long totalDiffUs = mLastCameraFrameTimeUs - mFirstCameraFrameTimeUs;
            long totalShouldCapturedFrames = (long) (totalDiffUs * mCaptureRate / 1000 / 1000);
            long totalDroppedFrames = totalShouldCapturedFrames - mTotalCameraFrames;
            if (totalDroppedFrames < 0) {
                totalDroppedFrames = 0;
            }
            float totalCaptureRate = mTotalCameraFrames * mCaptureRate
                    / totalShouldCapturedFrames;
            float totalDroppedRate = totalDroppedFrames * 100f / totalShouldCapturedFrames;

            Log.i(TAG, "[Camera] Interval= " +
                    String.format(Locale.US, "%.2f", intervalCaptureRate) + "(" +
                    String.format(Locale.US, "%.2f", droppedRate) + "%)\t" +
                    "Total= " +
                    String.format(Locale.US, "%.2f", totalCaptureRate) + "(" +
                    String.format(Locale.US, "%.2f", totalDroppedRate) + "%)\t" +
                    "FrameRate= " + String.format(Locale.US, "%.2f", mCaptureRate));


            if (mIsStreaming) {
                // Both client counters are cumulative; subtracting the previous snapshot gives
                // this interval's figures, and the new snapshot then serves as the running total
                // for the Total rate.
                long totalVideoFrames = mCamera.getTotalVideoFrames();
                long droppedVideoFrames = mCamera.getDroppedVideoFrames();
                long rtmpTotalFrames = totalVideoFrames - mTempTotalRtmpFrames;
                long rtmpDroppedFrames = droppedVideoFrames - mTempDroppedRtmpFrames;
                mTempTotalRtmpFrames = totalVideoFrames;
                mTempDroppedRtmpFrames = droppedVideoFrames;
                float totalRtmpDroppedRate = mTempDroppedRtmpFrames * 100f / mTempTotalRtmpFrames;

                Log.i(TAG, "[Rtmp  ] Interval= " +
                        rtmpDroppedFrames + "/" + rtmpTotalFrames + "(" +
                        String.format(Locale.US, "%.2f",
                                rtmpDroppedFrames * 100f / rtmpTotalFrames) + "%)\t" +
                        "Total= " + mTempDroppedRtmpFrames + "/" + mTempTotalRtmpFrames + "(" +
                        String.format(Locale.US, "%.2f",
                                totalRtmpDroppedRate) + "%)");
            }

            // Repost only if this task is still current; a stop or restart during this run has
            // cleared or replaced mFrameDropCheckTask, which ends this chain. The lock is the same
            // monitor the synchronized start and stop methods use.
            synchronized (FrameDropChecker.this) {
                if (mFrameDropCheckTask == this) {
                    mHandler.postDelayed(this, UPDATE_INTERVAL_MILLIS);
                }
            }
        }
    }
}
