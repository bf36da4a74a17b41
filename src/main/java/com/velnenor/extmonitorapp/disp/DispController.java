/*
 * Stores and cycles the display mode held in Preferences under the DISP_MODE key. No copy of the
 * mode is kept here, so every read and write goes straight to Preferences.
 */
package com.velnenor.extmonitorapp.disp;

import android.content.Context;

import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.DispMode;

/**
 * Controller of disp.
 *
 */
public class DispController {

    private static final String TAG = "DispController";

    /**
     * Shared Preferences instance obtained from the context; it is the only place the mode lives.
     */
    private Preferences mPref;

    /**
     * Constructor.
     *
     * @param context Context
     */
    public DispController(Context context) {
        mPref = Preferences.getInstance(context);
    }

    /**
     * Get disp mode
     *
     * @return Disp mode
     */
    public DispMode getDispMode() {
        return (DispMode) mPref.getEnum(KeyEnum.DISP_MODE);
    }

    /**
     * Toggle disp
     */
    public void toggleDisp() {
        // Advances to the next DispMode in declaration order, wrapping from last to first. With
        // three values, the last one (i=2) matches 2 == --len and picks array[0], while the first
        // one picks array[1]. If the stored mode matches no value, next stays null and null is
        // written.
        final DispMode[] array = DispMode.values();
        int len = array.length;
        DispMode next = null;
        DispMode current = getDispMode();
        for (int i = 0; i < len; i++) {
            if (current == DispMode.values()[i]) {
                next = (i == --len) ? array[0] : array[++i];
                break;
            }
        }

        mPref.putEnum(KeyEnum.DISP_MODE, next);
    }

    /**
     * Set disp mode
     *
     * @param mode Disp mode to set.
     */
    public void setDispMode(DispMode mode) {
        mPref.putEnum(KeyEnum.DISP_MODE, mode);
    }
}
