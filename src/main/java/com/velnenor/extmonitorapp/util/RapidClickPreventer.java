package com.velnenor.extmonitorapp.util;

import android.view.View;

/**
 * Keeps a view from taking a second click right after the first.
 */
public final class RapidClickPreventer {

    /**
     * Time in milliseconds during which the view takes no click.
     */
    private static final int PREVENT_TIME = 500;

    /**
     * Makes the view unclickable and clickable again after PREVENT_TIME. Call it first in
     * onClick(). The enabled state is left alone, so a caller may still disable the view meanwhile.
     *
     * @param view
     *            the clicked view
     */
    public static void preventRapidClick(final View view) {
        view.setClickable(false);
        view.postDelayed(() -> view.setClickable(true), PREVENT_TIME);
    }
}
