package com.velnenor.extmonitorapp.util;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Color utilities.
 */
public final class ColorUtil {

    /**
     * Returns the accent color of the context's theme.
     *
     * @param context
     *            context whose theme is read
     * @return the ARGB color of android:colorAccent, or 0 if the theme has none.
     */
    public static int getAccentColor(Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }
}
