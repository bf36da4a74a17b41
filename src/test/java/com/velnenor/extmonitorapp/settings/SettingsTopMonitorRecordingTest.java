/*
 * Drives the settings screens through the helpers of SettingsTestBase: a test launches
 * SettingsTopActivity (or the main screen), opens a sub-screen by its row id, changes a row, then
 * checks both the stored preference and the text shown when the screen is opened again. The
 * preferences read through prefs() are the state shared by the tests and the screens, so a value
 * set on one screen instance must show up on a fresh one. The reset test writes non-default values
 * first so that the reset has something to undo.
 */
package com.velnenor.extmonitorapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Switch;

import com.velnenor.extmonitorapp.HostDevice;
import com.velnenor.extmonitorapp.MonitorProActivity;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.imagereader.falsecolor.settings.SettingsFalseColorActivity;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyBoolean;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;
import com.velnenor.extmonitorapp.tutorial.TutorialActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

public class SettingsTopMonitorRecordingTest extends SettingsTestBase {

    /** The main screen's settings button opens the top menu; each row opens its screen. */
    @Test
    public void topMenuOpensEachScreen() {
        // Camera and microphone are granted, a camera is attached and first boot is done because,
        // as StartJobsTest shows, a launch missing any of these goes to a permission request, the
        // no-connection screen or the tutorial instead of the monitor.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        HostDevice.attachCamera(app());
        HostDevice.finishFirstBoot(app());
        MonitorProActivity main = launch(MonitorProActivity.class);
        SettingsTopActivity top = open(main, R.id.settings);
        // Each opened screen is checked only by its type, and every row is tapped from the same
        // top instance.
        assertTrue(open(top, R.id.monitor_settings) instanceof SettingsMonitorActivity);
        assertTrue(open(top, R.id.recording_settings) instanceof SettingsRecordingActivity);
        assertTrue(open(top, R.id.streaming_settings) instanceof SettingsStreamingActivity);
        // The tutorial row is tapped rather than opened, and only the class named by the started
        // intent is compared, so TutorialActivity itself is never created here.
        tap(top, R.id.tutorial);
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(top).getNextStartedActivity().getComponent().getClassName());
    }

    /** A list row and a switch row store their value and show it again when the screen is reopened. */
    @Test
    public void monitorRowsStoreAndShowTheirValues() {
        SettingsTopActivity top = launch(SettingsTopActivity.class);
        SettingsMonitorActivity monitor = open(top, R.id.monitor_settings);
        // Before any change the row shows the default, the same value the reset test expects after
        // a reset (UP_TO_4K).
        assertEquals("Up to 4K", description(monitor, R.id.preview_size));
        tap(monitor, R.id.preview_size);
        // pick chooses the entry by its visible label, so this label and the enum UP_TO_HD below
        // must stay paired.
        pick("Up to HD");
        // Tapping the switch row flips it from its default false to true, which is read back from
        // the preferences below.
        tap(monitor, R.id.zoom_indicator_timeout);
        // The description is read on the same screen instance, so the row must update after the
        // pick without the screen being reopened.
        assertEquals("Up to HD", description(monitor, R.id.preview_size));
        assertEquals(KeyEnum.PreviewSize.UP_TO_HD, prefs().getEnum(KeyEnum.PREVIEW_SIZE));
        assertTrue(prefs().getBoolean(KeyBoolean.ZOOM_INDICATOR_TIMEOUT));

        // A new instance opened from the same top screen shows that the values come from storage,
        // not from the earlier screen's views.
        SettingsMonitorActivity again = open(top, R.id.monitor_settings);
        assertEquals("Up to HD", description(again, R.id.preview_size));
        // The row's Switch sits under switch_view inside the row view.
        assertTrue(((Switch) again.findViewById(R.id.zoom_indicator_timeout)
                .findViewById(R.id.switch_view)).isChecked());
        assertTrue(open(again, R.id.false_color_customization) instanceof SettingsFalseColorActivity);
    }

    /**
     * The same round trip for the recording screen: the "H265" label stores VideoFileFormat.H265,
     * and a reopened screen shows that label again.
     */
    @Test
    public void recordingListRowStoresAndShowsItsValue() {
        SettingsTopActivity top = launch(SettingsTopActivity.class);
        SettingsRecordingActivity recording = open(top, R.id.recording_settings);
        tap(recording, R.id.video_file_format);
        pick("H265");
        assertEquals(KeyEnum.VideoFileFormat.H265, prefs().getEnum(KeyEnum.RECORDING_VIDEO_FILE_FORMAT));
        assertEquals("H265", description(open(top, R.id.recording_settings), R.id.video_file_format));
    }

    /** Reset settings restores the settings' defaults; Back then restarts the main screen in a new task, not the tutorial. */
    @Test
    public void resetSettingsRestoresDefaults() {
        // First boot is marked done so that the main screen started after the reset does not
        // finish itself and go to the tutorial.
        HostDevice.finishFirstBoot(app());
        prefs().putEnum(KeyEnum.PREVIEW_SIZE, KeyEnum.PreviewSize.UP_TO_HD);
        prefs().putBoolean(KeyBoolean.ZOOM_INDICATOR_TIMEOUT, true);
        // The controller is kept so that the same activity can be used after the dialog closes; a
        // plain Intent is enough to start it.
        ActivityController<SettingsTopActivity> controller =
                Robolectric.buildActivity(SettingsTopActivity.class, new Intent()).setup();
        tap(controller.get(), R.id.reset_settings);
        // The reset happens only when the dialog's positive button is pressed; the stored values
        // are checked straight after.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(KeyEnum.PreviewSize.UP_TO_4K, prefs().getEnum(KeyEnum.PREVIEW_SIZE));
        assertFalse(prefs().getBoolean(KeyBoolean.ZOOM_INDICATOR_TIMEOUT));

        SettingsTopActivity top = controller.get();
        assertEquals("Up to 4K", description(open(top, R.id.monitor_settings), R.id.preview_size));
        // Back after a reset starts MonitorProActivity with exactly NEW_TASK and CLEAR_TASK as its
        // flags, and finishes the settings screen.
        top.getOnBackPressedDispatcher().onBackPressed();
        Intent main = shadowOf(top).getNextStartedActivity();
        assertEquals(MonitorProActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertTrue(top.isFinishing());
        // Building the main screen from that same intent shows that it stays open, meaning it went
        // past the first-boot check.
        assertFalse(Robolectric.buildActivity(MonitorProActivity.class, main).setup().get().isFinishing());
    }
}
