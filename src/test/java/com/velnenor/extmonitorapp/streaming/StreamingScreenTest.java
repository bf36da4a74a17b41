package com.velnenor.extmonitorapp.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.pedro.encoder.input.audio.MicrophoneManagerListener;
import com.pedro.rtplibrary.rtmp.RtmpCamera2;
import com.velnenor.extmonitorapp.AppTest;
import com.velnenor.extmonitorapp.HostDevice;
import com.velnenor.extmonitorapp.MonitorProActivity;
import com.velnenor.extmonitorapp.MonitorProFragmentBase;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.RtmpFragment;
import com.velnenor.extmonitorapp.audio.AudioPlayer;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyBoolean;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyString;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The streaming screen as the app starts it on a device with an external USB camera, Wi-Fi and a microphone:
 * launch mode Streaming, then MonitorProActivity. The RTMP server is Debian's nginx with the rtmp module, started by
 * the test on a loopback port; it records what it receives (key.flv) and logs each publish.
 */
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
public abstract class StreamingScreenTest extends AppTest {
    protected MonitorProActivity mActivity;
    protected ActivityController<MonitorProActivity> mController;
    private Process mNginx;
    private File mDir;
    private int mPort;

    @After
    public void stopServer() throws InterruptedException {
        if (mNginx != null) {
            mNginx.destroy();
            mNginx.waitFor();
        }
    }

    /** Starts (or restarts, on the same port) the RTMP server; returns its application URL. */
    protected String startServer() throws Exception {
        if (mDir == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                mPort = socket.getLocalPort();
            }
            mDir = Files.createTempDirectory("nginx").toFile();
            Files.writeString(new File(mDir, "nginx.conf").toPath(), "daemon off;\nmaster_process off;\n"
                    + "pid nginx.pid;\nerror_log error.log info;\n"
                    + "load_module /usr/lib/nginx/modules/ngx_rtmp_module.so;\nevents { worker_connections 16; }\n"
                    + "rtmp { server { listen 127.0.0.1:" + mPort + "; application live { live on; record all;"
                    + " record_path " + mDir + "; } } }\n");
        }
        mNginx = new ProcessBuilder("/usr/sbin/nginx", "-p", mDir.getPath(), "-c", "nginx.conf", "-e", "error.log")
                .directory(mDir).redirectErrorStream(true).start();
        waitFor(() -> {
            try (Socket socket = new Socket("127.0.0.1", mPort)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        return "rtmp://127.0.0.1:" + mPort + "/live";
    }

    protected void stopServerNow() throws InterruptedException {
        mNginx.destroy();
        mNginx.waitFor();
    }

    /** How many times the server logged a publish of the stream key. */
    protected int publishes(String key) throws Exception {
        String log = Files.readString(new File(mDir, "error.log").toPath());
        return log.split("publish: name='" + key + "'", -1).length - 1;
    }

    /** The FLV tags the server recorded for the key: {type, body...}. */
    protected List<byte[]> recorded(String key) throws Exception {
        List<byte[]> tags = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(mDir, key + ".flv")))) {
            in.skipBytes(13);
            while (true) {
                int type = in.read();
                if (type < 0) {
                    break;
                }
                byte[] tag = new byte[1 + ((in.readUnsignedShort() << 8) | in.readUnsignedByte())];
                tag[0] = (byte) type;
                in.skipBytes(7);
                in.readFully(tag, 1, tag.length - 1);
                in.skipBytes(4);
                tags.add(tag);
            }
        } catch (EOFException e) {
            // a tag still being written
        }
        return tags;
    }

    /** The user's consent to the streaming notes and the privacy policy, given on an earlier start. */
    protected void consented() {
        pref().putBoolean(KeyBoolean.NOTES_ON_USE_VER2_CONFIRMED, true);
        pref().putBoolean(KeyBoolean.PRIVACY_POLICY_VER2_CONFIRMED, true);
    }

    protected void customRtmp(String url, String key) {
        pref().putString(KeyString.RTMP_URL, url);
        pref().putString(KeyString.RTMP_STREAM_KEY, key);
    }

    /** The device: camera and microphone granted, a battery, the external camera, Wi-Fi, first boot done. */
    protected void device() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        HostDevice.setBattery(app(), 80);
        HostDevice.attachCamera(app());
        HostDevice.finishFirstBoot(app());
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // a microphone giving a constant, non-zero signal in real time (48 kHz, 16-bit stereo)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean isBlocking) {
                idleSleep(size / 192);
                for (int i = 0; i < size; i++) {
                    buffer.put(buffer.position() + i, (byte) 0x10);
                }
                return size;
            }
        });
    }

    protected MonitorProActivity start() {
        pref().setLaunchMode(Preferences.KeyEnum.LaunchMode.Streaming);
        mController = Robolectric.buildActivity(MonitorProActivity.class).setup();
        mActivity = mController.get();
        idleFor(3000);
        if (fragment() instanceof RtmpFragment) {
            arrayBackedAudio();
        }
        return mActivity;
    }

    /**
     * On Android a ByteBuffer.allocateDirect buffer has a backing array, which the microphone manager reads through
     * array(); the JVM's has none. So the host hands the microphone manager the same bytes in an array-backed buffer.
     */
    private void arrayBackedAudio() {
        AudioPlayer player = field(fragment(), MonitorProFragmentBase.class, "mAudioPlayer");
        MicrophoneManagerListener microphone = camera().getMicrophoneManagerListener();
        player.setMicrophoneManagerListener((buffer, size) -> {
            byte[] bytes = new byte[buffer.capacity()];
            buffer.duplicate().clear().get(bytes);
            microphone.write(ByteBuffer.wrap(bytes), size);
        });
    }

    protected Preferences pref() {
        return Preferences.getInstance(app());
    }

    protected MonitorProFragmentBase fragment() {
        return (MonitorProFragmentBase) mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected RtmpCamera2 camera() {
        return field(fragment(), RtmpFragment.class, "mCamera");
    }

    protected <T extends View> T view(int id) {
        return mActivity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The dialog on top, checked to show the message (or title) given. */
    protected static AlertDialog dialog(int text) {
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        CharSequence message = shadowOf(dialog).getMessage();
        CharSequence shown = message != null && message.length() > 0 ? message : shadowOf(dialog).getTitle();
        assertEquals(dialog.getContext().getString(text), shown.toString());
        return dialog;
    }

    /** Presses a button of the dialog on top. */
    protected static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void idleSleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the main looper until the condition holds: the RTMP client and the server work on their own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idleSleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected interface Check {
        boolean get() throws Exception;
    }

    protected static void waitForServer(Check check) {
        waitFor(() -> {
            try {
                return check.get();
            } catch (Exception e) {
                return false;
            }
        });
    }

    protected static boolean allZero(byte[] bytes, int from) {
        for (int i = from; i < bytes.length; i++) {
            if (bytes[i] != 0) {
                return false;
            }
        }
        return true;
    }
}
