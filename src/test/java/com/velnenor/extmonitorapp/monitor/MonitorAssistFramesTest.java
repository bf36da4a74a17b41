/*
 * Robolectric tests that push a made-up camera frame into the monitor screen's image reader and
 * read back the bitmaps drawn by the zebra, waveform, false-colour and zoom-preview views.
 * Preferences turn the assists on before start. frame then hands the fragment's
 * ImageReaderController a frame whose left half has luma 235 and right half luma 16, and lets 200
 * ms pass. shown takes each view's bitmap from its shadow, and the assertions check pixels at
 * points placed in the bright or the dark half of the preview rectangle.
 */
package com.velnenor.extmonitorapp.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.velnenor.extmonitorapp.MonitorProFragmentBase;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.imagereader.ImageReaderController;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyIntArray;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

/** The assists from camera frames whose left half is at 100 % (luma 235) and right half at 0 % (luma 16). */
public class MonitorAssistFramesTest extends MonitorScreenTest {
    private void frame() throws Exception {
        MonitorHost.frame(field(fragment(), MonitorProFragmentBase.class, "mImageReaderController"), 235, 16);
        // Gives the frame's processing and the redraw time on the main looper before any bitmap is
        // read.
        idleFor(200);
    }

    private Bitmap shown(int id) {
        // Fails with a ClassCastException if the view's shadow is not a MonitorHost.Texture.
        MonitorHost.Texture texture = Shadow.extract(view(id));
        return texture.bitmap();
    }

    /** How many pixels in a box of the bitmap are drawn at all. */
    private static int drawn(Bitmap bitmap, float left, float top, float right, float bottom) {
        int count = 0;
        // The start is truncated to int and the end is compared as a float. For example, a box
        // from 10.5 to 110.5 counts columns 10 to 110, which is 101 columns. A box outside the
        // bitmap makes getPixel throw.
        for (int y = (int) top; y < bottom; y++) {
            for (int x = (int) left; x < right; x++) {
                count += Color.alpha(bitmap.getPixel(x, y)) != 0 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void waveformAndZebraOfAFrameAndMirroringOfThem() throws Exception {
        pref().putEnum(KeyEnum.PREVIEW_SIZE, KeyEnum.PreviewSize.UP_TO_HD);
        pref().putEnum(KeyEnum.ZEBRA_MODE, KeyEnum.ZebraMode.ON);
        pref().putEnum(KeyEnum.WAVE_FORM_MODE, KeyEnum.WaveFormMode.Y_LARGE);
        start();
        frame();
        RectF image = previewRect();
        // image.left + quarter is the middle of the bright half, and image.right - quarter is the
        // middle of the dark half.
        float quarter = image.width() / 4;
        // zebra (100 % to 109 %): stripes over the bright half only
        Bitmap zebra = shown(R.id.zebra);
        int box = 100 * 100;
        // About half of the 10,000 pixels are stripes, with a tolerance of 500 pixels; the dark
        // half must have none.
        assertEquals(box / 2, drawn(zebra, image.left + quarter, 300, image.left + quarter + 100, 400), box / 20);
        assertEquals(0, drawn(zebra, image.right - quarter - 100, 300, image.right - quarter, 400));
        // waveform: the bright half's columns trace at level 235, the dark half's at level 16
        Bitmap wave = shown(R.id.wave_form);
        float height = mActivity.getResources().getDimensionPixelSize(R.dimen.waveform_large_height);
        float top = image.bottom - height;
        // Level L is drawn at row top + (255 - L + 0.5)·height/256. With a height of 256, level
        // 235 lands at top+20 and level 16 at top+239.
        int high = (int) (top + (255 - 235 + 0.5f) * height / 256);
        int low = (int) (top + (255 - 16 + 0.5f) * height / 256);
        assertEquals(Color.WHITE, wave.getPixel((int) (image.left + quarter), high));
        assertEquals(Color.WHITE, wave.getPixel((int) (image.right - quarter), low));
        assertNotEquals(Color.WHITE, wave.getPixel((int) (image.left + quarter), low));
        assertNotEquals(Color.WHITE, wave.getPixel((int) (image.right - quarter), high));

        tap(600, 300);
        // The screen is tapped first, then mirroring is turned on. After 2.5 s a new frame is
        // sent, and the bright half now appears on the right, so the zebra switches sides.
        tap(R.id.screen_mirroring);
        idleFor(2500);
        frame();
        zebra = shown(R.id.zebra);
        assertEquals(0, drawn(zebra, image.left + quarter, 300, image.left + quarter + 100, 400));
        assertEquals(box / 2, drawn(zebra, image.right - quarter - 100, 300, image.right - quarter, 400), box / 20);
    }

    @Test
    public void falseColourOfAFrameWithItsLegend() throws Exception {
        pref().putEnum(KeyEnum.PREVIEW_SIZE, KeyEnum.PreviewSize.UP_TO_HD);
        pref().putEnum(KeyEnum.FALSE_COLOR_MODE, KeyEnum.FalseColorMode.ON);
        start();
        frame();
        // Groups of four values. ranges[1] and ranges[9] are the "from" values of the first and
        // third groups, and ranges[3] and ranges[11] are their colours.
        int[] ranges = pref().getIntArray(KeyIntArray.FALSE_COLOR_ON); // (position, from %, to %, colour)...
        RectF image = previewRect();
        Bitmap shown = shown(R.id.false_color);
        assertEquals(-7, ranges[1]);
        assertEquals(100, ranges[9]);
        // The bright half (100 %) takes the colour of the third group, which starts at 100. The
        // dark half takes the first group's colour, which starts at -7.
        assertEquals(ranges[11], shown.getPixel((int) (image.left + image.width() / 4), 360));
        assertEquals(ranges[3], shown.getPixel((int) (image.right - image.width() / 4), 360));
        assertEquals(View.VISIBLE, view(R.id.false_color_bar).getVisibility());
    }

    @Test
    public void zoomPreviewShowsTheWholeFrameInTheIndicator() throws Exception {
        pref().putEnum(KeyEnum.PREVIEW_SIZE, KeyEnum.PreviewSize.UP_TO_HD);
        start();
        doubleTap(600, 300);
        assertEquals(View.VISIBLE, view(R.id.zoom_indicator_group).getVisibility());
        frame();
        Bitmap shown = shown(R.id.zoom_preview);
        // The rectangle starts inverted so that the first drawn pixel sets all four sides. If
        // nothing is drawn, its width stays negative and the size check fails.
        Rect box = new Rect(shown.getWidth(), shown.getHeight(), 0, 0); // what is drawn: the indicator's image
        for (int y = 0; y < shown.getHeight(); y++) {
            for (int x = 0; x < shown.getWidth(); x++) {
                if (Color.alpha(shown.getPixel(x, y)) != 0) {
                    box.set(Math.min(box.left, x), Math.min(box.top, y), Math.max(box.right, x), Math.max(box.bottom, y));
                }
            }
        }
        // The indicator is narrower than the screen but not a dot. Its left quarter shows the
        // bright half as white and its right quarter shows the dark half as black.
        assertTrue(box.width() > 100 && box.width() < 600);
        assertEquals(Color.WHITE, shown.getPixel(box.left + box.width() / 4, box.centerY()));
        assertEquals(Color.BLACK, shown.getPixel(box.right - box.width() / 4, box.centerY()));
    }
}
