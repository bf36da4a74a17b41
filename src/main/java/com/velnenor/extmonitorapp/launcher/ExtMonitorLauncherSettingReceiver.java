package com.velnenor.extmonitorapp.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.velnenor.extmonitorapp.MonitorProActivity;
import com.velnenor.extmonitorapp.preferences.SettingsSystem;
import com.velnenor.extmonitorapp.util.DeviceProperty;

/**
 * Shows or hides the launcher entry and stores the launcher setting.
 *
 * Runs in direct boot mode and in normal mode.
 */
public class ExtMonitorLauncherSettingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean showLauncher = DeviceProperty.defaultShowLauncher(context);
        SettingsSystem settingsSystem = SettingsSystem.getInstance(context);
        int launcherVisibleStatus = settingsSystem.getInt(
                SettingsSystem.KeyInt.LAUNCHER_VISIBLE);
        // At locked boot, the device default is applied only while the stored value still equals
        // the key's default. Any other stored value ends the receiver without touching the
        // component.
        if (Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(intent.getAction())) {
            // Direct mode
            if (launcherVisibleStatus == SettingsSystem.KeyInt.LAUNCHER_VISIBLE
                    .getDefaultValue()) {
                // nothing stored yet: apply the device default.
            } else {
                // already stored: leave everything as it is.
                return;
            }
        } else {
            // Normal mode
            if (launcherVisibleStatus == SettingsSystem.KeyInt.LAUNCHER_VISIBLE
                    .getDefaultValue()) {
                // use default value
            } else {
                // use stored setting
                showLauncher = launcherVisibleStatus == 1;
            }
        }

        // Without write-settings permission nothing is stored and the component state stays
        // unchanged, in either boot mode.
        if (!SettingsSystem.hasWriteSettingPermission(context)) {
            return;
        }
        // The setting is written before the component is changed. The stored value is 1 when the
        // entry is shown and 0 when it is hidden.
        if (showLauncher) {
            // show launcher and mark show launcher to settings.
            settingsSystem.putInt(SettingsSystem.KeyInt.LAUNCHER_VISIBLE, 1);
            setLauncher(context, true);
        } else {
            // hide launcher and mark hide launcher to settings.
            settingsSystem.putInt(SettingsSystem.KeyInt.LAUNCHER_VISIBLE, 0);
            setLauncher(context, false);
        }
    }

    private void setLauncher(Context context, boolean show) {
        PackageManager packageManager = context.getPackageManager();
        // With no package manager the setting has already been stored, but the launcher entry
        // keeps its old state.
        if (packageManager != null) {
            ComponentName componentName = new ComponentName(context.getPackageName(),
                    MonitorProActivity.class.getName());
            int value = show ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            // Flags of 0 do not include DONT_KILL_APP, so the platform may stop this app's process
            // when the state changes.
            packageManager.setComponentEnabledSetting(componentName,
                    value, 0);
        }
    }
}
