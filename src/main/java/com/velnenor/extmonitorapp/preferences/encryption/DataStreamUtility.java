package com.velnenor.extmonitorapp.preferences.encryption;

import com.velnenor.extmonitorapp.util.LogUtil;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams in finally blocks.
 */
final class DataStreamUtility {
    private static final String TAG = "DataStreamUtility";

    private DataStreamUtility() {
    }

    /**
     * Closes each stream in the given order. Null entries are skipped, and a failure to close is
     * only logged, so the remaining streams are still closed.
     */
    static void close(Closeable... streams) {
        for (Closeable stream : streams) {
            if (stream == null) {
                continue;
            }
            try {
                stream.close();
            } catch (IOException e) {
                LogUtil.w(TAG, "close e=" + e);
            }
        }
    }
}
