/*
 * Tests the YouTube parts of Streaming settings against a GoogleServer: signing in, replacing and
 * removing the account, a paged event list, creating an event, and failures from denied access,
 * short-lived tokens and revoked tokens. Before each test a new server is started with a fixed
 * ingestion address and the data manager singleton is cleared; after each test the current server
 * is stopped. The server's requests() record each call as "METHOD path" plus the grant type, and
 * tests compare these lists. Sign-in always ends in redirect, which builds an AppAuth response and
 * delivers it through onActivityResult. waitFor alternates sleeps with looper idling.
 */
package com.velnenor.extmonitorapp.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.client.util.DateTime;
import com.google.gson.JsonObject;
import com.velnenor.extmonitorapp.AppTest;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyString;
import com.velnenor.extmonitorapp.settings.SettingsStreamingActivity;
import com.velnenor.extmonitorapp.streaming.youtube.CreateYoutubeLiveEventActivity;
import com.velnenor.extmonitorapp.streaming.youtube.GoogleApiHelper;
import com.velnenor.extmonitorapp.streaming.youtube.YouTubeEventData;
import com.velnenor.extmonitorapp.streaming.youtube.YouTubeStreamingDataManager;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import youtube.GoogleServer;

/**
 * YouTube account, live events and event creation from Streaming settings, against the stand-in
 * for Google's servers (stubs/youtube). There is no Chrome on the host, so the app shows its own
 * "Chrome disabled" dialog; the test then does the browser's part and returns the redirect's
 * authorization response to the settings screen.
 */
public class YouTubeTest extends AppTest {
    /**
     * Every stream the server creates carries this ingestion address; tests expect it back in
     * YOUTUBE_LIVE_EVENT_URL.
     */
    private static final String INGEST = "rtmp://127.0.0.1:1935/live2";
    /**
     * A test may replace this field with a new server, so stopGoogle must stop the current one.
     */
    private GoogleServer mServer;

