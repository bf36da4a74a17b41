package com.velnenor.extmonitorapp.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.velnenor.extmonitorapp.AppTest;
import com.velnenor.extmonitorapp.MonitorProApplication;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyBoolean;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyInt;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyString;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The app started on a device upgraded from a version that kept its settings under the old keys. */
@Config(application = UserDataMigrationTest.UpgradedDevice.class)
public class UserDataMigrationTest extends AppTest {
    /**
     * The data an old version left: no version history, the tutorial seen (flag false), streaming settings under
     * the old key names, grid and frame lines on, the waveform off, and the last session's launch mode and overlay.
     */
    public static class UpgradedDevice extends MonitorProApplication {
        @Override
        public void onCreate() {
            forgetEarlierProcess();
            Preferences.getInstance(this).getSharedPreferences().edit()
                    .putBoolean(KeyBoolean.SHOULD_SHOW_TUTORIAL.name(), false)
                    .putString("PREVIOS_LAUNCH_MODE", "Streaming")
                    .putString("VIDEO_RESOLUTION", "_1280_720")
                    .putString("VIDEO_FPS", "_60")
                    .putString("VIDEO_QUALITY", "HIGH")
                    .putString("AUDIO_BITRATE", "_256")
                    .putString("AUDIO_SAMPLE_RATE", "_44100")
                    .putString("AUDIO_CHANNEL", "MONO")
                    .putString(KeyEnum.GRID_LINES_MODE.name(), "GRID_SQUARE")
                    .putString(KeyEnum.FRAME_LINE_MODE.name(), "RATIO_4_3")
                    .putString(KeyEnum.WAVE_FORM_MODE.name(), "OFF")
                    .putString(KeyEnum.LAUNCH_MODE.name(), "Streaming")
                    .putBoolean(KeyBoolean.OVERLAY_VISIBILITY.name(), true)
                    .commit();
            super.onCreate();
        }

        /**
         * Tests share one JVM and the migration runs before the test: the singletons an earlier test left (the
         * start command does not clear them) go first, as in a new process.
         */
        private static void forgetEarlierProcess() {
            try {
                new AppTest() { }.resetProcess();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void startAfterUpgradeMovesOldKeysSeedsTutorialAndRecordsVersions() {
        Preferences prefs = Preferences.getInstance(app());
        SharedPreferences raw = prefs.getSharedPreferences();
        assertEquals(KeyEnum.LaunchMode.Streaming, prefs.getEnum(KeyEnum.PREVIOUS_LAUNCH_MODE));
        assertEquals(KeyEnum.StreamingVideoResolution._1280_720, prefs.getEnum(KeyEnum.STREAMING_VIDEO_RESOLUTION));
        assertEquals(KeyEnum.StreamingVideoFps._60, prefs.getEnum(KeyEnum.STREAMING_VIDEO_FPS));
        assertEquals(KeyEnum.StreamingVideoQuality.HIGH, prefs.getEnum(KeyEnum.STREAMING_VIDEO_QUALITY));
        assertEquals(KeyEnum.AudioBitrate._256, prefs.getEnum(KeyEnum.STREAMING_AUDIO_BITRATE));
        assertEquals(KeyEnum.AudioSampleRate._44100, prefs.getEnum(KeyEnum.STREAMING_AUDIO_SAMPLE_RATE));
        assertEquals(KeyEnum.AudioChannel.MONO, prefs.getEnum(KeyEnum.STREAMING_AUDIO_CHANNEL));
        for (String old : new String[] {"PREVIOS_LAUNCH_MODE", "VIDEO_RESOLUTION", "VIDEO_FPS", "VIDEO_QUALITY",
                "AUDIO_BITRATE", "AUDIO_SAMPLE_RATE", "AUDIO_CHANNEL"}) {
            assertFalse(old, raw.contains(old));
        }

        // Assists that were on become their settings; one that was off leaves its setting at the default.
        assertEquals(KeyEnum.GridLinesMode.GRID_SQUARE, prefs.getEnum(KeyEnum.GRID_LINES_MODE_SETTINGS));
        assertEquals(KeyEnum.FrameLineMode.RATIO_4_3, prefs.getEnum(KeyEnum.FRAME_LINE_MODE_SETTINGS));
        assertEquals(KeyEnum.WaveFormMode.Y_LARGE, prefs.getEnum(KeyEnum.WAVE_FORM_MODE_SETTINGS));

        // The tutorial seen before version tracking counts as done; the history starts at 1, 2.
        assertEquals(0x0003, prefs.getInt(KeyInt.TUTORIAL_DONE_FLAGS));
        assertTrue(prefs.getBoolean(KeyBoolean.SHOULD_SHOW_TUTORIAL));
        assertEquals("[1,2,60]", prefs.getString(KeyString.VERSION_HISTORY));

        // Every start begins in the default launch mode with the overlay hidden.
        assertEquals(KeyEnum.LaunchMode.Monitor, prefs.getEnum(KeyEnum.LAUNCH_MODE));
        assertFalse(prefs.getBoolean(KeyBoolean.OVERLAY_VISIBILITY));
    }
}
