/*
 * Reports the remaining space of the recording storage and, while resumed, sends the internal
 * storage's remaining kB to every listener from a scheduled background task. open must run first,
 * as it sets the context, preferences and executor that the other methods use. close cancels the
 * task and shuts the executor down. resume and pause start and stop the task under the object
 * lock, and calling either one twice does no harm.
 */
package com.velnenor.extmonitorapp.storage;

import android.content.Context;
import android.os.StatFs;

import com.velnenor.extmonitorapp.MonitorProApplication;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.util.ThreadUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Reports the remaining space of the app's storage. While resumed, the internal storage size is
 * sent to the listeners every second from a background thread.
 */
public class StorageImpl implements Storage, MonitorProApplication.Pausable {
    private static final String TAG = "StorageImpl";
    private static final String THREAD_NAME = "STORAGE_SIZE";
    private static final long SIZE_CHECK_INTERVAL_MS = 1000;
    /**
     * kB here is 1000 bytes, as in the Storage interface: 2,500,000 available bytes give 2500 kB.
     */
    private static final long BYTES_PER_KB = 1000L;
    private static final long KB_PER_MB = 1000L;

    /**
     * Copy-on-write lets notifyStorageSize loop over a snapshot while other threads add or remove
     * listeners.
     */
    private final List<StorageStateListener> mListeners = new CopyOnWriteArrayList<>();
    private Context mContext;
    private Preferences mPreferences;
    private ScheduledExecutorService mExecutor;
    private ScheduledFuture<?> mSizeCheckTask;

    /**
     * Runs on a background thread and must not wait for the main thread.
     */
    public void open(Context context) {
        LogUtil.d(TAG, ".open");
        mContext = context.getApplicationContext();
        mPreferences = Preferences.getInstance(mContext);
        mExecutor = ThreadUtil.buildScheduledExecutor(THREAD_NAME);
    }

    public synchronized void close() {
        LogUtil.d(TAG, ".close");
        // The executor is not rebuilt after shutdown, so open must be called again before a later
        // resume.
        pause();
        mExecutor.shutdown();
    }

    @Override
    public synchronized void resume() {
        // The null check keeps a second resume from scheduling a second task.
        if (mSizeCheckTask == null) {
            // The first run is immediate, and each later run starts 1000 ms after the previous one
            // ends.
            mSizeCheckTask = mExecutor.scheduleWithFixedDelay(this::notifyStorageSize,
                    0, SIZE_CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public synchronized void pause() {
        if (mSizeCheckTask != null) {
            // With false, a run already in progress finishes, so its size may still reach
            // listeners after pause returns.
            mSizeCheckTask.cancel(false);
            mSizeCheckTask = null;
        }
    }

    /**
     * The debug setting ENABLE_VIRTUAL_REMAIN_SIZE replaces the real size by VIRTUAL_REMAIN_SIZE
     * MB.
     */
    @Override
    public long getRemainStorage(StorageType storageType) {
        if (mPreferences.getBoolean(Preferences.KeyBoolean.ENABLE_VIRTUAL_REMAIN_SIZE)) {
            // A virtual size of 5 MB is returned as 5000 kB.
            return mPreferences.getInt(Preferences.KeyInt.VIRTUAL_REMAIN_SIZE) * KB_PER_MB;
        }
        String path = StorageUtil.getPathFromType(storageType, mContext);
        if (path == null) {
            return 0;
        }
        StatFs statFs = new StorageUtil.GetStatFsTask(path).call();
        if (statFs == null) {
            return 0;
        }
        return statFs.getAvailableBytes() / BYTES_PER_KB;
    }

    @Override
    public void addStorageStateListener(StorageStateListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeStorageStateListener(StorageStateListener listener) {
        mListeners.remove(listener);
    }

    private void notifyStorageSize() {
        // The size is read once per run, so every listener gets the same value.
        long size = getRemainStorage(StorageType.INTERNAL);
        for (StorageStateListener listener : mListeners) {
            listener.onStorageSizeChanged(StorageType.INTERNAL, size);
        }
    }
}