    @Before
    public void startGoogle() throws Exception {
        mServer = GoogleServer.start("Stand-in Channel", INGEST);
        // The Kotlin singleton is named "instance", which the base class does not clear.
        Field instance = YouTubeStreamingDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopGoogle() {
        // Stops whichever server mServer holds at the end, including one started during a test.
        mServer.stop();
    }

    @Test
    public void signInReplaceAndRemoveAccount() throws Exception {
        SettingsStreamingActivity activity = launch(SettingsStreamingActivity.class);
        // The live event row stays disabled until an account is signed in.
        assertFalse(activity.findViewById(R.id.youtube_live_event).isEnabled());
        click(activity.findViewById(R.id.youtube_account));
        click(latestDialog().findViewById(R.id.youtube_account_sign_in_logo));
        AlertDialog chrome = latestDialog();
        assertEquals(activity.getString(R.string.monitor_strings_settings_error_google_chrome_disable_message_txt),
                shadowOf(chrome).getMessage().toString());
        // The positive button leaves the app for the system app-details page of the browser
        // package named in the intent data.
        click(chrome.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.android.chrome", details.getDataString());

        redirect(activity, GoogleApiHelper.REQUEST_YOUTUBE_CHANNEL_AUTH);
        waitFor(() -> !pref(KeyString.YOUTUBE_ACCOUNT).isEmpty());
        // Sign-in costs exactly the authorization-code exchange and one channel lookup, in that
        // order.
        assertEquals("[POST /oauth2/v4/token authorization_code, GET /youtube/v3/channels]", mServer.requests().toString());
        assertEquals("Stand-in Channel", pref(KeyString.YOUTUBE_ACCOUNT));
        assertEquals("Stand-in Channel", rowText(activity, R.id.youtube_account));
        assertTrue(activity.findViewById(R.id.youtube_live_event).isEnabled());

        // Replace: sign in to another Google account; the chosen event is dropped.
        Preferences.getInstance(app()).putString(KeyString.YOUTUBE_LIVE_EVENT, "Earlier event");
        // A new server with a different channel name tells the replacement account apart from the
        // first, and keeps the same ingestion address.
        mServer.stop();
        mServer = GoogleServer.start("Second Channel", INGEST);
        click(activity.findViewById(R.id.youtube_account));
        // The positive button on the signed-in account dialog starts a new sign-in; the negative
        // button then closes the next dialog, as in signIn, before the test does the redirect.
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        click(latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        // The REPLACE request code is what makes the app drop the chosen event, as the empty
        // YOUTUBE_LIVE_EVENT below shows.
        redirect(activity, GoogleApiHelper.REQUEST_YOUTUBE_CHANNEL_AUTH_REPLACE);
        waitFor(() -> pref(KeyString.YOUTUBE_ACCOUNT).equals("Second Channel"));
        assertEquals("Second Channel", rowText(activity, R.id.youtube_account));
        assertEquals("", pref(KeyString.YOUTUBE_LIVE_EVENT));

        // Remove.
        String empty = activity.getString(R.string.monitor_strings_settings_values_empty_txt);
        click(activity.findViewById(R.id.youtube_account));
        // On the dialog for a signed-in account the negative button removes the account: the
        // preference empties, the row shows the empty-value text and the event row is disabled
        // again.
        click(latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("", pref(KeyString.YOUTUBE_ACCOUNT));
        assertEquals(empty, rowText(activity, R.id.youtube_account));
        assertFalse(activity.findViewById(R.id.youtube_live_event).isEnabled());
    }

    @Test
    public void chooseLiveEvent() throws Exception {
        // Event k is named "Event k" and ends up at list position k, because "create new" takes
        // position 0.
        for (int i = 1; i <= 51; i++) {
            mServer.addEvent("Event " + i);
        }
        SettingsStreamingActivity activity = signIn();
        AlertDialog picker = openPicker(activity);
        ListView list = picker.findViewById(R.id.list_view);
        // 51 events come in two pages of at most 50; "create new" heads the list.
        waitFor(() -> list.getCount() == 52);
        assertEquals(52, list.getCount());
        assertEquals(activity.getString(R.string.monitor_strings_create_new_youtube_live_event_txt), title(list, 0));
        assertEquals("Event 51", title(list, 51));
        // The positive button stays disabled until an item is chosen.
        assertFalse(picker.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        list.performItemClick(null, 2, 2);
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> pref(KeyString.YOUTUBE_LIVE_EVENT).equals("Event 2"));

        // Index 1 is the second broadcast added, "Event 2", which matches list position 2.
        JsonObject event = mServer.broadcasts().get(1);
        // boundStreamId links the broadcast to its stream, whose ingestion info supplies the URL
        // and key the app must have stored.
        String streamId = event.getAsJsonObject("contentDetails").get("boundStreamId").getAsString();
        assertEquals("Event 2", rowText(activity, R.id.youtube_live_event));
        assertEquals(INGEST, pref(KeyString.YOUTUBE_LIVE_EVENT_URL));
        assertEquals(streamName(streamId), pref(KeyString.YOUTUBE_LIVE_EVENT_KEY));
        assertEquals(streamId, pref(KeyString.YOUTUBE_LIVE_EVENT_STREAM_ID));
    }

    @Test
    public void createLiveEvent() throws Exception {
        SettingsStreamingActivity settings = signIn();
        AlertDialog picker = openPicker(settings);
        ((ListView) picker.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        // The started activity is only recorded, not run, so the test builds it from that intent.
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        CreateYoutubeLiveEventActivity create =
                Robolectric.buildActivity(CreateYoutubeLiveEventActivity.class, intent).setup().get();

        ((EditText) create.findViewById(R.id.title)).setText("Night show");
        ((EditText) create.findViewById(R.id.description)).setText("Live from the roof");
        click(create.findViewById(R.id.date));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date only reaches the activity through the dialog's positive button; the time works
        // the same way.
        date.updateDate(2031, Calendar.JANUARY, 15);
        click(date.getButton(DatePickerDialog.BUTTON_POSITIVE));
        click(create.findViewById(R.id.time));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(20, 30);
        click(time.getButton(TimePickerDialog.BUTTON_POSITIVE));
        click(create.findViewById(R.id.audience_adults));
        click(create.findViewById(R.id.privacy_unlisted));
        click(create.findViewById(R.id.latency_low));
        // The save button is looked up from the window's decor view rather than through
        // create.findViewById.
        click(create.getWindow().getDecorView().findViewById(R.id.save_button));
        String createdTitle = create.getString(R.string.monitor_strings_youtube_live_event_dialog_created_txt);
        // The "created" dialog appears only after the insert call returns, so the test polls for
        // its title.
        waitFor(() -> shadowOf(latestDialog()).getTitle().toString().equals(createdTitle));
        AlertDialog created = latestDialog();
        assertEquals(createdTitle, shadowOf(created).getTitle().toString());
        click(created.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The result is delivered by hand with the original intent, then idle() lets the settings
        // screen update its row and preferences.
        shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, null);
        idle();

        // The new event is the only broadcast, hence index 0.
        JsonObject broadcast = mServer.broadcasts().get(0);
        String streamId = broadcast.getAsJsonObject("contentDetails").get("boundStreamId").getAsString();
        assertEquals("Night show", rowText(settings, R.id.youtube_live_event));
        assertEquals("Night show", pref(KeyString.YOUTUBE_LIVE_EVENT));
        assertEquals(INGEST, pref(KeyString.YOUTUBE_LIVE_EVENT_URL));
        assertEquals(streamName(streamId), pref(KeyString.YOUTUBE_LIVE_EVENT_KEY));
        assertEquals(streamId, pref(KeyString.YOUTUBE_LIVE_EVENT_STREAM_ID));
        JsonObject snippet = broadcast.getAsJsonObject("snippet");
        assertEquals("Live from the roof", snippet.get("description").getAsString());
        Calendar start = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the expected instant is exactly 20:30:00.000
        // on 15 January 2031 in the default time zone. The app must therefore send the local pick
        // as the same absolute time in RFC 3339 form.
        start.clear();
        start.set(2031, Calendar.JANUARY, 15, 20, 30);
        assertEquals(start.getTimeInMillis(), DateTime.parseRfc3339(snippet.get("scheduledStartTime").getAsString()).getValue());
        assertEquals("unlisted", broadcast.getAsJsonObject("status").get("privacyStatus").getAsString());
        // Choosing the adults audience must send selfDeclaredMadeForKids as false.
        assertFalse(broadcast.getAsJsonObject("status").get("selfDeclaredMadeForKids").getAsBoolean());
        assertEquals("low", broadcast.getAsJsonObject("contentDetails").get("latencyPreference").getAsString());
    }


    @Test
    public void deniedAccessExpiredAndRevokedTokens() throws Exception {
        // The user denies access on Google's page: the redirect carries the error.
        SettingsStreamingActivity activity = launch(SettingsStreamingActivity.class);
        // The exception is built from a redirect carrying error=access_denied, so the result looks
        // like a user who declined on the consent page.
        shadowOf(activity).callOnActivityResult(GoogleApiHelper.REQUEST_YOUTUBE_CHANNEL_AUTH, Activity.RESULT_OK,
                AuthorizationException.fromOAuthRedirect(Uri.parse("com.velnenor.extmonitorapp:/Google?error=access_denied")).toIntent());
        idle();
        assertEquals(activity.getString(R.string.monitor_strings_settings_error_youtube_account_auth_canceled_txt),
                shadowOf(latestDialog()).getTitle().toString());
        assertEquals("", pref(KeyString.YOUTUBE_ACCOUNT));

        // Shorter than AppAuth's one-minute margin: every request needs a fresh token first.
        mServer.setTokenLifetime(30);
        // Requests 0 and 1 are the sign-in exchange and channel lookup, so subList(2, 4) holds the
        // first calls made for the event list.
        activity = signIn();
        AlertDialog picker = openPicker(activity);
        waitFor(() -> mServer.requests().contains("GET /youtube/v3/liveBroadcasts"));
        assertEquals("[POST /oauth2/v4/token refresh_token, GET /youtube/v3/liveBroadcasts]",
                mServer.requests().subList(2, 4).toString());
        // The picker is closed without a choice, leaving the account signed in for the revocation
        // cases.
        click(picker.getButton(AlertDialog.BUTTON_NEGATIVE));

        String authError = activity.getString(R.string.monitor_strings_settings_error_youtube_account_auth_txt);
        // After revocation the refresh that every request needs fails, and the app reports the
        // auth error message.
        mServer.revokeTokens();
        click(activity.findViewById(R.id.youtube_live_event));
        waitFor(() -> authError.equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
        assertEquals(authError, shadowOf(latestDialog()).getMessage().toString());

        // Signed in again (Replace), then revoked while the access token is still valid: the API answers 401 authError.
        mServer.setTokenLifetime(3600);
        click(activity.findViewById(R.id.youtube_account));
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        click(latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        redirect(activity, GoogleApiHelper.REQUEST_YOUTUBE_CHANNEL_AUTH_REPLACE);
        // Revoking waits until the channel lookup is the last request, so sign-in has finished and
        // its token is the one in use.
        waitFor(() -> mServer.requests().get(mServer.requests().size() - 1).equals("GET /youtube/v3/channels"));
        mServer.revokeTokens();
        click(activity.findViewById(R.id.youtube_live_event));
        waitFor(() -> authError.equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
        assertEquals(authError, shadowOf(latestDialog()).getMessage().toString());
        // The failing call is the last request: no refresh is tried after the API rejects the
        // token.
        assertEquals("GET /youtube/v3/liveBroadcasts", mServer.requests().get(mServer.requests().size() - 1));
    }

    private SettingsStreamingActivity signIn() throws Exception {
        // Follows the first test's sign-in, but the negative button closes the dialog instead of
        // opening app settings; the test waits until the account is stored.
        SettingsStreamingActivity activity = launch(SettingsStreamingActivity.class);
        click(activity.findViewById(R.id.youtube_account));
        click(latestDialog().findViewById(R.id.youtube_account_sign_in_logo));
        click(latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        redirect(activity, GoogleApiHelper.REQUEST_YOUTUBE_CHANNEL_AUTH);
        waitFor(() -> !pref(KeyString.YOUTUBE_ACCOUNT).isEmpty());
        return activity;
    }

    /** Opens the live event list from the settings row. */
    private static AlertDialog openPicker(Activity activity) throws InterruptedException {
        click(activity.findViewById(R.id.youtube_live_event));
        // The list view is polled for because the event list loads in the background before the
        // dialog shows it.
        waitFor(() -> latestDialog().findViewById(R.id.list_view) != null);
        return latestDialog();
    }

    /** The browser's part: Google redirects to the app with a code, and AppAuth returns it as the result. */
    static void redirect(Activity activity, int requestCode) {
        // The request only has to satisfy AppAuth's builder; what matters is its generated state,
        // which the response URI must carry to match.
        AuthorizationRequest request = new AuthorizationRequest.Builder(
                new AuthorizationServiceConfiguration(Uri.parse("https://accounts.google.com/o/oauth2/v2/auth"),
                        Uri.parse("https://www.googleapis.com/oauth2/v4/token")),
                "stand-in-client", ResponseTypeValues.CODE, Uri.parse("com.velnenor.extmonitorapp:/Google"))
                .setScopes("https://www.googleapis.com/auth/youtube").build();
        AuthorizationResponse response = new AuthorizationResponse.Builder(request)
                .fromUri(Uri.parse("com.velnenor.extmonitorapp:/Google?code=4%2Fcode&state=" + request.getState()))
                .build();
        // The caller chooses the request code, so the same helper covers both the first sign-in
        // and Replace.
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, response.toIntent());
    }

    private String pref(KeyString key) {
        // Reads through the Preferences singleton each time, so values written by background work
        // are seen.
        return Preferences.getInstance(app()).getString(key);
    }

    private String streamName(String streamId) {
        // Returns cdn.ingestionInfo.streamName of the server's stream record, the value the app is
        // expected to store as the stream key.
        return mServer.stream(streamId).getAsJsonObject("cdn").getAsJsonObject("ingestionInfo").get("streamName").getAsString();
    }

    private static void click(View view) {
        // Idling after each click lets handlers run and dialogs open before the next lookup.
        view.performClick();
        idle();
    }

    private static AlertDialog latestDialog() {
        // The cast assumes the latest dialog is an AlertDialog; the lookup returns null if none
        // has been shown.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String rowText(Activity activity, int row) {
        // Each settings row holds a text_description view that shows the row's current value.
        return ((TextView) activity.findViewById(row).findViewById(R.id.text_description)).getText().toString();
    }

    private static String title(ListView list, int position) {
        // Every list item, including "create new" at position 0, is a YouTubeEventData, so titles
        // compare directly.
        return ((YouTubeEventData) list.getItemAtPosition(position)).getTitle();
    }

    /** Lets the worker threads, the stand-in and the main looper run until the condition holds (10 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms sleep plus an idle; the loop ends quietly on timeout,
        // leaving the failure to the caller's assertions.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // A final idle runs even when the condition held at once, so pending main-looper work is
        // done before the caller continues.
        idle();
    }
}
