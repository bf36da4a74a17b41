package com.velnenor.extmonitorapp.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.velnenor.extmonitorapp.preferences.Preferences;

/**
 * Toast tool for debug.
 */
public final class DebugToast {

    /**
     * Filled from the first Context passed in, then reused for every later call.
     */
    private static Preferences sPref;

    /**
     * Debug toast for UI.
     *
     * @param context The Context to use.
     * @param text     message.
     * @param longTime show duration.
     */
    public static void show(Context context, String text, boolean longTime) {
        // A null context, empty text, or the SHOW_DEBUG_TOAST preference being off makes this a
        // no-op.
        if (context == null || TextUtils.isEmpty(text) || !isShowDebugToast(context)) {
            return;
        }

        Toast.makeText(context, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    private static boolean isShowDebugToast(Context context) {
        if (sPref == null) {
            sPref = Preferences.getInstance(context);
        }
        return sPref.getBoolean(Preferences.KeyBoolean.SHOW_DEBUG_TOAST);
    }
}
