package com.velnenor.extmonitorapp.settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velnenor.extmonitorapp.AppTest;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Opens the settings screens the way the app does (a tap on the row that starts them) and works their dialogs.
 */
abstract class SettingsTestBase extends AppTest {

    Preferences prefs() {
        return Preferences.getInstance(app());
    }

    /** Starts the activity the last tap asked for, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a row and starts the screen it opens. */
    static <T extends Activity> T open(Activity from, int rowId) {
        from.findViewById(rowId).performClick();
        idle();
        return started(from);
    }

    /** A finger tap: unlike performClick() it does nothing on a disabled view. */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void tap(Activity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        idle();
    }

    /** The row's value line (text rows) or title. */
    static String text(Activity activity, int rowId, int textId) {
        return ((TextView) activity.findViewById(rowId).findViewById(textId)).getText().toString();
    }

    static String description(Activity activity, int rowId) {
        return text(activity, rowId, R.id.text_description);
    }

    static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** Picks the entry with this label in the open list dialog. */
    static void pick(String label) {
        AlertDialog dialog = dialog();
        int i = labels(dialog.getListView()).indexOf(label);
        if (i < 0) {
            fail("no entry " + label);
        }
        shadowOf(dialog).clickOnItem(i);
        idle();
    }

    static void button(int which) {
        dialog().getButton(which).performClick();
        idle();
    }
}
