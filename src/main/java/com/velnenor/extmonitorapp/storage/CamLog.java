package com.velnenor.extmonitorapp.storage;

import com.velnenor.extmonitorapp.util.LogUtil;

/**
 * Logger for the storage classes: LogUtil with a fixed tag, so callers pass only the message.
 */
class CamLog {
    private static final String TAG = "Storage";

    /**
     * Guards the detailed debug logs.
     */
    static final boolean VERBOSE = false;

    static void d(String msg) {
        LogUtil.d(TAG, msg);
    }

    static void e(String msg) {
        LogUtil.e(TAG, msg);
    }

    static void e(String msg, Throwable tr) {
        LogUtil.e(TAG, tr, msg);
    }
}
