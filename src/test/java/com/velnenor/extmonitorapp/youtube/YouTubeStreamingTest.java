/*
 * Runs one streaming session from the monitor screen against a GoogleServer whose events point at
 * the RTMP server from startServer(). The test clears the data manager singleton, signs in through
 * Streaming settings, picks the only event and selects YouTube as the streaming account. It then
 * streams twice with the same stream key. The first run must publish once and send two token
 * refreshes and one liveBroadcasts lookup. Before the second run the broadcast is deleted, so
 * after publishing the app shows the completed-event error, stops the camera and opens settings.
 */
package com.velnenor.extmonitorapp.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyString;
import com.velnenor.extmonitorapp.settings.SettingsStreamingActivity;
import com.velnenor.extmonitorapp.streaming.StreamingScreenTest;
import com.velnenor.extmonitorapp.streaming.youtube.GoogleApiHelper;
import com.velnenor.extmonitorapp.streaming.youtube.YouTubeStreamingDataManager;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import youtube.GoogleServer;

/**
 * Streaming mode to the chosen YouTube event: the event's ingestion address is the local RTMP server, Google is the
 * stand-in (stubs/youtube). Access tokens last 30 s, less than AppAuth's one-minute margin, so each use refreshes.
 */
public class YouTubeStreamingTest extends StreamingScreenTest {
    @Test
    public void streamsToTheChosenEventAndChecksItsStream() throws Exception {
        // Clearing the static "instance" field means the data manager is built fresh, so no
        // account or event from an earlier test carries over; setAccessible lets the reflective
        // write work whatever the field's access modifier.
        Field instance = YouTubeStreamingDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The server starts before the try, so the finally block only runs once google holds a
        // server.
        GoogleServer google = GoogleServer.start("Stand-in Channel", startServer());
        try {
            google.setTokenLifetime(30);
            JsonObject event = google.addEvent("Evening event");
            SettingsStreamingActivity settings = launch(SettingsStreamingActivity.class);
            YouTubeTest.redirect(settings, GoogleApiHelper.REQUEST_YOUTUBE_CHANNEL_AUTH);
            // The account preference fills only after the code exchange and channel lookup, so the
            // event row can be used from here on.
            waitFor(() -> !pref().getString(KeyString.YOUTUBE_ACCOUNT).isEmpty());
            settings.findViewById(R.id.youtube_live_event).performClick();
            waitFor(() -> dialog() != null && dialog().findViewById(R.id.list_view) != null);
            AlertDialog picker = dialog();
            ((ListView) picker.findViewById(R.id.list_view)).performItemClick(null, 1, 1);
            picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> pref().getString(KeyString.YOUTUBE_LIVE_EVENT).equals("Evening event"));
            // Selecting the YouTube streaming account makes the monitor screen stream to the
            // chosen event rather than to another account.
            pref().putEnum(KeyEnum.STREAMING_ACCOUNT, KeyEnum.StreamingAccount.YouTube);
            // The key is read once and reused for both runs; the second run counts a second
            // publish under it.
            String key = pref().getString(KeyString.YOUTUBE_LIVE_EVENT_KEY);
            consented();
            device();
            start();

            // The event exists: the token is refreshed, the stream reaches its ingestion address, the check passes.
            int from = google.requests().size();
            click(R.id.streaming);
            dialog(R.string.monitor_strings_dialog_start_streaming_message_txt);
            press(DialogInterface.BUTTON_POSITIVE);
            waitForServer(() -> publishes(key) == 1);
            // The test waits until all three requests have arrived, so the list is never compared
            // while one is still in flight.
            waitFor(() -> google.requests().size() == from + 3);
            assertEquals("[POST /oauth2/v4/token refresh_token, POST /oauth2/v4/token refresh_token,"
                    + " GET /youtube/v3/liveBroadcasts]", google.requests().subList(from, from + 3).toString());
            // The app gets a second to run its check; streaming must still be on afterwards.
            idleFor(1000);
            assertTrue(camera().isStreaming());
            click(R.id.stop_streaming);
            press(DialogInterface.BUTTON_POSITIVE);

            // Deleted on YouTube: after the connection the check finds no event bound to the stream.
            google.deleteBroadcast(event.get("id").getAsString());
            click(R.id.streaming);
            press(DialogInterface.BUTTON_POSITIVE);
            // A second publish shows the stream connected before the missing event was found.
            waitForServer(() -> publishes(key) == 2);
            String completed = app().getString(R.string.monitor_strings_streaming_error_completed_live_event_message_txt);
            // String.valueOf turns a null message into "null", so the comparison cannot throw
            // while the dialog is not yet shown.
            waitFor(() -> completed.equals(String.valueOf(shadowOf(dialog()).getMessage())));
            dialog(R.string.monitor_strings_streaming_error_completed_live_event_message_txt);
            assertFalse(camera().isStreaming());
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(SettingsStreamingActivity.class.getName(),
                    shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
            List<String> requests = google.requests();
            // The failed check is the last request, so nothing was retried after it.
            assertEquals("GET /youtube/v3/liveBroadcasts", requests.get(requests.size() - 1));
        } finally {
            google.stop();
        }
    }
}
