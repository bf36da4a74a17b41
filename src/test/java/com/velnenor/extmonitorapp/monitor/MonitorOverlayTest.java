/*
 * Checks the overlay of the monitor screen. A tap at the screen's middle toggles it and swaps the
 * root view's accessibility text between the hide and show wording. The screen lock hides the
 * overlay's buttons and is stored in the preferences until a second tap on it.
 */
package com.velnenor.extmonitorapp.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;

import org.junit.Test;

public class MonitorOverlayTest extends MonitorScreenTest {
    /**
     * The overlay buttons the screen lock must hide. The lock button is left out because it stays
     * visible so it can unlock.
     */
    private static final int[] BUTTONS = {R.id.reverse_button, R.id.brightness, R.id.settings, R.id.disp_button,
            R.id.mode_switch_button, R.id.screen_mirroring, R.id.monitor_assist_button};

    @Test
    public void tapShowsAndHidesTheOverlay() {
        start();
        View overlay = view(R.id.overlay);
        View root = fragment().getView();
        // After start the overlay is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        tap(600, 300);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(mActivity.getString(R.string.monitor_strings_accessibility_hide_overlay_ui_txt),
                root.getContentDescription());
        tap(600, 300);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(mActivity.getString(R.string.monitor_strings_accessibility_show_overlay_ui_txt),
                root.getContentDescription());
    }

    @Test
    public void screenLockHidesTheButtonsUntilUnlocked() {
        start();
        tap(600, 300);
        tap(R.id.screen_lock);
        for (int id : BUTTONS) {
            assertEquals(View.INVISIBLE, view(id).getVisibility());
        }
        assertEquals(View.VISIBLE, view(R.id.screen_lock).getVisibility());
        assertTrue(pref().getBoolean(Preferences.KeyBoolean.ENABLE_SCREEN_LOCK));
        // A second tap on the lock must bring every listed button back.
        tap(R.id.screen_lock);
        for (int id : BUTTONS) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
    }
}
