/*
 * Drives recordings through the RecordingScreenTest helpers and checks each way a recording is
 * stopped or refused: the duration limit, the file size limit, full storage while recording and
 * low storage before it. Each stopping case ends in stoppedWith, which checks the dialog text,
 * that the camera has stopped recording and is back in the Preview state, and that the last video
 * is no longer pending.
 */
package com.velnenor.extmonitorapp.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyInt;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;

public class RecordingStopDialogsTest extends RecordingScreenTest {
    /** The recording stopped with this dialog, and its file is finished (no longer pending). */
    private File stoppedWith(int message) {
        assertEquals(mActivity.getString(message), dialogMessage());
        assertFalse(camera().isRecording());
        assertEquals("Preview", state());
        assertFalse(pending(lastVideo()));
        // Returns the finished file so a caller can check its size.
        return mMediaStore.file(lastVideo());
    }

    @Test
    public void maxDurationStopsTheRecording() throws Exception {
        pref().putInt(KeyInt.MAX_VIDEO_RECORDING_DURATION_IN_MIN, 1);
        start();
        tapRecord();
        frames(2);
        // With a 1 minute limit, 59000 ms of idle time keeps the recording running, and the next
        // 1000 ms reach 60000 ms, where it stops.
        idleFor(59000);
        assertTrue(camera().isRecording());
        idleFor(1000);
        stoppedWith(R.string.monitor_strings_recording_error_max_recording_time_save_failed_txt);
    }

    /** The device's encoder gives 25 MB frames here, so 40 of them reach the 1 GB limit. */
    @Test
    public void maxFileSizeStopsTheRecording() throws Exception {
        pref().putInt(KeyInt.MAX_VIDEO_FILE_SIZE_IN_GB, 1);
        // The lambda moves the output buffer's position to its limit, so every encoded frame is
        // the full 25000000 bytes; after 39 frames the file holds 975000000 bytes, still below 1
        // GB.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(512, 25000000, (in, out) -> out.position(out.limit())));
        start();
        tapRecord();
        frames(39);
        idle();
        assertTrue(camera().isRecording());
        frames(1);
        idle();
        File file = stoppedWith(R.string.monitor_strings_recording_error_max_file_size_save_failed_txt);
        // The fortieth frame brings the data to 1000000000 bytes, so the stopped file is at least
        // that long; deleting it keeps the large file from staying on disk.
        assertTrue(file.length() >= 1000000000L);
        assertTrue(file.delete());
    }

    @Test
    public void storageFullStopsTheRecording() throws Exception {
        start();
        tapRecord();
        frames(2);
        setFreeBlocks(70000); // 286720 kB, at most the 300000 kB kept free
        // Waits at most 30 rounds of 100 ms and leaves as soon as recording stops.
        for (int i = 0; i < 30 && camera().isRecording(); i++) {
            Thread.sleep(100); // the storage thread checks each second
            idle();
        }
        stoppedWith(R.string.monitor_strings_recording_error_internal_memory_full_txt);
    }

    @Test
    public void lowStorageRefusesToStart() {
        device();
        setFreeBlocks(70000);
        start();
        tapRecord();
        assertFalse(camera().isRecording());
        assertEquals(mActivity.getString(R.string.monitor_strings_recording_error_internal_memory_full_txt),
                dialogMessage());
        // No video entry was created, so the refusal came before any file.
        assertNull(lastVideo());
    }
}
