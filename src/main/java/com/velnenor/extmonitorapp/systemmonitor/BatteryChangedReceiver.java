/*
 * Tracks battery level and charger state for an activity and reports them to a listener. The owner
 * registers the receiver in onCreate and unregisters it in onDestroy; onResume and onPause switch
 * broadcast handling on and off, and checkStartupStatus reads current values from BatteryManager
 * directly. Each battery broadcast or startup check first tests the critical threshold; only if
 * that does not fire are a low-battery report and the plain level sent. Power connect and
 * disconnect broadcasts report charging state.
 */
package com.velnenor.extmonitorapp.systemmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.extmonitorapp.util.LogUtil;

public class BatteryChangedReceiver extends BroadcastReceiver {

    private static final String TAG = BatteryChangedReceiver.class.getSimpleName();

    /**
     * Constant returned by isCheckEnabled; because it is true, the threshold checks always run.
     */
    private static final boolean BATTERY_CHECK_ENABLED = true;

    /**
     * Critical level in percent: a level at or below 5 triggers onReachBatteryLimit.
     */
    private static final int THRESHOLD_BATTERY_LEVEL = 5;
    /**
     * Low-battery level in percent, also used by isLowBattery.
     */
    public static final int THRESHOLD_LOW_BATTERY_LEVEL = 15;

    /**
     * Set when the critical callback fires; while set, checkBatteryCriticalLevel returns false, so
     * later broadcasts fall through to the low-battery and level reports, and isLowBattery returns
     * false.
     */
    private boolean mIsAlreadyCheckBatteryCriticalLevel = false;
    /**
     * Broadcasts are ignored while this is false, that is, before onResume and after onPause.
     */
    private boolean mIsActive = false;

    private final BatteryChangedReceiverListener mListener;

    private final Context mContext;
    private final Handler mHandler;

    /**
     * Starts at 100, so if the first broadcast reports 12, the check 12 <= 15 with old 100 > 15
     * sends a low-battery report.
     */
    private int mBatteryLevel = 100;
    private int mBatteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
    /**
     * Zero means unplugged; any nonzero EXTRA_PLUGGED value counts as plugged.
     */
    private int mPlugType = 0;
    private int mBatteryTemperature = 0;
    private int mHealth = BatteryManager.BATTERY_HEALTH_UNKNOWN;

    public BatteryChangedReceiver(Context context, BatteryChangedReceiverListener listener) {
        mContext = context;
        mListener = listener;
        mHandler = new Handler(mContext.getMainLooper());
    }

