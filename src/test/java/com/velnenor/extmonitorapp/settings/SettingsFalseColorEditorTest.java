/*
 * Edits the false colour table through SettingsFalseColorActivity and checks what lands in the
 * FALSE_COLOR_ON preference. The table holds four ints per colour, with the colour at offset 3 of
 * each group, so table()[3] and table()[7] are the colours of rows 0 and 1, and n colours take 4n
 * ints. The list shows one row per colour followed by an add row, so with 3 colours the add row
 * sits at position 3. Every row lookup goes through row(), which forces a layout so the wanted
 * holder exists.
 */
package com.velnenor.extmonitorapp.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.imagereader.falsecolor.settings.SettingsFalseColorActivity;
import com.velnenor.extmonitorapp.imagereader.falsecolor.settings.colorpalette.ColorPalette;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyIntArray;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class SettingsFalseColorEditorTest extends SettingsTestBase {

    /**
     * scrollToPosition only requests a layout, so the list is measured and laid out at its own
     * size here; without this pass, findViewHolderForAdapterPosition can return null for the row.
     */
    private static View row(SettingsFalseColorActivity editor, int position) {
        RecyclerView list = editor.findViewById(R.id.my_recycler_view);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Sends a down, one move and an up at the bar's vertical middle, 10 ms apart, as a single
     * finger drag from fromX to toX.
     */
    private static void drag(View bar, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static int swatch(View view) {
        return ((GradientDrawable) ((ImageView) view).getDrawable()).getColor().getDefaultColor();
    }

    private int[] table() {
        return prefs().getIntArray(KeyIntArray.FALSE_COLOR_ON);
    }

    /** Range, palette colour, add and delete are stored and shown after reopening; reset restores the table. */
    @Test
    @Config(qualifiers = "w780dp-h360dp-land-xhdpi")
    public void falseColorTableIsEdited() {
        SettingsMonitorActivity monitor = launch(SettingsMonitorActivity.class);
        SettingsFalseColorActivity editor = open(monitor, R.id.false_color_customization);

        View bar = row(editor, 0).findViewById(R.id.range_seek_bar);
        // The qualifiers give xhdpi, density 2, so the 24 dp inset is 48 px.
        float thumb = 24 * editor.getResources().getDisplayMetrics().density;
        // maxX lies 9/116 of the way along the track that remains after the inset on each side;
        // dragging from there to the bar's right edge stores 109 at index 2.
        float maxX = thumb + (bar.getWidth() - 2 * thumb) * 9 / 116f;
        drag(bar, maxX, bar.getWidth());
        assertEquals(109, table()[2]);

        // each row's swatch and each palette cell shows its own colour
        assertEquals(table()[3], swatch(row(editor, 0).findViewById(R.id.image)));
        assertEquals(table()[7], swatch(row(editor, 1).findViewById(R.id.image)));
        GridView grid = editor.findViewById(R.id.gridview);
        // Row 0's palette is cancelled before row 1's is opened, so the title and the checked cell
        // that follow belong to row 1.
        row(editor, 0).findViewById(R.id.image).performClick();
        assertEquals(32, grid.getCheckedItemPosition()); // the default colour's cell: violet
        editor.findViewById(R.id.cancel).performClick();
        row(editor, 1).findViewById(R.id.image).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.palette_view).getVisibility());
        assertEquals("Color 2", ((TextView) editor.findViewById(R.id.palette_title)).getText().toString());
        idle();
        assertTrue(editor.findViewById(R.id.apply).getGlobalVisibleRect(new Rect())); // not below the window
        // getView builds a fresh cell for position 30; clicking it moves the grid's check there.
        grid.getAdapter().getView(30, null, grid).performClick();
        assertEquals(30, grid.getCheckedItemPosition());
        int chosen = ColorPalette.DefaultColor.RED.getColor();
        assertEquals(chosen, swatch(grid.getAdapter().getView(30, null, grid)));
        editor.findViewById(R.id.apply).performClick();
        idle();
        assertEquals(chosen, table()[7]);

        // Row 3 is the add row while 3 colours are stored; one more colour makes 16 ints.
        row(editor, 3).findViewById(R.id.add_color).performClick();
        idle();
        assertEquals(16, table().length);

        // Deleting takes a menu tap, a tap on row 0, a second menu tap and the dialog's positive
        // button; removing row 0 drops 4 ints and moves the red colour from index 7 to 3.
        shadowOf(editor).clickMenuItem(R.id.menu_delete);
        idle();
        row(editor, 0).performClick();
        shadowOf(editor).clickMenuItem(R.id.menu_delete);
        idle();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(12, table().length);
        assertEquals(chosen, table()[3]);

        SettingsFalseColorActivity again = open(monitor, R.id.false_color_customization);
        // Three colour rows plus the add row.
        assertEquals(4, ((RecyclerView) again.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        shadowOf(again).clickMenuItem(R.id.menu_reset);
        idle();
        button(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(KeyIntArray.FALSE_COLOR_ON.getDefaultValue(), table());
    }

    /** At 20 colours the add row takes no taps; after one is deleted it adds again. */
    @Test
    public void addRowStopsAtTwentyColours() {
        // Twenty groups of four ints (i, 0, 5, opaque green), 80 in all.
        int[] twenty = new int[80];
        for (int i = 0; i < 20; i++) {
            twenty[i * 4] = i;
            twenty[i * 4 + 2] = 5;
            twenty[i * 4 + 3] = 0xFF00FF00;
        }
        prefs().putIntArray(KeyIntArray.FALSE_COLOR_ON, twenty);
        SettingsFalseColorActivity editor = launch(SettingsFalseColorActivity.class);
        // touch is used rather than performClick, so a disabled add row at position 20 ignores the
        // tap and the table stays at 80 ints.
        touch(row(editor, 20).findViewById(R.id.add_color));
        assertEquals(80, table().length);

        shadowOf(editor).clickMenuItem(R.id.menu_delete);
        idle();
        // Row 19 is the last colour; deleting it leaves 19 groups, 76 ints, and moves the add row
        // up to position 19.
        row(editor, 19).performClick();
        shadowOf(editor).clickMenuItem(R.id.menu_delete);
        idle();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(76, table().length);
        touch(row(editor, 19).findViewById(R.id.add_color));
        assertEquals(80, table().length);
    }
}
