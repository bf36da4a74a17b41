/*
 * Runs the recording-profile self test from the debug settings screen under a userdebug build and
 * checks the toast's result line.
 */
package com.velnenor.extmonitorapp.recording;

import static org.junit.Assert.assertEquals;

import com.velnenor.extmonitorapp.AppTest;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.settings.SettingsDebugActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

public class RecordingProfileCheckTest extends AppTest {
    /** The debug settings' "run test" matches every row of the profile table: no row fails. */
    @Test
    public void debugSettingsRunTheRecordingProfileSelfTest() {
        // The build type is set before the debug screen is launched.
        ShadowBuild.setType("userdebug");
        SettingsDebugActivity debug = launch(SettingsDebugActivity.class);
        debug.findViewById(R.id.run_test).performClick();
        // Runs the posted work so the toast exists before it is read.
        idle();
        assertEquals("RecordingParams Result: fails 0 / 208", ShadowToast.getTextOfLatestToast());
    }
}
