/*
 * Turns battery and thermal callbacks from two receivers into simple state enums and passes them
 * to registered listeners on the main thread. The constructor builds both receivers with anonymous
 * listeners and calls their onCreate. The host activity must then forward onResume, onPause and
 * onDestroy, which this class passes on to both receivers. The latest battery state, level,
 * charging flag and thermal state are cached in fields, so a listener added later is sent the
 * current values at once. Each change is delivered inline when already on the main looper's
 * thread, and otherwise posted through a Handler bound to that looper.
 */
package com.velnenor.extmonitorapp.systemmonitor;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.DebugToast;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public final class SystemMonitorController {

    private static final String TAG = "SystemMonitorController";
    private final Handler mHandler;
    private final ThermalAlertReceiver mThermalAlertReceiver;
    private final BatteryChangedReceiver mBatteryChangedReceiver;
    private final Preferences mPref;
    /**
     * Null until the first battery callback, so a listener registered before then is sent a null
     * state.
     */
    private BatteryState mLastBatteryState;
    /**
     * -1 means no level has been reported yet; early listeners receive this value from the replay
     * in addSystemEventListeners.
     */
    private int mLastBatteryLevel = -1;
    private boolean mLastBatteryCharging;
    private ThermalState mLastThermalState;

    /**
     * Copy-on-write lets each dispatch loop walk a snapshot, so adding or clearing listeners
     * during delivery cannot cause a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<SystemEventListener> mSystemEventListeners = new CopyOnWriteArrayList<SystemEventListener>();

    private final Activity mActivity;

    public SystemMonitorController(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        mActivity = activity;
        // Bound to the activity's main looper, so posted runnables run on the same thread that the
        // inline path already uses.
        mHandler = new Handler(mActivity.getMainLooper());
        mPref = Preferences.getInstance(activity);
        mThermalAlertReceiver = new ThermalAlertReceiver(activity, new ThermalAlertReceiver.ThermalAlertReceiverListener() {

            @Override
            public void onNotifyThermalWarningExtra(boolean isOnStartup) {
                LogUtil.d(TAG, "onNotifyThermalWarningExtra (isOnStartup = " + isOnStartup + ")");
                thermalStateChanged(ThermalState.WARNING_EXTRA, isOnStartup);
                showDebugToast("onNotifyThermalWarningExtra (isOnStartup = " + isOnStartup + ")");
            }

            @Override
            public void onNotifyThermalWarning(boolean isOnStartup) {
                LogUtil.d(TAG, "onNotifyThermalWarning (isOnStartup = " + isOnStartup + ")");
                thermalStateChanged(ThermalState.WARNING, isOnStartup);
                showDebugToast("onNotifyThermalWarning (isOnStartup = " + isOnStartup + ")");
            }

            @Override
            public void onNotifyThermalNormal() {
                LogUtil.d(TAG, "onNotifyThermalNormal()");
                // The receiver's normal callback carries no startup flag, so NORMAL is always
                // reported with isOnStartup false.
                thermalStateChanged(ThermalState.NORMAL, false);
                showDebugToast("onNotifyThermalNormal()");
            }

            @Override
            public void onReachCriticalTemperature(boolean isOnStartup) {
                LogUtil.d(TAG, "onReachCriticalTemperature (isOnStartup = " + isOnStartup + ")");
                thermalStateChanged(ThermalState.CRITICAL, isOnStartup);
                showDebugToast("onReachCriticalTemperature (isOnStartup = " + isOnStartup + ")");
            }
        });
        // Called directly after construction, so the receiver is set up before the first onResume.
        mThermalAlertReceiver.onCreate();

        mBatteryChangedReceiver = new BatteryChangedReceiver(activity, new BatteryChangedReceiver.BatteryChangedReceiverListener() {

            @Override
            public void onReachBatteryLimit(boolean isOnStartup) {
                LogUtil.d(TAG, "onReachBatteryLimit (isOnStartup = " + isOnStartup + " )");
                // The level is read back from the receiver because this callback does not pass
                // one.
                batteryStateChanged(BatteryState.CRITICAL, mBatteryChangedReceiver.getBatteryLevel(), isOnStartup);
                showDebugToast("onReachBatteryLimit (isOnStartup = " + isOnStartup + ")");
            }

            @Override
            public void onReachLowBattery() {
                LogUtil.d(TAG, "onReachLowBattery()");
                batteryStateChanged(BatteryState.WARNING, mBatteryChangedReceiver.getBatteryLevel(), false);
                showDebugToast("onReachLowBattery()");
            }

            @Override
            public void onBatteryLevelChanged(int level) {
                LogUtil.d(TAG, "onBatteryLevelChanged (level = " + level + " )");
                // Critical outranks low. If the receiver reports both the critical check and low
                // battery, the result is CRITICAL; if it reports neither, it is NORMAL.
                BatteryState state = BatteryState.NORMAL;
                if (mBatteryChangedReceiver.isAlreadyCheckCriticalBatteryLevel()) {
                    state = BatteryState.CRITICAL;
                } else if (mBatteryChangedReceiver.isLowBattery()) {
                    state = BatteryState.WARNING;
                }
                batteryStateChanged(state, mBatteryChangedReceiver.getBatteryLevel(), false);
                showDebugToast("onBatteryLevelChanged (level = " + level + ")");
            }

            @Override
            public void onChargingStateChanged(boolean isCharging) {
                LogUtil.d(TAG, "onChargingStateChanged (isCharging=" + isCharging);
                chargingStateChanged(isCharging);
                showDebugToast("onChargingStateChanged (isCharging=" + isCharging);
            }
        });
        mBatteryChangedReceiver.onCreate();
    }

    public void onResume() {
        // The battery receiver's startup check runs before either receiver's own onResume.
        mBatteryChangedReceiver.checkStartupStatus();
        mBatteryChangedReceiver.onResume();
        mThermalAlertReceiver.onResume();
    }

    public void onPause() {
        mBatteryChangedReceiver.onPause();
        mThermalAlertReceiver.onPause();
    }

    public void onDestroy() {
        mBatteryChangedReceiver.onDestroy();
        mThermalAlertReceiver.onDestroy();
        // Posted runnables read the list only when they run, so any still queued after this clear
        // find no listeners.
        mSystemEventListeners.clear();
    }

    public void addSystemEventListeners(SystemEventListener systemEventListener) {
        // addIfAbsent stops a listener from being registered twice, but the replay below still
        // runs on every call.
        mSystemEventListeners.addIfAbsent(systemEventListener);
        if (systemEventListener!=null){
            // The replay always passes isOnStartup as false and uses the cached values, which may
            // be null with a level of -1.
            systemEventListener.onBatteryStateChanged(mLastBatteryState, mLastBatteryLevel ,false,mLastBatteryCharging);
            systemEventListener.onThermalStateChanged(mLastThermalState ,false);
        }
    }

    private void showDebugToast(String message) {
        DebugToast.show(mActivity, message, false);
    }

    private void thermalStateChanged(final ThermalState newState, final boolean isOnStartup) {
        mLastThermalState = newState;
        // Compares the calling thread with the main looper's thread to decide between inline and
        // posted delivery.
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())){
            for (final SystemEventListener systemEventListener : mSystemEventListeners) {
                systemEventListener.onThermalStateChanged(newState, isOnStartup);
            }
        } else {
            // newState and isOnStartup are captured as finals, so the posted delivery carries the
            // values from the moment of the change.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final SystemEventListener systemEventListener : mSystemEventListeners) {
                        systemEventListener.onThermalStateChanged(newState, isOnStartup);
                    }
                }
            });
        }
    }

    private void batteryStateChanged(final BatteryState state, final int batteryLevel, final boolean isOnStartup) {
        mLastBatteryState = state;
        // The cache is updated before delivery, so a listener added before a posted runnable runs
        // already receives the new values in its replay.
        mLastBatteryLevel = batteryLevel;
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())){
            for (final SystemEventListener systemEventListener : mSystemEventListeners) {
                systemEventListener.onBatteryStateChanged(state, batteryLevel, isOnStartup,mLastBatteryCharging);
            }
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final SystemEventListener systemEventListener : mSystemEventListeners) {
                        // mLastBatteryCharging is read when the runnable runs, not when it was
                        // posted, so a charging change in between is reflected here.
                        systemEventListener.onBatteryStateChanged(state, batteryLevel, isOnStartup,mLastBatteryCharging);
                    }
                }
            });
        }
    }

    private void chargingStateChanged(final boolean isCharging) {
        // Stored before dispatch, so battery events that are delivered later report this flag.
        mLastBatteryCharging = isCharging;
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())){
            for (final SystemEventListener systemEventListener : mSystemEventListeners) {
                // Passes the cached battery state, which is null if no battery callback has
                // arrived yet.
                systemEventListener.onChargingStateChanged(mLastBatteryState, isCharging);
            }
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final SystemEventListener systemEventListener : mSystemEventListeners) {
                        systemEventListener.onChargingStateChanged(mLastBatteryState, isCharging);
                    }
                }
            });
        }
    }

    /**
     * The controller calls these methods only on the main looper's thread, either inline or
     * through the Handler.
     */
    public interface SystemEventListener {
        /**
         * batteryLevel is -1 and state is null when nothing has been reported yet; isCharging is
         * the cached charging flag.
         */
        void onBatteryStateChanged(BatteryState state, int batteryLevel, boolean isOnStartup, boolean isCharging);
        void onChargingStateChanged(BatteryState lastBatteryState, boolean isCharging);
        void onThermalStateChanged(ThermalState state, boolean isOnStartup);
    }

    /**
     * NORMAL, WARNING or CRITICAL, chosen from the receiver's low-battery and critical-level
     * checks.
     */
    public enum BatteryState {
        NORMAL,
        WARNING,
        CRITICAL;
    }

    /**
     * Each value matches one thermal receiver callback: normal, extra warning, warning or critical
     * temperature.
     */
    public enum ThermalState {
        NORMAL,
        WARNING_EXTRA,
        WARNING,
        CRITICAL;
    }
}
