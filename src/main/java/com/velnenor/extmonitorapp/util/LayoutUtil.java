package com.velnenor.extmonitorapp.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

/**
 * Utility class for layout.
 */
public final class LayoutUtil {

    /**
     * Set fullscreen, immersive flags.
     *
     * @param activity for setting flags
     * @param keepScreenOn add FLAG_KEEP_SCREEN_ON flag to prevent screen dimming
     */
    public static void setFullscreen(Activity activity, boolean keepScreenOn) {
        // FLAG_KEEP_SCREEN_ON is added but never cleared here, so it lasts for the window's
        // lifetime.
        setFullscreenROrLater(activity);
        if (keepScreenOn) {
            // Prohibit dimming.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private static void setFullscreenROrLater(Activity activity) {
        Window window = activity.getWindow();
        // Lets content draw behind the system bars so that hiding them gives a true fullscreen.
        window.setDecorFitsSystemWindows(false);
        WindowInsetsController controller = window.getDecorView().getWindowInsetsController();
        // Hides both status and navigation bars. A swipe shows them only transiently before they
        // hide again.
        controller.hide(WindowInsets.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * Set fullscreen, immersive flags with showing NavigationBar.
     *
     * @param activity for setting flags
     * @param keepScreenOn add FLAG_KEEP_SCREEN_ON flag to prevent screen dimming
     */
    public static void setFullscreenWithNavibar(Activity activity, boolean keepScreenOn) {
        setFullscreenWithNavibarROrLater(activity);
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private static void setFullscreenWithNavibarROrLater(Activity activity) {
        Window window = activity.getWindow();
        window.setDecorFitsSystemWindows(false);
        WindowInsetsController controller = window.getDecorView().getWindowInsetsController();
        // Only the status bar is hidden, so the navigation bar stays visible over content drawn
        // edge to edge.
        controller.hide(WindowInsets.Type.statusBars());
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
