package com.velnenor.extmonitorapp.systemmonitor;

import android.content.Context;
import android.os.PowerManager;

import com.velnenor.extmonitorapp.util.LogUtil;

/**
 * Receives the platform thermal status and reports it to the listener as normal, warning, extra
 * warning or critical. While paused, changes are dropped; each resume reports the current status
 * as a startup status.
 */
public class ThermalAlertReceiver {

    private static final String TAG = ThermalAlertReceiver.class.getSimpleName();

    private final Context mContext;
    private final ThermalAlertReceiverListener mListener;
    private final PowerManager mPowerManager;

    private boolean mIsActive = false;

    /**
     * Status last reported, so a repeated status is not reported twice. -1 until the first report.
     */
    private int mLastStatus = -1;

    private final PowerManager.OnThermalStatusChangedListener mThermalStatusListener =
            new PowerManager.OnThermalStatusChangedListener() {
        @Override
        public void onThermalStatusChanged(int status) {
            if (!mIsActive) {
                LogUtil.v(TAG, "Activity is onPause, ignore thermal status " + status);
                return;
            }
            notifyThermalStatus(status, false);
        }
    };

    public ThermalAlertReceiver(Context context, ThermalAlertReceiverListener listener) {
        mContext = context;
        mListener = listener;
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    }

    public void onCreate() {
        LogUtil.d(TAG, "onCreate()");
        // The listener runs on the main thread of the context.
        mPowerManager.addThermalStatusListener(mThermalStatusListener);
    }

    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy()");
        mPowerManager.removeThermalStatusListener(mThermalStatusListener);
    }

    public void onResume() {
        LogUtil.d(TAG, "onResume()");
        mLastStatus = -1;
        notifyThermalStatus(mPowerManager.getCurrentThermalStatus(), true);
        mIsActive = true;
    }

    public void onPause() {
        LogUtil.d(TAG, "onPause()");
        mIsActive = false;
    }

    /**
     * NONE and LIGHT are normal, MODERATE is a warning, SEVERE an extra warning, and CRITICAL or
     * above is critical.
     */
    private void notifyThermalStatus(int status, boolean isOnStartup) {
        if (status == mLastStatus) {
            return;
        }
        mLastStatus = status;
        LogUtil.d(TAG, "thermal status=" + status + " isOnStartup=" + isOnStartup);
        if (status >= PowerManager.THERMAL_STATUS_CRITICAL) {
            mListener.onReachCriticalTemperature(isOnStartup);
        } else if (status == PowerManager.THERMAL_STATUS_SEVERE) {
            mListener.onNotifyThermalWarningExtra(isOnStartup);
        } else if (status == PowerManager.THERMAL_STATUS_MODERATE) {
            mListener.onNotifyThermalWarning(isOnStartup);
        } else {
            mListener.onNotifyThermalNormal();
        }
    }

    public interface ThermalAlertReceiverListener {
        void onNotifyThermalWarningExtra(boolean isOnStartup);
        void onNotifyThermalWarning(boolean isOnStartup);
        void onNotifyThermalNormal();
        void onReachCriticalTemperature(boolean isOnStartup);
    }
}
