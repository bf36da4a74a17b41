/*
 * Computes display geometry: a cached, landscape-oriented real size and rectangular regions for
 * the status bar, the navigation bar and the area between the back-gesture insets. Each region
 * method resets a shared static Region from the cached size and a dimension read through ResUtil,
 * then returns that same object, so a later call overwrites what an earlier caller holds.
 */
package com.velnenor.extmonitorapp.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Utility class for display.
 */
public class DisplayUtil {
    private static final String TAG = DisplayUtil.class.getSimpleName();
    /**
     * Computed once from the first context passed in and kept for the process; nothing here
     * refreshes it if the display changes.
     */
    private static Point sDisplayRealSize;
    private static Region sStatusBarRegion = new Region();
    private static Region sNavigationBarRegion = new Region();
    private static Region sNotBackGestureRegion = new Region();

    private DisplayUtil() {
    }

    /**
     * get real size of display.
     */
    public static Point getDisplayRealSize(Context context) {
        if (sDisplayRealSize == null) {
            Point realSize = new Point(0, 0);
            getRealSize(context, realSize);

            // Normalizes to landscape: a 1080 by 2400 maximum window is stored as x 2400, y 1080;
            // equal sides are kept as they are.
            if (realSize.x > realSize.y) {
                sDisplayRealSize = realSize;
            } else {
                sDisplayRealSize = new Point(realSize.y, realSize.x);
            }
        }
        return sDisplayRealSize;
    }

    /**
     * Get real width of display.
     */
    public static int getScreenX(Context context) {
        return getDisplayRealSize(context).x;
    }

    /**
     * Get current screen orientation.
     */
    public static int getScreenOrientation(Context context) {
        // ROTATION_0 and any unlisted value fall through to portrait.
        int rot = getDisplay(context).getRotation();

        switch (rot) {
            case Surface.ROTATION_90:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_180:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case Surface.ROTATION_270:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default:
                break;
        }

        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Get fit statusBar region.
     */
    public static Region getStatusBarRegion(Context context) {
        Point displaySize = getDisplayRealSize(context);
        int statusBarHeight = ResUtil.getDimensionPixelSize(context, ResUtil.DimenId.STATUS_BAR_HEIGHT);
        sStatusBarRegion.setEmpty();
        sStatusBarRegion.set(0, 0, displaySize.x, statusBarHeight);
        return sStatusBarRegion;
    }

    /**
     * Get fit naviBar region.
     */
    public static Region getNavigationBarRegion(Context context) {
        Point displaySize = getDisplayRealSize(context);
        int navigationBarHeight = ResUtil.getDimensionPixelSize(context, ResUtil.DimenId.NAVIGATION_BAR_HEIGHT);
        sNavigationBarRegion.setEmpty();
        // Gesture navigation takes a bottom strip: with a 2400 by 1080 size and a 48 pixel height
        // this is 0,1032 to 2400,1080. Otherwise rotation 90 puts the bar on the right edge, and
        // every other rotation puts it on the left edge.
        if (NavigationUtil.isGestureNavigation(context)) {
            sNavigationBarRegion.set(0, displaySize.y - navigationBarHeight,
                    displaySize.x, displaySize.y);
        } else if (getScreenOrientation(context) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            sNavigationBarRegion.set(
                    displaySize.x - navigationBarHeight, 0, displaySize.x, displaySize.y);
        } else {
            sNavigationBarRegion.set(0, 0, navigationBarHeight, displaySize.y);
        }
        return sNavigationBarRegion;
    }

    /**
     * Get fit notBackGesture region.
     */
    public static Region getNotBackGestureRegion(Context context) {
        Point displaySize = getDisplayRealSize(context);
        int gestureInset = ResUtil.getDimensionPixelSize(context, ResUtil.DimenId.CONFIG_BACK_GESTURE_INSET);
        sNotBackGestureRegion.setEmpty();
        // Removes the inset from both sides; an inset of 30 on a 2400 wide size gives 30 to 2370
        // across the full height.
        sNotBackGestureRegion.set(gestureInset, 0, displaySize.x - gestureInset, displaySize.y);
        return sNotBackGestureRegion;
    }

    /**
     * Get Display object.
     */
    private static Display getDisplay(Context context) {
            return context.getDisplay();
    }

    /**
     * Get the maximum window size of the display.
     */
    private static void getRealSize(Context context, Point size) {
        final WindowManager windowManager = context.getSystemService(WindowManager.class);
        // Uses the maximum window bounds, so the result does not depend on the current window's
        // size.
        final Rect bounds = windowManager.getMaximumWindowMetrics().getBounds();
        size.x = bounds.width();
        size.y = bounds.height();
    }
}
