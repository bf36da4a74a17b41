/*
 * A settings screen with one switch that controls whether MonitorProActivity can be started from
 * the launcher. onCreate builds the switch, links it to the LAUNCHER_VISIBLE setting and runs
 * initialization, which sets the switch from the stored value and only then marks initialization
 * as done. After that, a toggle enables or disables the activity component through PackageManager,
 * but only when the write-settings permission check passes.
 */
package com.velnenor.extmonitorapp.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.velnenor.extmonitorapp.MonitorProActivity;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.SettingsSystem;
import com.velnenor.extmonitorapp.util.DeviceProperty;
import com.velnenor.extmonitorapp.util.LogUtil;

/**
 * @hide
 */
public class SettingsAppLauncherActivity extends BaseSettingsActivity {

    private static final String TAG = SettingsAppLauncherActivity.class.getSimpleName();

    private ItemView mAppLauncherItemView;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, ".onCreate()");

        setContentView(R.layout.settings_app_launcher_activity);

        mAppLauncherItemView = initializeSwitch(R.id.app_launcher,
                R.string.monitor_strings_settings_app_launch_title_txt,
                R.string.monitor_strings_settings_list_item_summary_txt);
        // Links the item to its stored key before the item is added to the shared item list.
        mAppLauncherItemView.settingsSystemKey = SettingsSystem.KeyInt.LAUNCHER_VISIBLE;
        getItemViewList().add(mAppLauncherItemView);

        initializeSettings();
    }

    private void initializeSettings() {

        LogUtil.d(TAG, ".initializeSettings()");

        initializeSwitchStatus();
        initializeProgressBar();
        // Set last so that check changes made during initialization are ignored by
        // onCheckedChanged and do not change the component state.
        setInitializeSettingsDone(true);
    }

    @Override
    protected void initializeSwitchStatus() {

        super.initializeSwitchStatus();

        // Starts from the device default. A stored value that differs from the key's default
        // overrides it: 1 checks the switch and any other value unchecks it.
        boolean isChecked = DeviceProperty.defaultShowLauncher(this);
        int setting = getSettingsSystem().getInt(SettingsSystem.KeyInt.LAUNCHER_VISIBLE);
        if (setting != SettingsSystem.KeyInt.LAUNCHER_VISIBLE.getDefaultValue()) {
            isChecked = (setting == 1);
        }
        mAppLauncherItemView.switchButton.setChecked(isChecked);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        super.onCheckedChanged(buttonView, isChecked);

        // Ignore while initialize
        if (!isInitializeSettingsDone()) {
            return;
        }

        // Items are told apart by their tag, an Integer compared against view ids.
        switch ((int)buttonView.getTag()) {
            case R.id.app_launcher:
                // Without the permission, a toggle only moves the switch and leaves the component
                // state as it was.
                if(!hasWriteSettingPermission(this)){
                    // Do nothing
                    return;
                } else {
                    setLauncher(this, isChecked);
                }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar inSeekBar) {

        super.onStopTrackingTouch(inSeekBar);

        switch ((int)inSeekBar.getTag()) {
        }
    }

    @Override
    public void onClick(View v) {
        LogUtil.d(TAG, ".onClick() view.getTag()=" + v.getTag());

        switch ((int)v.getTag()) {
            case R.id.app_launcher:
                // Returning here skips super.onClick, so the base click handling does not run for
                // this item without the permission.
                if(!hasWriteSettingPermission(this)){
                    // Do nothing
                    return;
                }
                break;
        }
        super.onClick(v);
    }

    /**
     * Set MonitorProActivity to be launchable or not
     * If @param isEnabled is false, activity can't launched from Launcher
     *
     * @param context Context of activity
     * @param isEnabled is Launchable or not
     */
    private void setLauncher(Context context, boolean isEnabled){
        // A null PackageManager leaves the component unchanged; DONT_KILL_APP keeps the app's
        // process running while the component state changes.
        PackageManager packageManager = context.getPackageManager();
        if(packageManager != null){
            ComponentName componentName = new ComponentName(
                    context.getPackageName(), MonitorProActivity.class.getName());
            packageManager.setComponentEnabledSetting(componentName, (
                    isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED), PackageManager.DONT_KILL_APP);
        }
    }
}
