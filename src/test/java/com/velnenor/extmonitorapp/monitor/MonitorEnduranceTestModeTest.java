/*
 * Covers three settings of the monitor screen. Endurance mode is sent as an explicit broadcast to
 * a thermal package's receiver while the screen is shown. In test mode, a receiver lets broadcast
 * commands call the screen's callbacks, and the FPS log is written while recording. Each test sets
 * its preference before start, then drives the screen and reads what it sent, registered or
 * logged.
 */
package com.velnenor.extmonitorapp.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.pedro.rtplibrary.util.FrameDropChecker;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class MonitorEnduranceTestModeTest extends MonitorScreenTest {
    private static final String THERMAL = "com.velnenor.thermalwarningui";
    private static final String ACTION = THERMAL + ".intent.action.ENDURANCE_MODE_CHANGE";

    @Test
    public void enduranceModeIsSwitchedOnWithTheScreenAndOffWhenItIsLeft() {
        // the thermal package's receiver, as the device has it
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = THERMAL;
        receiver.activityInfo.name = THERMAL + ".broadcastreceiver.EnduranceModeSettingsReceiver";
        // Registering the receiver for the package-bound action lets the app resolve it; the
        // broadcast must then name that receiver as its component.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(ACTION).setPackage(THERMAL), receiver);
        pref().putBoolean(KeyBoolean.ENDURANCE_MODE, true);
        start();
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // Only the last broadcast is checked, since start may send others before it.
        Intent on = sent.get(sent.size() - 1);
        assertEquals(ACTION, on.getAction());
        assertEquals(receiver.activityInfo.name, on.getComponent().getClassName());
        assertEquals(1, on.getIntExtra("activate", -1));
        assertEquals(View.VISIBLE, view(R.id.endurance_mode_icn).getVisibility());
        // Pausing the screen must send activate 0 and hide the endurance icon.
        mController.pause();
        sent = shadowOf(app()).getBroadcastIntents();
        assertEquals(0, sent.get(sent.size() - 1).getIntExtra("activate", -1));
        assertEquals(View.GONE, view(R.id.endurance_mode_icn).getVisibility());
    }

    @Test
    public void testModeCommandsReachTheScreen() {
        pref().putBoolean(KeyBoolean.ENABLE_TEST_MODE, true);
        // as Android 14 does for an app that targets it: a receiver of other than system broadcasts says whether
        // it is exported
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            start();
        } finally {
            // A system property is process-wide, so it is cleared even when start throws, keeping
            // the check out of later tests.
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        assertTrue(shadowOf(app()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getIntentFilter().hasAction("com.velnenor.extmonitorapp.action.CB")));
        // The command names onExtCameraDisconnected in the CB_NAME extra; after 500 ms of looper
        // time the no-camera view must show.
        app().sendBroadcast(new Intent("com.velnenor.extmonitorapp.action.CB")
                .putExtra("com.velnenor.extmonitorapp.extra.CB_NAME", "onExtCameraDisconnected"));
        idleFor(500);
        assertEquals(View.VISIBLE, view(R.id.no_camera).getVisibility());
    }

    @Test
    public void fpsLogOfARecordingEveryTenSeconds() throws Exception {
        pref().putBoolean(KeyBoolean.ENABLE_FPS_LOG, true);
        start();
        tap(600, 300);
        tap(R.id.recording);
        try {
            // Twenty-one seconds of looper time, with real pauses for the log's thread, give two
            // ten-second reports, at 10 and at 20 seconds.
            for (int i = 0; i < 21; i++) {
                idleFor(1000);
                Thread.sleep(20); // the log's own thread
            }
        } finally {
            // The frame drop checker is a singleton, so its monitoring is stopped even when the
            // loop fails.
            FrameDropChecker.getInstance().stopFrameDropMonitoring();
        }
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("FrameDropChecker");
        assertEquals(2, log.size());
        assertTrue(log.get(0).msg.startsWith("[Camera]") && log.get(0).msg.endsWith("FrameRate= 30.00"));
    }
}
