/*
 * Drives the monitor preview with touch gestures and checks three zoom behaviours. A double tap
 * toggles the surface between 2x and 1x, showing the zoom indicator and texture only while zoomed.
 * A pinch scales and a drag pans, and each value is written to preferences as it changes. With
 * customisation on, a long press on the indicator lets it be dragged to a new stored offset. Each
 * assertion reads the view's scale or translation and checks that the matching preference agrees.
 */
package com.velnenor.extmonitorapp.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.View;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyBoolean;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyFloat;

import org.junit.Test;

public class MonitorZoomTest extends MonitorScreenTest {
    @Test
    public void doubleTapZoomsInToTwiceAndBackWithTheIndicator() {
        start();
        View surface = view(R.id.surface);
        // The first double tap zooms to exactly 2x, and the view's scale and the stored ZOOM_SCALE
        // must agree.
        doubleTap(600, 300);
        assertEquals(2f, surface.getScaleX(), 0.001f);
        assertEquals(2f, pref().getFloat(KeyFloat.ZOOM_SCALE), 0.001f);
        assertEquals(View.VISIBLE, view(R.id.zoom_indicator_group).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.zoom_texture).getVisibility());
        // A second double tap at the same point returns to 1x and hides the whole indicator group.
        doubleTap(600, 300);
        assertEquals(1f, surface.getScaleX(), 0.001f);
        assertEquals(1f, pref().getFloat(KeyFloat.ZOOM_SCALE), 0.001f);
        assertEquals(View.GONE, view(R.id.zoom_indicator_group).getVisibility());
    }

    @Test
    public void pinchZoomsAndDragMovesUnlessTheScreenIsLocked() {
        start();
        View surface = view(R.id.surface);
        pinch(780, 360, 200, 500);
        float scale = surface.getScaleX();
        // The pinch result is checked only against bounds: above 1.2 and no more than 4.
        assertTrue(scale > 1.2f && scale <= 4f);
        assertEquals(scale, pref().getFloat(KeyFloat.ZOOM_SCALE), 0.001f);
        float translation = surface.getTranslationX();
        drag(700, 360, 780, 360, 300);
        // A drag from x 700 to x 780 pans by the finger's 80 px, within 1 px.
        assertEquals(translation + 80, surface.getTranslationX(), 1);
        assertEquals(surface.getTranslationX(), pref().getFloat(KeyFloat.ZOOM_TRANSLATION_X), 0.001f);

        // The tap brings up the overlay so the lock button can be tapped; with the lock on, the
        // reverse pinch must leave the scale unchanged.
        tap(600, 300);
        tap(R.id.screen_lock);
        pinch(780, 360, 500, 150);
        assertEquals(scale, surface.getScaleX(), 0.001f);
    }

    @Test
    public void indicatorIsMovedByLongPressAndDragWhenCustomisationIsOn() {
        // Indicator customisation is turned on before the screen starts.
        pref().putBoolean(KeyBoolean.ENABLE_ZOOM_INDICATOR_CUSTOMIZATION, true);
        start();
        doubleTap(600, 300);
        float height = mActivity.getResources().getDimensionPixelSize(R.dimen.scale_indicator_height);
        float margin = mActivity.getResources().getDimensionPixelSize(R.dimen.scale_indicator_margin_start);
        // The expected bounds sit margin in from the left and margin up from the 720 px bottom
        // edge, with a 16:9 width truncated to whole pixels.
        RectF indicator = new RectF(margin, 720 - margin - height, margin + (int) (height * 16 / 9), 720 - margin);
        // Start and end are the same point, so this drag is a press held in place, longer than the
        // 300 used for the moving drags.
        drag(indicator.centerX(), indicator.centerY(), indicator.centerX(), indicator.centerY(), 1000);
        assertEquals(View.VISIBLE, view(R.id.indicator_customize).getVisibility());
        assertNotNull(view(R.id.surface).getForeground()); // the preview is darkened
        drag(indicator.centerX(), indicator.centerY(), indicator.centerX() + 300, indicator.centerY() - 100, 300);
        tap(R.id.indicator_customize_done);
        assertEquals(View.GONE, view(R.id.indicator_customize).getVisibility());
        assertNull(view(R.id.surface).getForeground());
        // the first move is where the drag starts from
        assertEquals(270, pref().getFloat(KeyFloat.ZOOM_INDICATOR_TRANSLATION_X), 1);
        // Both stored offsets fall a tenth short of the finger's travel: 270 of 300 and -90 of
        // -100.
        assertEquals(-90, pref().getFloat(KeyFloat.ZOOM_INDICATOR_TRANSLATION_Y), 1);
    }
}
