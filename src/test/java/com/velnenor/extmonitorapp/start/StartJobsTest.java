/*
 * Runs the start paths of MonitorProActivity in a landscape configuration and checks where each
 * one ends: the monitor fragment in the container, a consent or permission dialog, the tutorial,
 * the no-connection screen, the streaming fragment, or an alert. device() sets three preconditions
 * (permissions, camera, first boot done) in any mix. next() follows the intent an activity started
 * by building the expected activity from it and idling, so a test can walk a chain of screens.
 * Other tests feed in system events such as thermal status, a battery broadcast, a USB broadcast
 * or boot, and then check the view or preference that changes.
 */
package com.velnenor.extmonitorapp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velnenor.extmonitorapp.AppTest;
import com.velnenor.extmonitorapp.HostDevice;
import com.velnenor.extmonitorapp.MonitorProActivity;
import com.velnenor.extmonitorapp.MonitorProFragment;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.RtmpFragment;
import com.velnenor.extmonitorapp.StartApp;
import com.velnenor.extmonitorapp.connection.NoConnectionActivity;
import com.velnenor.extmonitorapp.launcher.ExtMonitorLauncherSettingReceiver;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.SettingsSystem;
import com.velnenor.extmonitorapp.tutorial.TutorialActivity;
import com.velnenor.extmonitorapp.tutorial.TutorialSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The start jobs: launch, CTA consent, first-boot tutorial, permissions, no connection, mode list, boot, battery. */
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
public class StartJobsTest extends AppTest {
    /**
     * The app's preferences; tests write them before a launch to choose a path and read them
     * afterwards to see what was stored.
     */
    private Preferences mPref;

    @Before
    public void setUp() {
        mPref = Preferences.getInstance(app());
        // Every test starts with the battery at 80; the launch test expects it shown as "80%".
        HostDevice.setBattery(app(), 80);
    }

    /**
     * Passing firstBoot true leaves first boot unfinished, so the launch goes to the tutorial;
     * false marks first boot done.
     */
    private void device(boolean permissions, boolean camera, boolean firstBoot) {
        if (permissions) {
            shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }
        if (camera) {
            HostDevice.attachCamera(app());
        }
        if (!firstBoot) {
            HostDevice.finishFirstBoot(app());
        }
    }

    /**
     * The fragment currently in R.id.container, or null when none has been added yet.
     */
    private static Fragment shown(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Fails with a message naming the source when nothing was started. Otherwise it asserts the
     * intent names the expected class, builds that activity from the same intent and idles so its
     * own start work runs before the next step.
     */
    private Activity next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void launchShowsTheMonitorScreenWithBatteryText() {
        device(true, true, false);
        MonitorProActivity activity = launch(MonitorProActivity.class);
        assertTrue(shown(activity) instanceof MonitorProFragment);
        assertEquals("80%", ((TextView) activity.findViewById(R.id.battery_text)).getText().toString());
        // A plain launch leaves the overlay visibility flag off.
        assertFalse(mPref.getBoolean(Preferences.KeyBoolean.OVERLAY_VISIBILITY));
    }

    @Test
    public void ctaConsentContinueStoresItAndQuitCloses() {
        device(true, true, false);
        // With FORCE_CTA_ENABLE set, the launch shows the consent dialog, and its negative button
        // quits the app.
        mPref.putBoolean(Preferences.KeyBoolean.FORCE_CTA_ENABLE, true);
        MonitorProActivity quit = launch(MonitorProActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(quit.isFinishing());
        // Quitting stores no consent, so the next launch asks again.
        assertFalse(mPref.getBoolean(Preferences.KeyBoolean.CTA_CAMERA_MIC_CONFIRMED));

        MonitorProActivity accept = launch(MonitorProActivity.class);
        // While the consent dialog is up the container is still empty; the monitor fragment is
        // added only after the positive button is pressed.
        assertEquals(null, shown(accept));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(mPref.getBoolean(Preferences.KeyBoolean.CTA_CAMERA_MIC_CONFIRMED));
        assertTrue(shown(accept) instanceof MonitorProFragment);
    }

    @Test
    public void firstBootTutorialCloseMarksItDoneAndOpensTheMainScreen() {
        // First boot is not done, so the main screen finishes at once and hands over to the
        // tutorial.
        device(true, true, true);
        MonitorProActivity first = launch(MonitorProActivity.class);
        assertTrue(first.isFinishing());
        Activity tutorial = next(first, TutorialActivity.class);
        assertFalse(TutorialSet.getInstance(app()).isCompleted());
        // Back on the first page leaves without marking the tutorial done.
        tutorial.findViewById(R.id.tutorial_navigator_next).performClick();
        tutorial.onBackPressed();
        assertFalse(tutorial.isFinishing());
        // Done is what marks the tutorial complete and starts the main screen again.
        tutorial.findViewById(R.id.tutorial_navigator_done).performClick();
        idle();
        assertTrue(TutorialSet.getInstance(app()).isCompleted());
        next(tutorial, MonitorProActivity.class);
    }

    @Test
    public void deniedPermissionShowsAllowInSettingsDialog() {
        device(false, true, false);
        MonitorProActivity activity = launch(MonitorProActivity.class);
        // The permissions that were actually requested, and the request code, are read back so the
        // denial answers exactly that request, whatever list the activity asked for.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // One DENIED result for each requested permission, so the result array has the same length
        // as the asked array.
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(code, asked, denied);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Intents started earlier are cleared so that the next one read is the one started by the
        // dialog button.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void noCameraShowsNoConnectionUntilOneIsPlugged() {
        // No camera is attached, so the launch goes to NoConnectionActivity.
        device(true, false, false);
        MonitorProActivity activity = launch(MonitorProActivity.class);
        Activity none = next(activity, NoConnectionActivity.class);
        none.findViewById(R.id.tutorial_button).performClick();
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(none).getNextStartedActivity().getComponent().getClassName());
        // Attaching a camera and idling is enough for the no-connection screen to start the main
        // screen again.
        HostDevice.attachCamera(app());
        idle();
        next(none, MonitorProActivity.class);
    }

    @Test
    public void modeListSwitchesToStreaming() {
        device(true, true, false);
        MonitorProActivity activity = launch(MonitorProActivity.class);
        StartApp.tap(activity, 300, 300);
        activity.findViewById(R.id.mode_switch_button).performClick();
        idle();
        android.view.ViewGroup list = activity.findViewById(R.id.mode_list_view);
        android.view.ViewGroup rows = (android.view.ViewGroup) list.getChildAt(0);
        // The row container is measured and laid out at exactly 600 by 600 before a row is
        // clicked. The row index is LaunchMode.Streaming's ordinal, so the rows are expected in
        // the enum's order.
        int size = android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY);
        rows.measure(size, size);
        rows.layout(0, 0, 600, 600);
        rows.getChildAt(Preferences.KeyEnum.LaunchMode.Streaming.ordinal())
                .findViewById(R.id.preference_list_view_item).performClick();
        // Two seconds of main-looper time let the switch to the streaming fragment finish.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(shown(activity) instanceof RtmpFragment);
        // Switching away stores Monitor, the mode that was left, as the previous launch mode.
        assertEquals(Preferences.KeyEnum.LaunchMode.Monitor, mPref.getEnum(Preferences.KeyEnum.PREVIOUS_LAUNCH_MODE));
    }

