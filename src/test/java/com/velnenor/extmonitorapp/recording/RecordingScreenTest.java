package com.velnenor.extmonitorapp.recording;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.widget.TextView;

import com.pedro.encoder.audio.AudioEncoder;
import com.pedro.encoder.video.VideoEncoder;
import com.pedro.rtplibrary.base.Camera2Base;
import com.velnenor.extmonitorapp.HostDevice;
import com.velnenor.extmonitorapp.MonitorProFragment;
import com.velnenor.extmonitorapp.MonitorProFragmentBase;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.monitor.MonitorScreenTest;
import com.velnenor.extmonitorapp.util.StateMachine;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The monitor screen on a device whose shared storage is a primary volume with free space (StatFs) and whose
 * MediaStore is MediaStoreHost. While the app records, the camera's frames reach the video encoder and the
 * microphone's PCM the recorder as the device would deliver them (see frames).
 */
public abstract class RecordingScreenTest extends MonitorScreenTest {
    /** 4096-byte blocks: 28672000 kB free. */
    protected static final int FREE_BLOCKS = 7000000;

    protected static final Uri VIDEOS = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

    protected MediaStoreHost mMediaStore;

    @Override
    protected void device() {
        super.device();
        mMediaStore = Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        HostDevice.mountStorage(app(), 2 * FREE_BLOCKS, FREE_BLOCKS);
    }

    protected void setFreeBlocks(int blocks) {
        ShadowStatFs.registerStats(app().getExternalFilesDir(null), 2 * FREE_BLOCKS, blocks, blocks);
    }

    /** The newest video in MediaStore, null if there is none. */
    protected Uri lastVideo() {
        try (Cursor c = mMediaStore.query(VIDEOS, null, null, null, "_id DESC")) {
            return c.moveToFirst() ? VIDEOS.buildUpon().appendPath(c.getString(0)).build() : null;
        }
    }

    /** Whether the video is still pending, as while it is recorded. */
    protected boolean pending(Uri video) {
        try (Cursor c = mMediaStore.query(video, null, null, null, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_PENDING)) != 0;
        }
    }

    protected Camera2Base camera() {
        return field(fragment(), MonitorProFragmentBase.class, "mCamera");
    }

    protected MediaCodec videoCodec() {
        return field(field(camera(), Camera2Base.class, "videoEncoder"), VideoEncoder.class, "codec");
    }

    protected MediaCodec audioCodec() {
        return field(field(camera(), Camera2Base.class, "audioEncoder"), AudioEncoder.class, "codec");
    }

    /** The recording state machine's state: Init, Preview, Recording or SuspendRecording. */
    protected String state() {
        Object sm = field(fragment(), MonitorProFragment.class, "mSm");
        return ((StateMachine.State) field(sm, StateMachine.class, "mState")).getName();
    }

    /** The overlay is shown by a tap on the preview, then the record button is tapped. */
    protected void tapRecord() {
        if (!view(R.id.overlay).isShown()) {
            tap(600, 300);
        }
        tap(R.id.recording);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Frames of a recording as the device delivers them: the microphone's PCM (the app's capture thread hands it on
     * from a direct buffer's array, which ART has and the host JVM has not, so it is written here) and the camera's
     * frames on the encoder's input surface (the host renders none, so each is queued to the codec, the first as a
     * key frame). Returns once the encoder has handed them on.
     */
    protected void frames(int count) throws InterruptedException {
        MediaCodec codec = videoCodec();
        for (int i = 0; i < count; i++) {
            camera().getMicrophoneManagerListener().write(ByteBuffer.wrap(new byte[3840]), 3840);
            encoded();
            codec.getInputBuffer(0).put(new byte[] {0, 0, 0, 1, 0x65});
            codec.queueInputBuffer(0, 0, 5, i * 33333L, i == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        }
        encoded();
    }

    /** Waits for the video encoder's thread to pass on what the codec gave it so far. */
    private void encoded() throws InterruptedException {
        HandlerThread thread = field(field(camera(), Camera2Base.class, "videoEncoder"), VideoEncoder.class, "thread");
        CountDownLatch done = new CountDownLatch(1);
        new Handler(thread.getLooper()).post(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }
}
