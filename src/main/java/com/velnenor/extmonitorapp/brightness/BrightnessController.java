package com.velnenor.extmonitorapp.brightness;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.DeviceProperty;
import com.velnenor.extmonitorapp.util.LogUtil;

/**
 * Control class of Screen Brightness.
 */
public class BrightnessController {
    private static final String TAG = "BrightnessController";

    private static final int BRIGHTNESS_INT_MIN_VALUE = 1;
    private static final int BRIGHTNESS_INT_MAX_VALUE = 100;

    // Scale applied to the window brightness on 22h/23h devices.
    private static final float BRIGHTNESS_LINEAR_MAPPING_SCALE_IN_HBM_OFF = 0.649F;

    private SeekBar mBrightnessBar;
    private Window mWindow;
    private Preferences mPreferences;

    /**
     * Constructor
     *
     * @param activity receive the instance of activity.
     */
    public BrightnessController(final Activity activity) {
        mPreferences = Preferences.getInstance(activity);
        mWindow = activity.getWindow();
    }

    /**
     * Another constructor
     *
     * @param activity receive the instance of activity
     * @param view receive the instance of root view to get info
     */
    public BrightnessController(final Activity activity, final View view) {
        this(activity);
        // The view must contain R.id.brightness_bar, or the next line throws.
        mBrightnessBar = (SeekBar)view.findViewById(R.id.brightness_bar);
        mBrightnessBar.setOnSeekBarChangeListener(mBrightnessListener);
    }

    /**
     * Initial progress on brightness seekBar
     */
    public void initializeProgress() {
        final int intBrightness = getBrightnessValue();
        // The bar is null when the single-argument constructor was used; only the value is read
        // then.
        if(mBrightnessBar != null) {
            mBrightnessBar.setProgress(intBrightness);
        }
    }

    /**
     * Get application's brightness seekBar
     *
     * @return mBrightnessBar
     */
    public View getBrightnessBar() {
        return mBrightnessBar;
    }

    /**
     * Get brightness value
     *
     * @return the brightness value(0-100) that is set to this application.
     */
    public int getBrightnessValue() {
        final int intBrightnessPref = getBrightnessValueInPreferences();
        LogUtil.d(TAG, "getBrightnessValue intBrightnessPref=" + intBrightnessPref);
        return intBrightnessPref;
    }

    /**
     * Set the brightness value into this application.
     *
     * 1. Calculate brightness value according to device profiles.
     * 2. Apply brightness value to Window.
     * 3. Store brightness value into preference.
     *
     * @param window  receive the instance of window.
     * @param intBrightness the brightness value(0-100).
     */
    public void setBrightnessValue(final Window window, int intBrightness) {
        // A progress of 0 is raised to 1, so the window never gets 0.0 and the stored value stays
        // within 1-100.
        if (intBrightness == 0) {
            intBrightness = BRIGHTNESS_INT_MIN_VALUE;
        }
        // Maps the 1-100 slider range onto 0.01-1.0, e.g. 50 -> 0.5.
        final float brightness = (float)intBrightness / BRIGHTNESS_INT_MAX_VALUE;

        // Scale the window brightness on 22h/23h devices
        final WindowManager.LayoutParams lp = window.getAttributes();
        if (DeviceProperty.isDevice22h() || DeviceProperty.isDevice23h()) {
            // Only the window gets the scale. The preference keeps the unscaled value, so the
            // slider still shows 100 while the window gets 1.0 * 0.649 = 0.649, and reapplying
            // never compounds the scale.
            lp.screenBrightness = brightness * BRIGHTNESS_LINEAR_MAPPING_SCALE_IN_HBM_OFF;
            LogUtil.v(TAG, "brightness adjustment " + brightness + " -> " + lp.screenBrightness);
        } else {
            lp.screenBrightness = brightness;
        }
        window.setAttributes(lp);
        // Stores the pre-scale brightness, not lp.screenBrightness.
        setBrightnessValueToPreferences(brightness);
        LogUtil.d(TAG, "setBrightnessValue intBrightness=" + intBrightness + " brightness=" + brightness);
    }

    /**
     * Apply brightness value into this application from preferences.
     */
    public void applyStoredBrightnessValue() {
        // Reapplies the scale from the stored unscaled value, for example after the window is
        // recreated.
        setBrightnessValue(mWindow, getBrightnessValueInPreferences());
    }

    /**
     * Get the brightness value from preferences.
     * @return  the brightness value(0-100) that is set to this application.
     */
    private int getBrightnessValueInPreferences() {
        return mPreferences.getInt(Preferences.KeyInt.BRIGHTNESS_VALUE);
    }

    /**
     * Store brightness value into SharedPreferences.
     * @param brightness the brightness value(0.0-1.0).
     */
    private void setBrightnessValueToPreferences(final float brightness) {
        // Stored the value from 1 to 100 in order to
        // match with slide bar.
        int intBrightness = Math.round(brightness * BRIGHTNESS_INT_MAX_VALUE);
        // The float product is rounded to the nearest int, and the result is clamped back into
        // 1-100 before storing.
        if (intBrightness <= 0) {
            intBrightness = BRIGHTNESS_INT_MIN_VALUE;
        } else if (BRIGHTNESS_INT_MAX_VALUE < intBrightness) {
            intBrightness = BRIGHTNESS_INT_MAX_VALUE;
        }
        mPreferences.putInt(Preferences.KeyInt.BRIGHTNESS_VALUE, intBrightness);
    }

    /**
     * Listen the drag operation.
     * Change the screen brightness in realtime.
     */
    private SeekBar.OnSeekBarChangeListener mBrightnessListener = new SeekBar.OnSeekBarChangeListener() {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is ignored, so a setProgress call that changes the value also applies and
            // stores brightness, just as a drag does.
            setBrightnessValue(mWindow, progress);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onStartTrackingTouch(final SeekBar seekBar){}

        /**
         * {@inheritDoc}
         */
        @Override
        public void onStopTrackingTouch(final SeekBar seekBar){}
    };
}