    @Test
    public void bootKeepsTheStoredLauncherVisibility() {
        SettingsSystem settings = SettingsSystem.getInstance(app());
        // Visibility is stored as 1 before the boot broadcast. The broadcast is sent twice, and
        // after each one both the stored 1 and the launcher's ENABLED state must still hold.
        settings.putInt(SettingsSystem.KeyInt.LAUNCHER_VISIBLE, 1);
        ComponentName launcher = new ComponentName(app(), MonitorProActivity.class);
        for (int i = 0; i < 2; i++) {
            new ExtMonitorLauncherSettingReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
            assertEquals(1, settings.getInt(SettingsSystem.KeyInt.LAUNCHER_VISIBLE));
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    app().getPackageManager().getComponentEnabledSetting(launcher));
        }
    }

    @Test
    public void thermalWarningAndCriticalBatteryRaiseTheirAlerts() {
        device(true, true, false);
        MonitorProActivity activity = launch(MonitorProActivity.class);
        // A MODERATE thermal status is enough for the thermal alert view to become visible.
        shadowOf(app().getSystemService(android.os.PowerManager.class))
                .setCurrentThermalStatus(android.os.PowerManager.THERMAL_STATUS_MODERATE);
        idle();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.thermal_alert).getVisibility());

        // Level 3 on a scale of 100 is 3 percent. It is sent as a sticky broadcast, the way
        // battery changes arrive, and the activity is expected to answer with the low-battery
        // error dialog.
        Intent low = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 3)
                .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100);
        app().sendStickyBroadcast(low);
        idle();
        // The error dialog is a DialogFragment among the shown fragment's children. The first one
        // found is taken, or null when there is none, which the next assertion rejects.
        androidx.fragment.app.DialogFragment error = (androidx.fragment.app.DialogFragment)
                shown(activity).getChildFragmentManager().getFragments().stream()
                        .filter(f -> f instanceof androidx.fragment.app.DialogFragment).findFirst().orElse(null);
        assertNotNull(error);
        assertEquals(app().getString(R.string.monitor_strings_error_dialog_low_battery_txt),
                ((TextView) error.getDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void uvcCameraWaitsForUsbPermissionThenOpens() {
        device(true, true, false);
        // The USB video device is attached without permission, so the no-permission view shows.
        HostDevice.attachUsbVideoDevice(app(), false);
        MonitorProActivity activity = launch(MonitorProActivity.class);
        android.view.View noPermission = activity.findViewById(R.id.no_usb_permission);
        assertEquals(android.view.View.VISIBLE, noPermission.getVisibility());

        // The user allows it in the system's USB dialog, which answers with the app's broadcast.
        HostDevice.attachUsbVideoDevice(app(), true);
        // The broadcast carries only the action; the grant comes from the device, which was
        // attached again with true just before.
        app().sendBroadcast(new Intent("com.android.example.USB_PERMISSION"));
        idle();
        assertEquals(android.view.View.GONE, noPermission.getVisibility());
    }

    @Test
    public void withoutTheDialogSettingManageUsbGrantsThePermission() {
        device(true, true, false);
        HostDevice.attachUsbVideoDevice(app(), false);
        // With MANAGE_USB granted and the USB permission dialog setting turned off, the
        // no-permission view is gone straight after launch, with no dialog or broadcast needed.
        shadowOf(app()).grantPermissions("android.permission.MANAGE_USB");
        mPref.putBoolean(Preferences.KeyBoolean.ENABLE_USB_PEMISSION_DIALOG, false);
        MonitorProActivity activity = launch(MonitorProActivity.class);
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.no_usb_permission).getVisibility());
    }
}
