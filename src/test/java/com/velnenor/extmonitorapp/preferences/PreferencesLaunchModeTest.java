/*
 * Launches the monitor activity on a prepared host device and switches the launch mode to
 * Streaming through the overlay's mode list. It then cancels the streaming notes dialog.
 * Afterwards the preferences must hold Monitor as the launch mode and Streaming as the previous
 * one, and the monitor fragment must be back in the container. The helpers find a mode's row by
 * its title, read the fragment in the container, and advance the main looper's clock instead of
 * sleeping.
 */
package com.velnenor.extmonitorapp.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velnenor.extmonitorapp.AppTest;
import com.velnenor.extmonitorapp.HostDevice;
import com.velnenor.extmonitorapp.MonitorProActivity;
import com.velnenor.extmonitorapp.MonitorProFragment;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.RtmpFragment;
import com.velnenor.extmonitorapp.StartApp;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.LaunchMode;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The launch mode as the monitor screen's mode list stores it, and the way back to the previous one. */
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
public class PreferencesLaunchModeTest extends AppTest {
    @Test
    public void decliningStreamingReturnsToThePreviousLaunchMode() {
        // Granting the permissions through the shadow makes the permission checks pass with no
        // request dialog in between.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        HostDevice.setBattery(app(), 80);
        HostDevice.attachCamera(app());
        HostDevice.finishFirstBoot(app());
        Preferences prefs = Preferences.getInstance(app());
        MonitorProActivity activity = launch(MonitorProActivity.class);
        // Before any switch, the stored launch mode is Monitor.
        assertEquals(LaunchMode.Monitor, prefs.getEnum(KeyEnum.LAUNCH_MODE));

        // A tap shows the overlay with its mode button; the list opens with a short animation.
        StartApp.tap(activity, 300, 300);
        activity.findViewById(R.id.mode_switch_button).performClick();
        wait(500);
        // The click goes to the row's preference_list_view_item child, not to the row itself.
        row(activity, LaunchMode.Streaming).performClick();
        wait(500);
        assertEquals(RtmpFragment.class, shown(activity).getClass());

        // Streaming first asks to accept its notes on use; Cancel leaves it for the previous mode.
        AlertDialog notes = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Notes on use", shadowOf(notes).getTitle().toString());
        // The negative button is Cancel, so clicking it declines the notes.
        notes.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        wait(500);
        assertEquals(LaunchMode.Monitor, prefs.getEnum(KeyEnum.LAUNCH_MODE));
        // PREVIOUS_LAUNCH_MODE keeps the mode that was declined, not the one that was restored.
        assertEquals(LaunchMode.Streaming, prefs.getEnum(KeyEnum.PREVIOUS_LAUNCH_MODE));
        assertEquals(MonitorProFragment.class, shown(activity).getClass());
    }

    private static View row(MonitorProActivity activity, LaunchMode mode) {
        // The list view's first child holds the rows; a different layout makes these casts throw.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mode_list_view)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row matches when its displayed title equals mode.toString().
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(mode.toString())) {
                return row.findViewById(R.id.preference_list_view_item);
            }
        }
        // When no title matches, the test fails here and the error names the missing mode.
        throw new AssertionError(mode + " is not in the list");
    }

    private static Fragment shown(MonitorProActivity activity) {
        // Returns null when the container is empty, and the callers' getClass would then throw a
        // NullPointerException.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void wait(int millis) {
        // Runs the tasks that fall due within the given span on the paused main looper, with no
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
