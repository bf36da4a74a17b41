/*
 * Switches endurance mode on and off by sending an explicit broadcast, whose extra is 1 or 0, to a
 * receiver in another package, and shows a pinned icon and a delayed toast. Availability is
 * checked once at construction by querying receivers for the action, and each call also requires
 * the ENDURANCE_MODE preference. A non-null camera id in onResume, or setCameraConnected(true),
 * leads to activate; onPause or setCameraConnected(false) leads to deactivate. mIsActivated stops
 * repeated calls from sending duplicate broadcasts, and onModeChanged suppresses the toast for one
 * activation.
 */
package com.velnenor.extmonitorapp.endurancemode;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.reflection.OSVersion;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.List;

/**
 * The class to control endurance mode
 */
public class EnduranceModeController {
    private static final String TAG = EnduranceModeController.class.getSimpleName();
    private static final String KEY_ACTIVATE = "activate";
    private static final String ACTION_ENDURANCE_MODE_CHANGE =
            "com.velnenor.thermalwarningui.intent.action.ENDURANCE_MODE_CHANGE";
    private static final String ENDURANCE_MODE_PACKAGE_NAME =
            "com.velnenor.thermalwarningui";
    private static final String ENDURANCE_MODE_CLASS_NAME =
            "com.velnenor.thermalwarningui.broadcastreceiver.EnduranceModeSettingsReceiver";
    /**
     * Values placed in the KEY_ACTIVATE extra of the broadcast.
     */
    private static final int ACTIVATE = 1;
    private static final int DEACTIVATE = 0;
    /**
     * Delay in milliseconds before the activation toast is posted.
     */
    private static final int TOAST_DELAY_TIME = 500;

    private final Context mContext;
    private final ImageView mEnduranceModeIcon;
    private final Preferences mPref;
    /**
     * Computed once in the constructor, so receivers installed or removed later are not seen by
     * this instance.
     */
    private final boolean mIsEnduranceModeAvailable;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Toast mToast;
    /**
     * Being static, this flag is shared by all instances, so a value set through one controller
     * affects the next activation of any other.
     */
    private static boolean sIsModeChanged;
    private boolean mIsActivated;

    public EnduranceModeController(Context context, View root) {
        mContext = context;
        mPref = Preferences.getInstance(mContext);
        mEnduranceModeIcon = (ImageView) root.findViewById(R.id.endurance_mode_icn);
        mIsEnduranceModeAvailable = isEnduranceModeAvailable(context);
        LogUtil.d(TAG, new String[] { "EnduranceModeController mIsEnduranceModeAvailable ="
                                        + mIsEnduranceModeAvailable });
    }

    /**
     * When onResume is called, EnduranceController activates Endurance Mode
     * as long as it is available.
     */
    public void onResume(String cameraId) {
        LogUtil.d(TAG, new String[] { "onResume() cameraId=" + cameraId });
        // A null camera id leaves the mode unchanged.
        if(cameraId != null) {
            activate();
        }
    }

    /**
     * When onPause is called, EnduranceController deactivates Endurance Mode
     * if it has been activated.
     */
    public void onPause() {
    	LogUtil.d(TAG, new String[] { "onPause()" });
        deactivate();
    }

    private void activate() {
        LogUtil.d(TAG, new String[] { "activate() mIsActivated=" + mIsActivated });
        // The preference is read on every call, so a change to it takes effect at the next
        // activate or deactivate.
        if (isEnduranceModeEnabled()) {
            if (!mIsActivated) {
                mIsActivated = true;
                sendEnduranceModeIntent(ACTIVATE);
                mEnduranceModeIcon.setVisibility(View.VISIBLE);
                LogUtil.d(TAG, new String[] { "activate() sIsModeChanged=" + sIsModeChanged });
                // The toast is shown after a delay, unless the activation
                // is the result of a mode change
                if(!sIsModeChanged){
                    // Posted on the main looper; if deactivate runs within the 500 ms,
                    // removeCallbacks drops it and no toast appears.
                    mHandler.postDelayed(mShowActivateToastRunnable, TOAST_DELAY_TIME);
                } else {
                    // The flag is cleared only by an activation that actually broadcasts; when
                    // already activated or not enabled, it stays set for a later activation.
                    sIsModeChanged = false;
                }
            }
        } else {
            // Pinned icon has to be invisible if the endurance mode is not enabled
            mEnduranceModeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The same Runnable instance is passed to postDelayed and removeCallbacks, which matches
     * callbacks by identity.
     */
    private Runnable mShowActivateToastRunnable = () -> showActivateToast();

    private void showActivateToast() {
        mToast = Toast.makeText(mContext, mContext.getString(R.string.monitor_strings_accessibility_endurance_mode_enabled_txt), Toast.LENGTH_LONG);
        mToast.show();
    }

    private void deactivate() {
        LogUtil.d(TAG, new String[] { "deactivate() mIsActivated=" + mIsActivated });
        // Does nothing unless the mode is enabled and this instance has activated it, so repeated
        // calls send one broadcast at most.
        if(isEnduranceModeEnabled() && mIsActivated) {
            mIsActivated = false;
            sendEnduranceModeIntent(DEACTIVATE);
            mEnduranceModeIcon.setVisibility(View.GONE);
            mHandler.removeCallbacks(mShowActivateToastRunnable);
            // mToast stays null until the first toast has been shown.
            if(mToast != null) {
                mToast.cancel();
            }
        }
    }

    /**
     * Marks that the mode has changed, so the next activation shows no toast.
     */
    public void onModeChanged() {
        LogUtil.d(TAG, new String[] { "onModeChanged()" });
        sIsModeChanged = true;
    }

    /**
     * this method is called when the connection status of a camera changes
     *
     * @param isCameraConnected true: the camera connects false: the camera
     *            disconnects
     */
    public void setCameraConnected(boolean isCameraConnected) {
      LogUtil.d(TAG, new String[] { "setCameraConnected() isCameraConnected=" + isCameraConnected });
      if(isCameraConnected) {
          activate();
      } else {
          deactivate();
      }
    }

    private boolean isEnduranceModeEnabled() {
        return mIsEnduranceModeAvailable &&
                mPref.getBoolean(Preferences.KeyBoolean.ENDURANCE_MODE);
    }

    private void sendEnduranceModeIntent(int value) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ENDURANCE_MODE_CHANGE);
        // setClassName makes the intent explicit, so it goes only to the named receiver.
        intent.setClassName(ENDURANCE_MODE_PACKAGE_NAME, ENDURANCE_MODE_CLASS_NAME);
        intent.putExtra(KEY_ACTIVATE, value);
        mContext.sendBroadcast(intent);
    }

    /**
     * Checks whether endurance mode is available by querying receivers of its intent
     *
     */
    public static boolean isEnduranceModeAvailable(Context context) {
        Intent intent = new Intent(ACTION_ENDURANCE_MODE_CHANGE);
        // setPackage limits the query to receivers in that one package.
        intent.setPackage(ENDURANCE_MODE_PACKAGE_NAME);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list;
        // Both branches query with zero flags, through the int overload or the ResolveInfoFlags
        // overload depending on OSVersion.isS().
        if (OSVersion.isS()) {
            list = packageManager.queryBroadcastReceivers(intent, 0);
        } else {
            list = packageManager.queryBroadcastReceivers(intent, PackageManager.ResolveInfoFlags.of(0));
        }
        // A null or empty result counts as unavailable.
        return (list != null && !list.isEmpty());
    }
}
