package com.velnenor.extmonitorapp.orientation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Surface;
import android.view.WindowManager;

import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyBoolean;
import com.velnenor.extmonitorapp.util.DisplayUtil;
import com.velnenor.extmonitorapp.util.LogUtil;

/**
 * Class that controls the orientation of the activity.
 */
public class OrientationController {

    private static final String TAG = "OrientationController";

    private final Activity mActivity;
    private final Preferences mPref;
    private final WindowManager mWindowManager;

    /**
     * Constructor
     *
     * @param activity
     */
    public OrientationController(Activity activity) {
        mActivity = activity;
        mPref = Preferences.getInstance(activity);
        mWindowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Request the screen orientation of the activity by user
     *
     * @see getRotationByUser
     */
    public void requestOrientationByUser() {
        LogUtil.d(TAG, ".requestOrientationByUser");

        // The flag is read from preferences on each call, so a value stored by setReverse applies
        // on the next request.
        requestOrientation(isReverse());
    }

    /**
     * The rotation of the workspace by user
     *
     * @return The rotation of the workspace.
     * @see requestOrientationByUser
     */
    public int getRotationByUser() {
        int rotation;
        // Matches requestOrientation: reverse pairs with REVERSE_LANDSCAPE and ROTATION_270,
        // otherwise LANDSCAPE and ROTATION_90.
        if (isReverse()) {
            rotation = Surface.ROTATION_270;
        } else {
            rotation = Surface.ROTATION_90;
        }

        LogUtil.d(TAG, ".getRotationByUser rotation=" + rotation);
        return rotation;
    }

    /**
     * Set whether the screen orientation should be reversed.
     *
     * @param reverse
     */
    public void setReverse(boolean reverse) {
        // Stored only; the activity orientation changes when requestOrientation or
        // requestOrientationByUser is called.
        mPref.putBoolean(KeyBoolean.ORIENTATION_REVERSE, reverse);
    }

    /**
     * Get whether the screen orientation should be reversed.
     *
     * @return
     */
    public boolean isReverse() {
        return mPref.getBoolean(KeyBoolean.ORIENTATION_REVERSE);
    }

    /**
     * Request the screen orientation of the activity.
     *
     * @param reverse
     */
    public void requestOrientation(boolean reverse) {

        int screenOrientation = DisplayUtil.getScreenOrientation(mActivity);

        int orientation;
        if (reverse) {
            // When the screen already shows the wanted landscape, UNSPECIFIED is kept as a "no
            // change" marker rather than requesting the same orientation again.
            if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        } else {
            if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }

        // UNSPECIFIED is never passed to the activity here, so whatever orientation was requested
        // earlier stays in force.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            LogUtil.d(TAG, ".requestOrientation orientation=" + orientation);
            mActivity.setRequestedOrientation(orientation);
        }
    }
}
