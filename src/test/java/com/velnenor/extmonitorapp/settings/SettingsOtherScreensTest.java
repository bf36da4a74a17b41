/*
 * Walks settings screens outside the main lists: the endurance mode toggle, the remote-control
 * guide row, the launcher icon switch, the debug screen and the peaking quick dialogs. Each test
 * first sets a preference, a package-manager entry, an app op or the build type. It then opens
 * screens through the base class helpers, works their dialogs, and checks both the stored value
 * and what a freshly started activity shows. Preferences and system settings are read back
 * directly, so a test fails if a value is shown but not stored.
 */
package com.velnenor.extmonitorapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.velnenor.extmonitorapp.MonitorProActivity;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyBoolean;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyInt;
import com.velnenor.extmonitorapp.preferences.SettingsSystem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsOtherScreensTest extends SettingsTestBase {

    /**
     * Each settings row holds a switch_view, which is looked up inside the row's own id.
     */
    private static Switch switchOf(android.app.Activity activity, int rowId) {
        return activity.findViewById(rowId).findViewById(R.id.switch_view);
    }

    /** The top row shows only when the thermal UI listens; turning the mode on asks in an attention dialog. */
    @Test
    public void enduranceModeNeedsConsent() {
        // With no receiver resolvable for the endurance broadcast, the row is hidden.
        assertEquals(View.GONE, launch(SettingsTopActivity.class).findViewById(R.id.endurance_mode).getVisibility());
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = "com.velnenor.thermalwarningui";
        receiver.activityInfo.name = "Receiver";
        // Registering a receiver for that action in that package makes the intent resolve, so the
        // next top screen shows the row.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.velnenor.thermalwarningui.intent.action.ENDURANCE_MODE_CHANGE")
                        .setPackage("com.velnenor.thermalwarningui"), receiver);
        SettingsTopActivity top = launch(SettingsTopActivity.class);
        SettingsEnduranceModeActivity endurance = open(top, R.id.endurance_mode);
        Switch toggle = endurance.findViewById(R.id.switch_button);
        TextView state = endurance.findViewById(R.id.switch_txt);

        toggle.performClick();
        idle();
        // Declining the dialog leaves the switch off and the label on Off; accepting it stores
        // true and shows On.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(toggle.isChecked());
        assertEquals("Off", state.getText().toString());
        toggle.performClick();
        idle();
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean(KeyBoolean.ENDURANCE_MODE));
        assertEquals("On", state.getText().toString());

        // A new instance reads the stored value, so its switch starts checked.
        SettingsEnduranceModeActivity again = open(top, R.id.endurance_mode);
        assertTrue(((Switch) again.findViewById(R.id.switch_button)).isChecked());
    }

    /** The remote-control guide row shows only when HDMI is available. */
    @Test
    public void controlModeGuideOpensWhenHdmiIsAvailable() {
        assertEquals(View.GONE,
                launch(SettingsTopActivity.class).findViewById(R.id.how_to_use_control_mode).getVisibility());
        // The capability override is what makes the guide row visible.
        prefs().putEnum(KeyEnum.HDMI_CAPABILITY_DEBUG, KeyEnum.HdmiCapabilityDebug.AVAILABLE);
        SettingsTopActivity top = launch(SettingsTopActivity.class);
        assertTrue(open(top, R.id.how_to_use_control_mode) instanceof SettingsHowToUseControlModeActivity);
    }

    /** Hiding the launcher icon stores 0 and disables the main activity; without write access nothing changes. */
    @Test
    public void appLauncherSwitchHidesTheIcon() {
        // The activity is built directly from an explicit intent rather than through a tapped row.
        Intent intent = new Intent().setClassName(app(), SettingsAppLauncherActivity.class.getName());
        AppOpsManager appOps = app().getSystemService(AppOpsManager.class);
        // With the write-settings app op set to errored, a tap leaves the switch as it was and
        // shows a dialog instead.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app().getPackageName(),
                AppOpsManager.MODE_ERRORED);
        SettingsAppLauncherActivity launcher = Robolectric.buildActivity(SettingsAppLauncherActivity.class, intent)
                .setup().get();
        boolean shown = switchOf(launcher, R.id.app_launcher).isChecked();
        tap(launcher, R.id.app_launcher);
        assertEquals(shown, switchOf(launcher, R.id.app_launcher).isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app().getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // Starts from visible (1) under an allowed app op, so one tap hides the icon.
        SettingsSystem.getInstance(app()).putInt(SettingsSystem.KeyInt.LAUNCHER_VISIBLE, 1);
        launcher = Robolectric.buildActivity(SettingsAppLauncherActivity.class, intent).setup().get();
        tap(launcher, R.id.app_launcher);
        assertEquals(0, SettingsSystem.getInstance(app()).getInt(SettingsSystem.KeyInt.LAUNCHER_VISIBLE));
        // Hiding also sets MonitorProActivity's component state to disabled in the package
        // manager.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app(), MonitorProActivity.class)));
        launcher = Robolectric.buildActivity(SettingsAppLauncherActivity.class, intent).setup().get();
        assertFalse(switchOf(launcher, R.id.app_launcher).isChecked());
    }

    /**
     * On a user build the debug screen opens only through the service-mode alias; its switch (dummy control mode),
     * capability override, seek bar and range-checked number rows are stored and shown again.
     */
    @Test
    public void debugScreenThroughServiceModeAlias() {
        // On a user build, the debug activity finishes at once when it is started by its own class
        // name.
        ShadowBuild.setType("user");
        Intent direct = new Intent().setClassName(app(), SettingsDebugActivity.class.getName());
        assertTrue(Robolectric.buildActivity(SettingsDebugActivity.class, direct).setup().get().isFinishing());
        // The service-mode name is an alias whose targetActivity is SettingsDebugActivity; started
        // through it, the same activity stays open.
        Intent alias = new Intent().setClassName(app(), app().getPackageName() + ".SettingsServiceModeActivity");
        assertEquals(SettingsDebugActivity.class.getName(),
                app().getPackageManager().resolveActivity(alias, 0).activityInfo.targetActivity);
        assertFalse(Robolectric.buildActivity(SettingsDebugActivity.class, alias).setup().get().isFinishing());

        // On userdebug, the direct intent opens the screen for the edits below.
        ShadowBuild.setType("userdebug");
        SettingsDebugActivity debug = Robolectric.buildActivity(SettingsDebugActivity.class, direct).setup().get();
        tap(debug, R.id.enable_dummy_control_mode);
        tap(debug, R.id.hdmi_capability_debug);
        pick("AVAILABLE");
        ((SeekBar) debug.findViewById(R.id.preview_single_color).findViewById(R.id.seek_bar)).setProgress(40);
        // 11 is rejected with a toast naming the range 1 to 10; 6, inside it, is then stored and
        // shown on reopening.
        tap(debug, R.id.zoom_scale_max);
        ((EditText) shadowOf(dialog()).getView()).setText("11");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(debug.getString(R.string.settings_debug_dialog_error_toast_txt, 1, 10),
                ShadowToast.getTextOfLatestToast());
        tap(debug, R.id.zoom_scale_max);
        ((EditText) shadowOf(dialog()).getView()).setText("6");
        button(DialogInterface.BUTTON_POSITIVE);

        SettingsDebugActivity again = Robolectric.buildActivity(SettingsDebugActivity.class, direct).setup().get();
        assertTrue(switchOf(again, R.id.enable_dummy_control_mode).isChecked());
        assertEquals("AVAILABLE", description(again, R.id.hdmi_capability_debug));
        // The capability row follows the override and shows the available text.
        assertEquals(again.getString(R.string.settings_debug_available_txt), description(again, R.id.hdmi_capability));
        assertEquals(40, prefs().getInt(KeyInt.PREVIEW_SINGLE_COLOR));
        // The seek bar title carries the stored 40 as a percentage.
        assertTrue(text(again, R.id.preview_single_color, R.id.seekbar_title).endsWith(": 40%"));
        assertEquals("6", description(again, R.id.zoom_scale_max));
    }

    /** Peaking: the category list leads to the colour or level list; a pick is stored under the key of the DISP shown. */
    @Test
    public void peakingQuickDialogsStorePerDisp() {
        SettingsTopActivity host = launch(SettingsTopActivity.class);
        SettingsDialog dialogs = SettingsDialog.getInstance(host);
        // A one-element array lets the lambda hand the chosen category back to the test.
        SettingsDialog.Category[] chosen = new SettingsDialog.Category[1];
        dialogs.openCategoryTop(host, SettingsDialog.CategoryTop.PEAKING, (dialog, category) -> chosen[0] = category);
        pick("Peaking color");
        assertEquals(SettingsDialog.Category.PEAKING_COLOR, chosen[0]);
        // Opened with a null listener, the colour dialog still stores the pick.
        dialogs.open(host, chosen[0], null);
        pick("RED");
        assertEquals(KeyEnum.PeakingMode.Color.RED, prefs().getEnum(KeyEnum.PEAKING_COLOR));

        // With DISP2 shown, the level is stored under PEAKING_LEVEL2 while PEAKING_LEVEL keeps
        // HIGH.
        prefs().putEnum(KeyEnum.DISP_MODE, KeyEnum.DispMode.DISP2);
        dialogs.open(host, SettingsDialog.Category.PEAKING_LEVEL, null);
        pick("LOW");
        assertEquals(KeyEnum.PeakingMode.Level.LOW, prefs().getEnum(KeyEnum.PEAKING_LEVEL2));
        assertEquals(KeyEnum.PeakingMode.Level.HIGH, prefs().getEnum(KeyEnum.PEAKING_LEVEL));
        dialogs.open(host, SettingsDialog.Category.PEAKING_LEVEL, null);
        // Reopened while DISP2 is shown, the list has position 2 checked.
        assertEquals(2, dialog().getListView().getCheckedItemPosition());
    }
}
