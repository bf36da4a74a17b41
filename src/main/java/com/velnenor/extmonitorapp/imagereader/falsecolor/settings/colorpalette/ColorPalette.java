/*
 * Builds a fixed 80-color grid of ARGB ints for the false-color palette, kept row by row in one
 * list. Seven rows sweep every Hue at a saturation and value taken from SV_ROWS, and an eighth row
 * steps gray from white to black. The constructor fills the list once, and getColorList returns
 * that same list, so a list index is the cell index in a grid NUM_COLUMNS (10) wide. HSVToColor
 * converts through one shared scratch array that each call overwrites.
 */
package com.velnenor.extmonitorapp.imagereader.falsecolor.settings.colorpalette;

import android.graphics.Color;

import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ColorPalette {

    public static int NUM_COLUMNS = Hue.values().length;
    private List<Integer> mColorList = new ArrayList<>();
    private static final String TAG = ColorPalette.class.getSimpleName();
    /**
     * Each pair is {saturation, value}, and row r yields list entries r*10 to r*10+9. For example,
     * {1f, 1f} is the fourth row, so RED lands at index 30.
     */
    private static final float[][] SV_ROWS = {
        { 1f, 0.2f },
        { 1f, 0.6f },
        { 1f, 0.8f },
        { 1f, 1f },
        { 0.6f, 1f },
        { 0.4f, 1f },
        { 0.2f, 1f }
    };

    /**
     * Every entry uses an h, s, v triple that also occurs in the grid, with WHITE and BLACK
     * matching the ends of the gray row, so its int equals a palette cell exactly; MAGENTA1 equals
     * index 41.
     */
    public enum DefaultColor {
        WHITE(0f, 0f, 1f),
        RED(Hue.RED.hue, 1f, 1f),
        YELLOW(Hue.YELLOW.hue, 1f, 1f),
        ORANGE(Hue.ORANGE.hue, 1f, 1f),
        MAGENTA1(Hue.MAGENTA.hue, 0.6f, 1f),
        MAGENTA2(Hue.MAGENTA.hue, 0.4f, 1f),
        TURQUOISE_BLUE(Hue.TURQUOISE_BLUE.hue, 1f, 1f),
        GREEN(Hue.GREEN.hue, 1f, 1f),
        BLUE1(Hue.BLUE.hue, 0.6f, 1f),
        BLUE2(Hue.BLUE.hue, 1f, 1f),
        VIOLET_BLUE(Hue.VIOLET_BLUE.hue, 0.6f, 1f),
        BLACK(0f, 0f, 0f);

        private int color;

        DefaultColor(float h, float s, float v) {
            this.color = HSVToColor(h, s, v);
        }

        public int getColor() {
            return color;
        }
    };

    public enum Hue {
        RED                 (0),
        MAGENTA             (300),
        VIOLET              (280),
        VIOLET_BLUE         (260),
        BLUE                (240),
        AZURE               (210),
        TURQUOISE_BLUE      (180),
        GREEN               (120),
        YELLOW              (60),
        ORANGE              (30);

        public float hue;
        private Hue(float h) {
            this.hue = h;
        }
    }

    ColorPalette() {
        create();
    }

    private void create() {
        int count = 0;
        for (float[] sv : SV_ROWS) {
            for (Hue hue : Hue.values()) {
                float h = hue.hue;
                float s = sv[0];
                float v = sv[1];
                int color = HSVToColor(h, s, v);
                mColorList.add(color);
                LogUtil.d(TAG, "create() count=" +(++count) + " item.color=" + Integer.toHexString(color)
                        + " h=" + h + " s=" + s + " v=" + v);
            }
        }

        // Last row: grayscale from white to black
        float colNum = NUM_COLUMNS - 1f;
        // col runs 0..9 here, giving v = 9/9 = 1.0 down to 0/9 = 0: ten steps that fill exactly
        // one row.
        for (float col = 0 ; col < colNum + 1 ; col++) {
            float v = (colNum - col) / colNum;
            int color = HSVToColor(0f, 0f, v);
            mColorList.add(color);
            LogUtil.d(TAG, "create() count=" + ( ++count) + " item.color=" + Integer.toHexString(color) + " v=" + v);
        }
    }

    public List<Integer> getColorList() {
        return mColorList;
    }

    public static int HSVToColor(float h, float s, float v) {
        sHsv[0] = h;
        sHsv[1] = s;
        sHsv[2] = v;
        return Color.HSVToColor(sHsv);
    }

    private static float[] sHsv = new float[3];
}
