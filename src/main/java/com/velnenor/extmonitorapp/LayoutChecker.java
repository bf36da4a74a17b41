/*
 * Tells registered listeners, on the main thread, when layout can be treated as settled. onResume
 * cancels any pending run, clears the flag and sends onLayoutNotFixed. postLayoutFixed then
 * schedules onLayoutFixed 300 ms later, which sets the flag and notifies the listeners unless
 * onPause has come first.
 */
package com.velnenor.extmonitorapp;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks whether the layout has been fixed.
 */
public class LayoutChecker {

    /**
     * Delay in milliseconds. Each call to postLayoutFixed adds another delayed run rather than
     * restarting the wait.
     */
    private static final int LAYOUT_FIXED_WAIT_TIME = 300;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<LayoutFixedListener> mListenerList = new ArrayList<>();

    private boolean mIsLayoutFixed;
    /**
     * Set by onPause and cleared only by onResume; a delayed run that lands while this is set does
     * nothing.
     */
    private boolean mIsPause;

    public void addListener(LayoutFixedListener listener) {
        mListenerList.add(listener);
    }

    private Runnable mCallOnLayoutFixed = () -> {
        onLayoutFixed();
    };

    public void postLayoutFixed() {
        mHandler.postDelayed(mCallOnLayoutFixed, LAYOUT_FIXED_WAIT_TIME);
    }

    public boolean isLayoutFixed() {
        return mIsLayoutFixed;
    }

    public void onResume() {
        mHandler.removeCallbacks(mCallOnLayoutFixed);
        mIsPause = false;
        mIsLayoutFixed = false;
        for (LayoutFixedListener listener : mListenerList) {
            listener.onLayoutNotFixed();
        }
    }

    public void onPause() {
        mIsPause = true;
    }

    private void onLayoutFixed() {
        if (!mIsPause) {
            mIsLayoutFixed = true;
            for (LayoutFixedListener listener : mListenerList) {
                listener.onLayoutFixed();
            }
        }
    }

    public interface LayoutFixedListener {
        public void onLayoutFixed();
        public void onLayoutNotFixed();
    }
}
