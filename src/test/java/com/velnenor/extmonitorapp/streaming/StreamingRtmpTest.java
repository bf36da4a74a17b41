package com.velnenor.extmonitorapp.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyBoolean;

import org.junit.Test;

import java.util.List;

public class StreamingRtmpTest extends StreamingScreenTest {
    @Test
    public void streamsToACustomRtmpServer() throws Exception {
        String url = startServer();
        consented();
        customRtmp(url, "key1");
        device();
        start();
        // the camera plugged in before the start is reported connected: its picture, not "Camera disconnected"
        assertEquals(View.GONE, view(R.id.no_camera).getVisibility());

        click(R.id.streaming);
        dialog(R.string.monitor_strings_dialog_start_streaming_message_txt);
        TextView shownUrl = dialog().findViewById(R.id.stream_url_content).findViewById(R.id.content_txt);
        assertEquals(url, shownUrl.getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, view(R.id.stop_streaming).getVisibility());
        assertEquals(app().getString(R.string.monitor_strings_accessibility_streaming_stop_txt),
                view(R.id.streaming).getContentDescription());
        waitForServer(() -> publishes("key1") == 1);
        TextView bitrate = view(R.id.streaming_bitrate);
        waitFor(() -> bitrate.getText().toString().matches("[1-9][0-9.]* Mbps"));

        click(R.id.mute);
        assertTrue(pref().getBoolean(KeyBoolean.ENABLE_MUTE));
        assertEquals(app().getString(R.string.monitor_strings_accessibility_streaming_mute_on_txt),
                view(R.id.mute).getContentDescription());
        waitForServer(() -> {
            List<byte[]> tags = recorded("key1");
            return allZero(tags.get(tags.size() - 1), 3);
        });

        mActivity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        dialog(R.string.monitor_strings_dialog_end_streaming_message_txt);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(camera().isStreaming());
        click(R.id.stop_streaming);
        dialog(R.string.monitor_strings_dialog_end_streaming_message_txt);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(camera().isStreaming());
        assertEquals(View.GONE, view(R.id.stop_streaming).getVisibility());
        // reverse and mirroring, off while streaming, are enabled again 2 s after the camera reopens
        idleFor(2000);
        assertTrue(view(R.id.reverse_button).isEnabled());
        assertTrue(view(R.id.screen_mirroring).isEnabled());

        // Under Robolectric the video encoder gets no camera frames, so what arrives is audio: the microphone's
        // signal in raw AAC frames (packet type 1; the host's codec passes the PCM through), then silence once muted.
        List<byte[]> tags = recorded("key1");
        assertTrue(tags.stream().anyMatch(tag -> tag[0] == 8 && tag[2] == 1 && !allZero(tag, 3)));
        assertTrue(tags.stream().noneMatch(tag -> tag[0] == 9));
    }
}
