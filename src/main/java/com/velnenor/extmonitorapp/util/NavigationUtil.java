package com.velnenor.extmonitorapp.util;

import android.content.Context;

/**
 * Utility class for navigation settings
 *
 */
public class NavigationUtil {
    private static final String TAG = "NavigationUtil";

    /**
     * {@link Mode} enum to comfortably work with the system possible navigation modes.
     */
    public enum Mode {
        /**
         * resValue is matched against the integer read from the navigation bar mode resource.
         * hasGestures is true for two modes, but isGestureNavigation accepts only NO_BUTTON.
         */
        THREE_BUTTONS(false, 0),
        TWO_BUTTONS(true, 1),
        NO_BUTTON(true, 2);

        public final boolean hasGestures;
        public final int resValue;

        private Mode(boolean hasGestures, int resValue) {
            this.hasGestures = hasGestures;
            this.resValue = resValue;
        }
    }

    /**
     * Indicates if the navigation mode selected by the user
     * is gesture or not.
     *
     * @param context Instance of {@link Context}
     *
     * @return true if gestures navigation mode is selected
     */
    public static boolean isGestureNavigation(Context context) {
        return getMode(context) == Mode.NO_BUTTON;
    }

    private static Mode getMode(Context context) {
        Mode mode = getModeQ(context);

        LogUtil.d(TAG, ".getMode : mode=" + mode);
        return mode;
    }

    private static Mode getModeQ(Context context) {
        final int resMode = ResUtil.getInteger(context, ResUtil.IntegerId.NAV_BAR_INTERACTION_MODE);
        for (Mode mode : Mode.values()) {
            if (mode.resValue == resMode) {
                return mode;
            }
        }
        // Reached when the resource value matches no mode.
        return null;
    }

}
