/*
 * Checks how the streaming screen reacts to the network. The radio indicator's text and icon
 * follow callbacks delivered by hand to every registered network callback. Leaving the screen
 * before permissions are granted must not throw when callbacks are unregistered strictly. A link
 * in the privacy policy dialog starts a browser intent. All three tests use the
 * StreamingScreenTest setup and start in streaming mode.
 */
package com.velnenor.extmonitorapp.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velnenor.extmonitorapp.HostDevice;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyBoolean;

import org.junit.Test;

public class StreamingNetworkTest extends StreamingScreenTest {
    @Test
    public void networkIndicatorFollowsTheDefaultNetwork() {
        consented();
        device();
        start();
        TextView text = view(R.id.radio_strength_text);
        View icon = view(R.id.radio_strength_icon);
        // Before any capabilities callback the text reads "Offline", even though device() set a
        // connected Wi-Fi network info.
        assertEquals("Offline", text.getText().toString());

        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        Network wifi = cm.getActiveNetwork();
        // HostDevice.wifi() supplies Wi-Fi capabilities, and passing them to each callback is what
        // turns the text to "Wi-Fi".
        NetworkCapabilities capabilities = HostDevice.wifi();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(wifi, capabilities);
        }
        idle();
        assertEquals("Wi-Fi", text.getText().toString());
        assertEquals(View.VISIBLE, icon.getVisibility());
        // the host's WifiManager puts every RSSI at level 0
        assertEquals(app().getString(R.string.monitor_strings_accessibility_wifi_signal_disconnected_txt),
                icon.getContentDescription());

        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            // Losing that same network turns the text back to "Offline" and hides the icon.
            callback.onLost(wifi);
        }
        idle();
        assertEquals("Offline", text.getText().toString());
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void leavingBeforeTheCameraAndMicrophoneAreGrantedDoesNotFail() {
        // as on a device, unregistering a network callback that was never registered throws
        shadowOf(app().getSystemService(ConnectivityManager.class)).setStrictUnregistration(true);
        consented();
        // Everything device() does except granting camera and microphone, so start() ends at the
        // permission request.
        HostDevice.setBattery(app(), 80);
        HostDevice.attachCamera(app());
        HostDevice.finishFirstBoot(app());
        start();
        // the screen asked for the permissions and is left: onPause stops the network indicator
        mController.pause().stop();
    }

    @Test
    public void privacyPolicyLinksOpenInTheBrowser() {
        // Only the notes are marked confirmed, so the privacy dialog is the one showing after
        // start.
        pref().putBoolean(KeyBoolean.NOTES_ON_USE_VER2_CONFIRMED, true);
        device();
        start();
        AlertDialog privacy = dialog(R.string.monitor_strings_streaming_privacy_policy_title_txt);
        TextView links = privacy.findViewById(R.id.dialog_msg_link_text);
        Spanned text = (Spanned) links.getText();
        // The first URL span in the link text is taken; its start plus one puts the touch inside
        // the link rather than on its edge.
        URLSpan terms = text.getSpans(0, text.length(), URLSpan.class)[0];
        int offset = text.getSpanStart(terms) + 1;
        Layout layout = links.getLayout();
        int line = layout.getLineForOffset(offset);
        // x is the glyph's horizontal position and y the middle of its line, both shifted by the
        // view's padding so they are in the view's own coordinates, as touch events use.
        float x = links.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        float y = links.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point make up a tap.
        links.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        links.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();

        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app().getString(R.string.monitor_strings_url_google_tos_txt), browser.getDataString());
        // The intent is read from the application's started activities and must carry NEW_TASK.
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
