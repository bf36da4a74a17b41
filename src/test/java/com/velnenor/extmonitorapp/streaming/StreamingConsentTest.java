/*
 * Walks the consent dialogs that appear when the app starts in streaming mode, using the
 * StreamingScreenTest helpers: device() prepares the device, start() launches in Streaming, and
 * dialog(id) asserts the top dialog's message or title before press or tick answers it. The
 * accepting test expects the dialogs in a fixed order, each one appearing only after the previous
 * one is answered. The declining test checks that refusing the first dialog puts the app back in
 * Monitor mode.
 */
package com.velnenor.extmonitorapp.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.view.View;

import com.velnenor.extmonitorapp.MonitorProFragment;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyBoolean;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;

import org.junit.Test;

public class StreamingConsentTest extends StreamingScreenTest {
    /** Ticks a consent dialog's check box, which is what enables its OK button. */
    private static void tick(AlertDialog dialog) {
        // The OK button starts disabled and only the check box enables it; both states are
        // asserted before it is pressed.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.findViewById(R.id.checkbox).performClick();
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void enteringStreamingModeAsksForNetworkUseNotesAndPrivacyPolicy() {
        // With a package of this name installed, the streaming start first shows the
        // cta_permission dialog. Camera and microphone consent is already stored, and pressing
        // that dialog's positive button leads to CTA_NETWORK_CONFIRMED.
        PackageInfo cta = new PackageInfo();
        cta.packageName = "com.velnenor.cta";
        shadowOf(app().getPackageManager()).installPackage(cta);
        pref().putBoolean(KeyBoolean.CTA_CAMERA_MIC_CONFIRMED, true);
        device();
        start();

        dialog(R.string.monitor_strings_cta_permission_dialog_title_txt);
        press(DialogInterface.BUTTON_POSITIVE);
        tick(dialog(R.string.monitor_strings_settings_notes_on_use_streaming_txt));
        AlertDialog privacy = dialog(R.string.monitor_strings_streaming_privacy_policy_title_txt);
        // Here the privacy dialog hides its link text view, whereas StreamingNetworkTest, without
        // that package, taps a link in it.
        assertEquals(View.GONE, privacy.findViewById(R.id.dialog_msg_link_text).getVisibility());
        tick(privacy);

        assertTrue(pref().getBoolean(KeyBoolean.CTA_NETWORK_CONFIRMED));
        assertTrue(pref().getBoolean(KeyBoolean.NOTES_ON_USE_VER2_CONFIRMED));
        assertTrue(pref().getBoolean(KeyBoolean.PRIVACY_POLICY_VER2_CONFIRMED));
        // in Preview the streaming button answers: no stream URL is set yet
        click(R.id.streaming);
        dialog(R.string.monitor_strings_streaming_error_no_rtmp_stream_key_message_txt);
    }

    @Test
    public void decliningReturnsToThePreviousMode() {
        device();
        start();

        // With no consent stored, the notes dialog comes first, and its negative button declines.
        dialog(R.string.monitor_strings_settings_notes_on_use_streaming_txt);
        press(DialogInterface.BUTTON_NEGATIVE);
        // Declining sets the launch mode back to Monitor, puts MonitorProFragment in the
        // container, and stores no consent.
        assertEquals(KeyEnum.LaunchMode.Monitor, pref().getEnum(KeyEnum.LAUNCH_MODE));
        assertTrue(fragment() instanceof MonitorProFragment);
        assertFalse(pref().getBoolean(KeyBoolean.NOTES_ON_USE_VER2_CONFIRMED));
    }
}
