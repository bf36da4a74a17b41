/*
 * Shows the battery level as text and switches to a warning colour whenever the reported battery
 * state is anything other than NORMAL. Battery events from the system monitor are clamped to 0–100
 * and formatted into a string resource, together with a low-battery flag. The view's text and
 * colour are then updated only when the formatted text differs from what is shown. Until the first
 * event arrives, the text holds a placeholder string resource.
 */
package com.velnenor.extmonitorapp.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.systemmonitor.SystemMonitorController;

/**
 * Battery text view controller
 */
public final class BatteryTextView extends OutlineTextView implements
        SystemMonitorController.SystemEventListener {

    /**
     * Field initialisers run after the superclass constructor, so getContext() is already set
     * here.
     */
    private String mBattery =
            getContext().getString(R.string.monitor_strings_no_value_setting_hyphen_txt);
    /**
     * Set by setBattery and read by updateBattery to pick between the two colours.
     */
    private boolean mIsLowBattery;
    private final int mWarningColor;
    private final int mNormalColor;

    public BatteryTextView(Context context) {
        this(context, null);
    }

    public BatteryTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both colours are resolved once at construction and reused for every update.
        mNormalColor = ContextCompat.getColor(context, R.color.monitor_text_color_primary);
        mWarningColor = ContextCompat.getColor(context, R.color.monitor_text_color_red);
    }

    /**
     * Sets current battery status to mBattery
     *
     * @param state battery state
     * @param level battery level
     */
    private void setBattery(SystemMonitorController.BatteryState state, int level) {
        // The clamped level is the format argument, so level 42 is formatted into the resource
        // text as 42.
        mBattery = getContext()
                .getString(R.string.monitor_strings_1st_value_battery_txt, level);
        // Every state other than NORMAL counts as low and selects the warning colour.
        mIsLowBattery = state != SystemMonitorController.BatteryState.NORMAL;
    }

    /**
     * Updates battery text view
     */
    private void updateBattery() {
        // The colour is set only together with new text, so a state change at an unchanged level
        // leaves the current colour as it is.
        if (!TextUtils.isEmpty(mBattery) && !TextUtils.equals(mBattery, getText())) {
            setText(mBattery);
            setTextColor(mIsLowBattery ? mWarningColor : mNormalColor);
        }
    }

    @Override
    public void onBatteryStateChanged(SystemMonitorController.BatteryState state, int level,
            boolean isPresent, boolean isCharging) {
        // A null state is ignored and the previous text and colour stay.
        if (state == null) {
            return;
        }
        // Clamping keeps the shown value in range, e.g. -5 becomes 0 and 130 becomes 100.
        if (level < 0) {
            level = 0;
        } else if (level > 100) {
            level = 100;
        }
        setBattery(state, level);
        updateBattery();
    }

    /**
     * This view reacts only to battery level and state, so thermal and charging events are
     * ignored.
     */
    @Override
    public void onThermalStateChanged(SystemMonitorController.ThermalState state, boolean isTemperatureHigh) {
    }

    @Override
    public void onChargingStateChanged(SystemMonitorController.BatteryState batteryState, boolean isCharging) {
    }
}
