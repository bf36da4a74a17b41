/*
 * Fills in the streaming settings screen and checks both the stored preferences and what a
 * reopened screen shows, then opens its notes and privacy policy pages from the streaming screen.
 * Text rows are committed through done(), which sends the IME Done action and runs posted work;
 * list rows go through the base class tap and pick. The policy test finds a link's position on
 * screen from the TextView layout and taps it with raw touch events, so the link's own click
 * handling runs.
 */
package com.velnenor.extmonitorapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyString;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsStreamingScreensTest extends SettingsTestBase {

    private static EditText edit(android.app.Activity activity, int rowId) {
        return activity.findViewById(rowId).findViewById(R.id.edit_text);
    }

    /**
     * The screen checks and stores an edit on the Done action; idle then runs what that action
     * posts.
     */
    private static void done(EditText edit) {
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** RTMP URL (checked scheme), stream key (filtered, masked with a toggle) and list rows, kept after reopening. */
    @Test
    public void streamingRowsStoreAndShowTheirValues() {
        SettingsTopActivity top = launch(SettingsTopActivity.class);
        SettingsStreamingActivity streaming = open(top, R.id.streaming_settings);
        EditText url = edit(streaming, R.id.rtmp_url);
        // An http address is refused: a toast appears and the field is emptied, while the rtmp one
        // below is accepted.
        url.setText("http://host/live");
        done(url);
        assertEquals(streaming.getString(R.string.monitor_strings_settings_rtmp_url_error_toast_txt),
                ShadowToast.getTextOfLatestToast());
        assertEquals("", url.getText().toString());
        url.setText("rtmp://host/live");
        done(url);

        EditText key = edit(streaming, R.id.rtmp_stream_key);
        key.setText("abc");
        // Neither append reaches the stored key, which stays abc here and after reopening.
        key.getText().append("x y");
        key.getText().append("\u00e9");
        done(key);
        assertTrue(key.getTransformationMethod() instanceof PasswordTransformationMethod);
        TextInputLayout keyLayout = streaming.findViewById(R.id.rtmp_stream_key).findViewById(R.id.edit_layout);
        // The key field is masked and has a password toggle; tapping its end icon removes the
        // mask.
        assertEquals(TextInputLayout.END_ICON_PASSWORD_TOGGLE, keyLayout.getEndIconMode());
        keyLayout.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        assertNull(key.getTransformationMethod());

        tap(streaming, R.id.video_quality);
        // pick takes the third label from valuesWithBitrate(), which is stored as HIGH and shown
        // as High.
        pick(KeyEnum.StreamingVideoQuality.valuesWithBitrate()[2]);
        tap(streaming, R.id.network_setting);
        pick("Wi-Fi and mobile");
        assertEquals("rtmp://host/live", prefs().getString(KeyString.RTMP_URL));
        assertEquals("abc", prefs().getString(KeyString.RTMP_STREAM_KEY));
        assertEquals(KeyEnum.StreamingVideoQuality.HIGH, prefs().getEnum(KeyEnum.STREAMING_VIDEO_QUALITY));

        SettingsStreamingActivity again = open(top, R.id.streaming_settings);
        assertEquals("rtmp://host/live", edit(again, R.id.rtmp_url).getText().toString());
        assertEquals("abc", edit(again, R.id.rtmp_stream_key).getText().toString());
        assertEquals("High", description(again, R.id.video_quality));
        assertEquals("Stream over Wi-Fi and mobile", description(again, R.id.network_setting));
        // Resolution and sample rate were never touched and show 1920x1080 and 48 kHz.
        assertEquals("1920x1080", description(again, R.id.video_resolution));
        assertEquals("48 kHz", description(again, R.id.audio_sample_rate));
    }

    @Test
    public void notesOfUseShowsBothTexts() {
        SettingsStreamingActivity streaming = launch(SettingsStreamingActivity.class);
        SettingsNotesOfUseActivity notes = open(streaming, R.id.notes_on_use);
        assertEquals(notes.getString(R.string.monitor_strings_note_on_use_streaming_service_description_txt),
                ((TextView) notes.findViewById(R.id.text1)).getText().toString());
        assertEquals(notes.getString(R.string.monitor_strings_note_on_use_description_txt),
                ((TextView) notes.findViewById(R.id.text2)).getText().toString());
    }

    /** The policy links are tappable and open the browser on their address. */
    @Test
    public void privacyPolicyLinksOpenTheirPages() {
        SettingsStreamingActivity streaming = launch(SettingsStreamingActivity.class);
        SettingsPrivacyPolicyActivity policy = open(streaming, R.id.privacy_policy);
        TextView links = policy.findViewById(R.id.link_text);
        Spanned text = (Spanned) links.getText();
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        // There are three links, and the third points at the URL held in its string resource.
        assertEquals(3, spans.length);
        assertEquals(policy.getString(R.string.monitor_strings_url_youtube_tos_txt), spans[2].getURL());

        // One character into the second span keeps the tap inside that link; x and y add the
        // TextView's padding because layout coordinates start inside it.
        int offset = text.getSpanStart(spans[1]) + 1;
        Layout layout = links.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + links.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + links.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, act as a tap on the link, which starts
        // a VIEW intent for the second link's URL.
        links.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        links.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        Intent browser = shadowOf(policy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(policy.getString(R.string.monitor_strings_url_google_pp_txt), browser.getDataString());
    }
}