    public void onCreate() {
        LogUtil.d(TAG, "onCreate()");
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Battery-changed is a sticky broadcast, so registering delivers the last value at once;
        // that delivery is dropped if onResume has not yet set mIsActive.
        mContext.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
    }

    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy()");
        mContext.unregisterReceiver(this);
    }

    public void onResume() {
        LogUtil.d(TAG, "onResume()");
        // Clearing the flag lets the critical callback fire again after each resume.
        mIsAlreadyCheckBatteryCriticalLevel = false;
        mIsActive = true;
    }

    public void onPause() {
        LogUtil.d(TAG, "onPause()");
        mIsAlreadyCheckBatteryCriticalLevel = false;
        mIsActive = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!mIsActive) {
            LogUtil.v(TAG,"Activity is onPause, ignore bcl intent.");
            return;
        }

        LogUtil.d(TAG, "Receive action: " + intent.getAction());

        String action = intent.getAction();
        if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            int oldLevel = mBatteryLevel;
            // A missing extra is read as 100 percent.
            mBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);

            int oldStatus = mBatteryStatus;
            mBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

            int oldPlugType = mPlugType;
            mPlugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

            int oldBatteryTemperature = mBatteryTemperature;
            mBatteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

            int oldHealth = mHealth;
            mHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);

            boolean newIsPlugged = mPlugType != 0;
            boolean oldIsPlugged = oldPlugType != 0;

            LogUtil.d(TAG, "level          " + oldLevel + " --> " + mBatteryLevel);
            LogUtil.d(TAG, "status         " + oldStatus + " --> " + mBatteryStatus);
            LogUtil.d(TAG, "plugType       " + oldPlugType + " --> " + mPlugType);
            LogUtil.d(TAG, "plugged        " + oldIsPlugged + " --> " + newIsPlugged);
            LogUtil.d(TAG, "temperature    " + oldBatteryTemperature + " --> " + mBatteryTemperature);
            LogUtil.d(TAG, "health         " + oldHealth + " --> " + mHealth);
            LogUtil.d(TAG, "Receive action: " + intent.getAction());

            boolean criticalBatteryLevel = checkBatteryCriticalLevel(mBatteryLevel, false);
            if (!criticalBatteryLevel) {
                if (isCheckEnabled()) {
                    // Reports only a downward crossing: old 16 to new 15 reports, but old 15 to
                    // new 14 does not, since the old level was already at the threshold.
                    if (mBatteryLevel <= THRESHOLD_LOW_BATTERY_LEVEL
                        && oldLevel > THRESHOLD_LOW_BATTERY_LEVEL
                        && oldLevel != mBatteryLevel) {
                        notifyLowBattery();
                    }
                }
                // Skipped on the broadcast that fires the critical callback.
                notifyBatteryLevel(mBatteryLevel);
            }
        } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            notifyChargingState(true);
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            notifyChargingState(false);
        }
    }

    public void checkStartupStatus() {
        // Clearing the flag first lets the startup check report a critical level even if one was
        // already reported.
        mIsAlreadyCheckBatteryCriticalLevel = false;
        BatteryManager bm = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);

        int level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        LogUtil.d(TAG, "checkStartupStatus() : Battery Capacity = " + level);

        mBatteryLevel = level;
        boolean criticalBatteryLevel = checkBatteryCriticalLevel(mBatteryLevel, true);
        if (!criticalBatteryLevel) {
            if (isCheckEnabled()) {
                // Unlike onReceive, no crossing is needed, so any level from 6 to 15 reports low
                // battery at startup.
                if (mBatteryLevel <= THRESHOLD_LOW_BATTERY_LEVEL) {
                    notifyLowBattery();
                }
            }
            notifyBatteryLevel(mBatteryLevel);
        }

        int status = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
        // FULL counts as charging, so a full battery on a charger reports true.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        LogUtil.d(TAG, "checkStartupStatus() : isCharging = " + isCharging);
        notifyChargingState(isCharging);
    }

    /**
     * The batteryLevel argument is the level compared. The listener is always called on the main
     * thread: directly if already there, otherwise posted.
     */
    private boolean checkBatteryCriticalLevel(final int batteryLevel,final boolean isOnStartup) {
       if (mIsAlreadyCheckBatteryCriticalLevel) {
           return false;
       }

        // Returns true only when it fires the callback: level 5 returns true, while level 6
        // returns false.
        if (isCheckEnabled() && batteryLevel <= THRESHOLD_BATTERY_LEVEL) {
            mIsAlreadyCheckBatteryCriticalLevel = true;
            if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
                mListener.onReachBatteryLimit(isOnStartup);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onReachBatteryLimit(isOnStartup);
                    }
                });
            }

            return true;
        }

        return false;
    }

    public boolean isAlreadyCheckCriticalBatteryLevel() {
        return mIsAlreadyCheckBatteryCriticalLevel;
    }

    public boolean isLowBattery() {
       // True when the level is at most 15 and the critical callback has not fired, for example
       // level 10 before any critical report.
       return !mIsAlreadyCheckBatteryCriticalLevel && mBatteryLevel <= THRESHOLD_LOW_BATTERY_LEVEL;
    }

    private void notifyLowBattery() {
        mListener.onReachLowBattery();
    }

    private void notifyBatteryLevel(int level) {
        mListener.onBatteryLevelChanged(level);
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    private void notifyChargingState(boolean charging) {
        mListener.onChargingStateChanged(charging);
    }

    public static boolean isCheckEnabled() {
        return BATTERY_CHECK_ENABLED;
    }

    /**
     * Only onReachBatteryLimit is routed to the main thread here; the others run on whichever
     * thread calls onReceive or checkStartupStatus.
     */
    public interface BatteryChangedReceiverListener {
        void onReachBatteryLimit(boolean isOnStartup);
        void onReachLowBattery();
        void onBatteryLevelChanged(int level);
        void onChargingStateChanged(boolean charging);
    }
}
