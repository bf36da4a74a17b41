package com.velnenor.extmonitorapp.encodingview;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Measures the time since start() and reports it on the given handler once per interval.
 */
public class ReferenceClock {

    public interface TickCallback {
        /**
         * @param cumulativeTime milliseconds since start().
         */
        void onTick(long cumulativeTime);
    }

    private final Handler mHandler;
    private final TickCallback mTickCallback;
    private final int mIntervalMillis;

    private long mStartTime;
    private boolean mIsMeasuring;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long cumulativeTime = SystemClock.elapsedRealtime() - mStartTime;
            mTickCallback.onTick(cumulativeTime);
            // Aims the next tick at the next whole interval since start, so late ticks do not add
            // up. For example, a tick at 1030 ms with a 1000 ms interval is followed by one at
            // 2000 ms.
            long nextTickTime = (cumulativeTime / mIntervalMillis + 1) * mIntervalMillis;
            mHandler.postDelayed(this, nextTickTime - cumulativeTime);
        }
    };

    public ReferenceClock(Handler handler, TickCallback callback, int intervalMillis) {
        mHandler = handler;
        mTickCallback = callback;
        mIntervalMillis = intervalMillis;
    }

    /**
     * Starts measuring from zero, also when already measuring.
     */
    public void start() {
        mHandler.removeCallbacks(mTick);
        mStartTime = SystemClock.elapsedRealtime();
        mIsMeasuring = true;
        mHandler.postDelayed(mTick, mIntervalMillis);
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
        mIsMeasuring = false;
    }

    public boolean isMeasuring() {
        return mIsMeasuring;
    }
}
