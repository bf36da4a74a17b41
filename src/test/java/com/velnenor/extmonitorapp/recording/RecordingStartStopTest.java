/*
 * Checks starting and stopping a recording. recordWithCamera gives the host camera a single size
 * and frame rate, taps record, and expects a refusal: the screen stays in preview, no MediaStore
 * row is created, and a dialog names what was refused. The main test records from the default 4K
 * 30 fps camera, checks the encoder formats and the recording banner, stops with the button, and
 * checks the finished file in MediaStore. The last test stops a recording shorter than a second
 * with the back key instead.
 */
package com.velnenor.extmonitorapp.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaFormat;
import android.util.Range;
import android.util.Size;
import android.view.View;

import com.velnenor.extmonitorapp.HostDevice;
import com.velnenor.extmonitorapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;

public class RecordingStartStopTest extends RecordingScreenTest {
    /** The external camera offers only this size at this frame rate; then the record button is tapped. */
    private void recordWithCamera(Size size, int fps) throws Exception {
        // device() runs first so the host camera exists before its characteristics are replaced.
        device();
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        // The size is listed for the builder's default format and for YUV_420_888 and PRIVATE, so
        // each format set here offers only this size.
        map.addOutputSize(size);
        map.addOutputSize(ImageFormat.YUV_420_888, size);
        map.addOutputSize(ImageFormat.PRIVATE, size);
        ShadowCameraCharacteristics camera = shadowOf(app().getSystemService(CameraManager.class)
                .getCameraCharacteristics(HostDevice.CAMERA_ID));
        camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        // A single fixed range, for example 15..15, is the only target rate the camera reports.
        camera.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(fps, fps)});
        start();
        tapRecord();
        // Every refusal leaves the state machine in Preview and creates no video row.
        assertFalse(camera().isRecording());
        assertEquals("Preview", state());
        assertNull(lastVideo());
    }

    @Test
    public void frameRateOutside24To60IsRefusedFirst() throws Exception {
        // 1280x720 is also below 1080p, yet the frame-rate message is shown, so the frame rate is
        // checked before the size.
        recordWithCamera(new Size(1280, 720), 15);
        assertEquals(mActivity.getString(R.string.monitor_strings_recording_error_unsupported_frame_rate_txt,
                mActivity.getString(R.string.monitor_strings_frame_rate_24fps_txt)), dialogMessage());
    }

    @Test
    public void sizeBelow1920x1080IsRefused() throws Exception {
        // The same size at a supported 30 fps gets the resolution message naming 1080p instead.
        recordWithCamera(new Size(1280, 720), 30);
        assertEquals(mActivity.getString(R.string.monitor_strings_recording_error_unsupported_resolution_txt,
                mActivity.getString(R.string.monitor_strings_resolution_1080p_txt)), dialogMessage());
    }

    /** 1440p has no profile: the fallback one is 10-bit HDR, and a UVC camera's input is 8-bit. */
    @Test
    public void profileBitDepthOtherThanTheInputsIsRefused() throws Exception {
        recordWithCamera(new Size(2560, 1440), 60);
        assertEquals(mActivity.getString(R.string.monitor_strings_recording_error_unknown_message_txt), dialogMessage());
    }

    @Test
    public void recordButtonRecordsTheCameraToAnMp4InMediaStoreUntilTappedAgain() throws Exception {
        start();
        tapRecord();
        assertEquals("Recording", state());
        assertTrue(camera().isRecording());
        // H264_SDR_4K_30FPS and AAC_STEREO_48000_128, chosen for the 4K 30 fps UVC camera
        MediaFormat video = videoCodec().getInputFormat();
        assertEquals(MediaFormat.MIMETYPE_VIDEO_AVC, video.getString(MediaFormat.KEY_MIME));
        assertEquals(3840, video.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(2160, video.getInteger(MediaFormat.KEY_HEIGHT));
        assertEquals(30, video.getInteger(MediaFormat.KEY_FRAME_RATE));
        // 55000000 b/s of video plus 128000 b/s of audio makes 55128000 b/s, or 6891 kB/s, the
        // rate the remaining-time test divides by.
        assertEquals(55000000, video.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(MediaFormat.COLOR_STANDARD_BT709, video.getInteger(MediaFormat.KEY_COLOR_STANDARD));
        MediaFormat audio = audioCodec().getInputFormat();
        assertEquals(48000, audio.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        assertEquals(2, audio.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        assertEquals(128000, audio.getInteger(MediaFormat.KEY_BIT_RATE));

        // the red frame, "REC", the codec and the elapsed time
        View encoding = view(R.id.encoding_view);
        assertEquals(View.VISIBLE, encoding.getVisibility());
        // Draws the banner into a bitmap so that single pixels can be read.
        Bitmap drawn = Bitmap.createBitmap(encoding.getWidth(), encoding.getHeight(), Bitmap.Config.ARGB_8888);
        encoding.draw(new Canvas(drawn));
        // Column 2 at half height is taken to lie on the frame's left edge.
        assertEquals(mActivity.getColor(R.color.encoding_view_recording_color), drawn.getPixel(2, drawn.getHeight() / 2));
        assertEquals(mActivity.getString(R.string.monitor_strings_remote_control_rec_txt), text(R.id.encoding_mode));
        assertEquals("H264", text(R.id.file_format));
        assertEquals("0:00:00", text(R.id.encoding_time));
        frames(10);
        idleFor(2000);
        // After 2000 ms the label reads 0:00:02, in hours, then minutes, then seconds.
        assertEquals("0:00:02", text(R.id.encoding_time));

        tap(R.id.recording); // the overlay stays while its buttons are tapped
        assertFalse(camera().isRecording());
        assertEquals("Preview", state());
        assertEquals(View.INVISIBLE, encoding.getVisibility());
        // Stopping the recording clears is_pending on the row.
        assertFalse(pending(lastVideo()));
        File file = mMediaStore.file(lastVideo());
        // The row's file lies under DCIM/EXTERNAL_MONITOR on the shared volume.
        assertTrue(file.getPath(), file.getParent().endsWith("/DCIM/EXTERNAL_MONITOR"));
        // The file name is eight digits, an underscore, six digits and .mp4.
        assertTrue(file.getName().matches("\\d{8}_\\d{6}\\.mp4"));
        // the raw samples the host's muxer wrote: ten 5-byte frames and the audio encoder's output
        assertTrue(file.length() > 50);
    }

    @Test
    public void backKeyStopsTheRecordingAndClosesTheScreen() throws Exception {
        start();
        tapRecord();
        frames(3);
        tap(R.id.recording);
        assertTrue(camera().isRecording()); // the button stops only recordings of 1 s and more
        mActivity.getOnBackPressedDispatcher().onBackPressed();
        // Gives the stop and the finishing of the activity time to run.
        idleFor(500);
        assertFalse(camera().isRecording());
        assertTrue(mActivity.isFinishing());
        // Even under a second, the back key finishes the file: the row is no longer pending and
        // the file is not empty.
        assertFalse(pending(lastVideo()));
        assertTrue(mMediaStore.file(lastVideo()).length() > 0);
    }
}
