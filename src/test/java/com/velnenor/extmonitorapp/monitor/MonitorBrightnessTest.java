/*
 * Checks the brightness control of the monitor screen. The slider, opened from the overlay, sets
 * the window's brightness and stores it in the preferences. A long press on its button opens the
 * dim-layer test screen only when test mode is on.
 */
package com.velnenor.extmonitorapp.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.velnenor.extmonitorapp.DimLayerTestActivity;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MonitorBrightnessTest extends MonitorScreenTest {
    @Test
    public void brightnessBarSetsTheWindowAndIsStored() {
        start();
        // A tap at the screen's middle shows the overlay, where the brightness button is.
        tap(600, 300);
        tap(R.id.brightness);
        SeekBar bar = view(R.id.brightness_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        float[] at = centre(R.id.brightness_bar);
        // Drags from the bar's centre a quarter of its width to the right over 300 ms, so a 0 to
        // 100 bar moves from about 50 to about 75, hence the range 60 to 90. Progress, stored
        // value and window brightness must all agree, for example 75 giving 0.75.
        drag(at[0], at[1], at[0] + bar.getWidth() / 4f, at[1], 300);
        int stored = pref().getInt(Preferences.KeyInt.BRIGHTNESS_VALUE);
        assertTrue(stored > 60 && stored < 90);
        assertEquals(stored, bar.getProgress());
        assertEquals(stored / 100f, mActivity.getWindow().getAttributes().screenBrightness, 0.001f);
        tap(600, 100); // a tap elsewhere closes the bar first, the overlay stays
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.overlay).getVisibility());
    }

    @Test
    public void longPressOpensTheDimLayerTestScreenInTestModeOnly() {
        start();
        tap(600, 300);
        float[] at = centre(R.id.brightness);
        // A drag that never moves and is held 1000 ms is a long press on the brightness button;
        // without test mode it must start no activity.
        drag(at[0], at[1], at[0], at[1], 1000);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        // The first screen is finished and the preference set before a second start, so the new
        // activity has test mode on. The button's centre from the first screen is reused, as the
        // layout is the same.
        mActivity.finish();
        idle();
        pref().putBoolean(Preferences.KeyBoolean.ENABLE_TEST_MODE, true);
        start();
        tap(600, 300);
        drag(at[0], at[1], at[0], at[1], 1000);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(DimLayerTestActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent builds the dim-layer screen itself, so its own touch handling can be
        // checked.
        DimLayerTestActivity dim = Robolectric.buildActivity(DimLayerTestActivity.class, intent).setup().get();
        dim.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(dim.isFinishing()); // any touch closes it
    }
}
