/*
 * Sets up the process: onCreate stores the application context for static access, migrates user
 * data, clears zoom preferences, resets the launch mode and hides the overlay, then opens storage
 * on a background executor. That task creates and opens StorageImpl and registers lifecycle
 * callbacks that resume storage when the first MonitorProActivity resumes and pause it when the
 * last one pauses. It then shuts the executor down and clears the task field. getStorage blocks on
 * the task while it is still pending, and a failure is only logged.
 */
package com.velnenor.extmonitorapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.velnenor.extmonitorapp.migration.UserDataMigrator;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.storage.Storage;
import com.velnenor.extmonitorapp.storage.StorageImpl;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.util.ThreadUtil;
import com.velnenor.extmonitorapp.zoom.ZoomController;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class MonitorProApplication extends Application {

    private static final String TAG = MonitorProApplication.class.getSimpleName();
    private static final String THREAD_NAME_PREFIX = "SETUP_";
    /**
     * Assigned in onCreate, so getAppContext returns null before that.
     */
    private static Context sAppContext;

    private StorageImpl mStorage;
    /**
     * Volatile because the worker thread clears it while other threads read it in getStorage.
     */
    private volatile Future mCreateStorageTask;

    public interface Pausable {
        void resume();
        void pause();
    }

    private static class ActivityLifeCycleCallbackImpl implements ActivityLifecycleCallbacks {
        List<Pausable> mPausables;
        /**
         * Resumed MonitorProActivity instances. A list is used so that overlapping instances do
         * not cause pause/resume churn: if A resumes, storage resumes and the list is [A]; if B
         * resumes next, the list is [A,B] and nothing happens; if A then pauses, the list is [B]
         * and storage stays resumed.
         */
        List<Activity> mForegroundActivity = new LinkedList<>();

        public ActivityLifeCycleCallbackImpl(List<Pausable> pausables) {
            mPausables = pausables;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Other activities, such as the tutorial, do not affect storage.
            if (!(activity instanceof MonitorProActivity)) {
                return;
            }
            // Resume fires only on the move from none to one.
            if (mForegroundActivity.isEmpty()) {
                for (Pausable pausable : mPausables) {
                    pausable.resume();
                }
            }
            mForegroundActivity.add(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (!(activity instanceof MonitorProActivity)) {
                return;
            }
            mForegroundActivity.remove(activity);
            // Pause fires only when the last tracked instance leaves.
            if (mForegroundActivity.isEmpty()) {
                for (Pausable pausable : mPausables) {
                    pausable.pause();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate");
        sAppContext = this;

        // Migration runs before the preference resets below, so those resets act on migrated data.
        UserDataMigrator.getInstance(this).migrate();
        // Clear Zoom preferences before initialization
        ZoomController.clearZoomPreferences(this);
        // The launch mode returns to its default and the overlay is hidden at every process start.
        Preferences.getInstance(this).resetSetting(Preferences.KeyEnum.LAUNCH_MODE);
        Preferences.getInstance(this).putBoolean(Preferences.KeyBoolean.OVERLAY_VISIBILITY, false);
        ExecutorService service = ThreadUtil.buildExecutor(THREAD_NAME_PREFIX + CreateStorageThread.THREAD_NAME);
        mCreateStorageTask = service.submit(new CreateStorageThread(service));
    }

    private class CreateStorageThread implements Callable {

        private static final String THREAD_NAME = "_STORAGE";
        private ExecutorService mService;

        public CreateStorageThread(ExecutorService service) {
            mService = service;
        }

        @Override
        public String call() {
            mStorage = new StorageImpl();
            // Callbacks are registered only after open, so resume and pause reach storage that has
            // been opened.
            mStorage.open(getApplicationContext());
            List<Pausable> pausables = new ArrayList<>();
            pausables.add(mStorage);
            registerActivityLifecycleCallbacks(new ActivityLifeCycleCallbackImpl(pausables));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The executor holds only this one task, so it is shut down and its thread can
                    // end.
                    mService.shutdown();
                }
            }).start();
            // A null field lets getStorage return at once without waiting.
            mCreateStorageTask = null;
            return null;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // getStorage waits for a creation still under way, which sets mStorage.
        getStorage();
        mStorage.close();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public Storage getStorage() {
        // The task clears the field itself when done, so work on a local copy.
        Future createStorageTask = mCreateStorageTask;
        if (createStorageTask != null) {
            try {
                // Blocks the calling thread until call returns; an exception is logged and
                // whatever mStorage holds is returned.
                createStorageTask.get();
            } catch (Exception e) {
                LogUtil.e(TAG, e, "failed create storage");
            }
        }
        return mStorage;
    }
}
