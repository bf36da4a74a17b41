/*
 * Drives failures during an RTMP stream against the test's local server: a refused port, the
 * server dying and coming back, the camera being unplugged mid-stream, and streaming with no
 * camera signal at all. startStreaming() clicks the streaming button and confirms the start
 * dialog. bitrate() reads the on-screen rate, which tests poll with waitFor because the client
 * works on its own threads. publishes() counts the server's logged publishes of the key, and each
 * reconnect adds one. Time limits are checked with idleFor on the main looper, once just short of
 * each limit and once just past it.
 */
package com.velnenor.extmonitorapp.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.velnenor.extmonitorapp.HostDevice;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.connection.NoConnectionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class StreamingFailureTest extends StreamingScreenTest {
    private void startStreaming() {
        click(R.id.streaming);
        // The positive button of the start dialog begins the stream.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private String bitrate() {
        return ((TextView) view(R.id.streaming_bitrate)).getText().toString();
    }

    /** The default network comes back: every registered default-network callback hears of it. */
    private void networkAvailable() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // Every callback registered on the shadow manager is called, whatever kind it is, with the
        // current active network.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        idle();
    }

    @Test
    public void refusedConnectionShowsTheRtmpFailedDialog() throws Exception {
        int port;
        // A free port is found and its socket closed at once, so a connection to that port is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        consented();
        customRtmp("rtmp://127.0.0.1:" + port + "/live", "key1");
        device();
        start();

        startStreaming();
        // The failure reaches the screen from the client's own thread, so the test polls until a
        // dialog with a non-empty message is showing.
        waitFor(() -> dialog().isShowing() && shadowOf(dialog()).getMessage().length() > 0);
        dialog(R.string.monitor_strings_streaming_error_rtmp_connection_message_txt);
        assertFalse(camera().isStreaming());
        assertEquals(View.GONE, view(R.id.stop_streaming).getVisibility());
    }

    @Test
    public void lostConnectionRetriesForTenSecondsThenStops() throws Exception {
        consented();
        customRtmp(startServer(), "key1");
        device();
        start();
        startStreaming();
        // A rate such as "2.5 Mbps", starting with a digit from 1 to 9, means data is flowing;
        // "0.0 Mbps" means it has stopped.
        waitFor(() -> bitrate().matches("[1-9][0-9.]* Mbps"));

        stopServerNow();
        waitFor(() -> bitrate().equals("0.0 Mbps"));
        // The server restarts on the same port. The network callbacks then bring the reconnect,
        // seen as the second publish of key1.
        startServer();
        networkAvailable();
        waitForServer(() -> publishes("key1") == 2);
        waitFor(() -> bitrate().matches("[1-9][0-9.]* Mbps"));

        stopServerNow();
        waitFor(() -> bitrate().equals("0.0 Mbps"));
        // The stream is still running 9.9 s after the rate dropped and has stopped by 10.1 s, with
        // the disconnection toast shown, so the retry window ends between the two.
        idleFor(9900);
        assertTrue(camera().isStreaming());
        idleFor(200);
        assertFalse(camera().isStreaming());
        assertEquals(app().getString(R.string.monitor_strings_streaming_error_network_disconnection_message_txt),
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.stop_streaming).getVisibility());
    }

    @Test
    public void cameraDisconnectSuspendsAndResumesTheStream() throws Exception {
        consented();
        customRtmp(startServer(), "key1");
        device();
        start();
        startStreaming();
        // One publish before the unplug; the unplug and the replug each add one, three in all.
        waitForServer(() -> publishes("key1") == 1);
        waitFor(() -> bitrate().matches("[1-9][0-9.]* Mbps"));

        HostDevice.detachCamera(app());
        waitForServer(() -> publishes("key1") == 2);
        // While the camera is unplugged, the no-camera view shows the streaming variant of the
        // disconnected message.
        assertEquals(View.VISIBLE, view(R.id.no_camera).getVisibility());
        assertEquals(app().getString(R.string.monitor_strings_streaming_camera_disconnected_streaming_txt),
                ((TextView) view(R.id.connect_external_camera_message_txt)).getText().toString());

        HostDevice.attachCamera(app());
        waitForServer(() -> publishes("key1") == 3);
        waitFor(() -> bitrate().matches("[1-9][0-9.]* Mbps"));
        assertEquals(View.GONE, view(R.id.no_camera).getVisibility());
        assertTrue(camera().isStreaming());
    }

    /** Stand-by: the camera was unplugged in Preview, and the stream starts with no signal. */
    private void startStreamingWithoutSignal() throws Exception {
        consented();
        customRtmp(startServer(), "key1");
        device();
        start();
        // The camera is detached while the screen is still in Preview, so the stand-by message
        // shows; once streaming begins, the message switches to the streaming variant.
        HostDevice.detachCamera(app());
        assertEquals(app().getString(R.string.monitor_strings_streaming_camera_disconnected_stand_by_txt),
                ((TextView) view(R.id.connect_external_camera_message_txt)).getText().toString());
        startStreaming();
        waitForServer(() -> publishes("key1") == 1);
        assertEquals(app().getString(R.string.monitor_strings_streaming_camera_disconnected_streaming_txt),
                ((TextView) view(R.id.connect_external_camera_message_txt)).getText().toString());
    }

    @Test
    public void streamingWithoutSignalStopsAfterFiveMinutes() throws Exception {
        startStreamingWithoutSignal();
        // Still streaming at 299 s and stopped by 301 s: the no-signal limit of five minutes lies
        // between the two.
        idleFor(299000);
        assertTrue(camera().isStreaming());
        idleFor(2000);
        assertFalse(camera().isStreaming());
        // back in Preview without a camera the screen gives way to the no-connection screen
        assertEquals(NoConnectionActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheScreenEndsAStreamWithoutSignal() throws Exception {
        startStreamingWithoutSignal();
        // Pausing and stopping the activity, then idling, ends the no-signal stream.
        mController.pause().stop();
        idle();
        assertFalse(camera().isStreaming());
    }
}
