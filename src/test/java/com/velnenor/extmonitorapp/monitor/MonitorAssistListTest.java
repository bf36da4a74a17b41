/*
 * Tests of the monitor-assist list. Tapping a row turns an assist on and stores its mode, the
 * options dialog offers every mode but off, and the DISP button and tabs switch between display
 * modes that each keep their own assists. overlayOf finds overlay views such as frame lines and
 * the centre marker among the grid view's siblings by class, and drawsAt checks what they paint at
 * points derived from the preview rectangle.
 */
package com.velnenor.extmonitorapp.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.frame.CenterMarkerView;
import com.velnenor.extmonitorapp.frame.FrameLineView;
import com.velnenor.extmonitorapp.monitorassistlist.MonitorAssist;
import com.velnenor.extmonitorapp.monitorassistlist.MonitorAssistListView;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class MonitorAssistListTest extends MonitorScreenTest {
    /**
     * Searches only the direct children of the grid's parent and returns the first instance found.
     * It returns null when there is none, so the caller then fails with a NullPointerException.
     */
    private <T extends View> T overlayOf(Class<T> type) {
        ViewGroup parent = (ViewGroup) view(R.id.grid).getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                return type.cast(parent.getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void gridLinesFromTheListAndTheirOptionDialog() {
        start();
        openAssistList();
        assertEquals(View.VISIBLE, view(R.id.monitor_assist_list_view).getVisibility());
        // A tap on a row whose assist is off turns it on, here with GRID_NINE.
        tap(row(MonitorAssist.GRID_LINES));
        assertEquals(KeyEnum.GridLinesMode.GRID_NINE, pref().getEnum(KeyEnum.GRID_LINES_MODE));
        // The description tells what the next tap will do, not the current state.
        assertEquals("Hide grid lines", // what a tap does now
                row(MonitorAssist.GRID_LINES).findViewById(R.id.monitor_assist_list_view_item).getContentDescription());
        View grid = view(R.id.grid);
        RectF preview = previewRect();
        assertEquals(View.VISIBLE, grid.getVisibility());
        // A 3×3 grid has lines at thirds, so a point at a third of the width is drawn, while the
        // point at a quarter on each axis falls inside a cell.
        assertTrue(drawsAt(grid, preview.left + preview.width() / 3, preview.centerY()));
        assertFalse(drawsAt(grid, preview.left + preview.width() / 4, preview.top + preview.height() / 4));

        ListView options = optionsOf(MonitorAssist.GRID_LINES);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("3x3 grid", "Square grid", "4x4 grid with diagonals"), labels(options)); // all but off
        // Clicks position 1, Square grid. Both the live mode and its settings key are updated, and
        // the dialog closes.
        options.performItemClick(options.getChildAt(1), 1, 1);
        idle();
        assertEquals(KeyEnum.GridLinesMode.GRID_SQUARE, pref().getEnum(KeyEnum.GRID_LINES_MODE));
        assertEquals(KeyEnum.GridLinesMode.GRID_SQUARE, pref().getEnum(KeyEnum.GRID_LINES_MODE_SETTINGS));
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, view(R.id.ignore_touch).getVisibility());
    }

    @Test
    public void frameLinesWithTheCentreMarker() {
        start();
        openAssistList();
        // The first tap turns frame lines on at 2.35:1, and the centre marker shows with them.
        tap(row(MonitorAssist.FRAME_LINE));
        assertEquals(KeyEnum.FrameLineMode.RATIO_2_35_1, pref().getEnum(KeyEnum.FRAME_LINE_MODE));
        FrameLineView frame = overlayOf(FrameLineView.class);
        CenterMarkerView marker = overlayOf(CenterMarkerView.class);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(View.VISIBLE, marker.getVisibility());
        RectF preview = previewRect();
        // The top line of a 2.35:1 box as wide as the preview. For example, a width of 2350 gives
        // a box 1000 high, so the line sits at centreY - 500.
        float frameTop = preview.centerY() - preview.width() / 2.35f / 2;
        assertTrue(drawsAt(frame, preview.centerX(), frameTop));
        assertFalse(drawsAt(frame, preview.centerX(), preview.top + 10));
        assertTrue(drawsAt(marker, preview.centerX(), preview.centerY()));

        ListView options = optionsOf(MonitorAssist.FRAME_LINE);
        assertEquals(Arrays.asList("2.35:1", "1.85:1", "4:3", "1:1"), labels(options));
        options.performItemClick(options.getChildAt(3), 3, 3);
        idle();
        assertEquals(KeyEnum.FrameLineMode.RATIO_1_1, pref().getEnum(KeyEnum.FRAME_LINE_MODE));
        // A 1:1 box is as tall as the preview, so its left edge is half a height left of the
        // centre.
        assertTrue(drawsAt(frame, preview.centerX() - preview.height() / 2, preview.centerY()));
        assertFalse(drawsAt(frame, preview.centerX(), frameTop));
        // Tapping the row again hides both views with INVISIBLE, not GONE.
        tap(row(MonitorAssist.FRAME_LINE));
        assertEquals(View.INVISIBLE, frame.getVisibility());
        assertEquals(View.INVISIBLE, marker.getVisibility());
    }

    @Test
    public void dispCyclesThroughItsModesEachWithItsOwnAssists() {
        start();
        openAssistList();
        tap(row(MonitorAssist.GRID_LINES));
        // The grid was turned on in DISP1. DISP2 keeps its own grid setting, which is off.
        tap(R.id.disp_button);
        assertEquals(KeyEnum.DispMode.DISP2, pref().getEnum(KeyEnum.DISP_MODE));
        assertEquals(mActivity.getString(R.string.monitor_strings_accessibility_disp_2_txt),
                view(R.id.disp_button).getContentDescription());
        assertEquals(View.INVISIBLE, view(R.id.grid).getVisibility()); // DISP2 has its own, off
        tap(R.id.disp_button);
        assertEquals(KeyEnum.DispMode.OFF, pref().getEnum(KeyEnum.DISP_MODE));
        // Waits 500 ms before checking that the row's switch is disabled in OFF.
        idleFor(500);
        assertFalse(row(MonitorAssist.GRID_LINES).findViewById(R.id.mode_switch).isEnabled());
        tap(R.id.disp_button);
        assertEquals(KeyEnum.DispMode.DISP1, pref().getEnum(KeyEnum.DISP_MODE));
        // Returning to DISP1 shows the grid again, so each mode keeps its own setting.
        assertEquals(View.VISIBLE, view(R.id.grid).getVisibility());
    }

    @Test
    public void dispTabsInTheList() {
        start();
        openAssistList();
        MonitorAssistListView list = view(R.id.monitor_assist_list_view);
        TabLayout tabs = null;
        // Keeps the last TabLayout among the list's direct children; if none is found, tabs stays
        // null and the next line fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TabLayout) {
                tabs = (TabLayout) list.getChildAt(i);
            }
        }
        assertEquals(0, tabs.getSelectedTabPosition());
        // Tab 2 selects OFF. The DISP button then moves on to DISP1, which is tab 0, as in the
        // button's cycle.
        tap(tabs.getTabAt(2).view);
        assertEquals(KeyEnum.DispMode.OFF, pref().getEnum(KeyEnum.DISP_MODE));
        assertEquals(mActivity.getString(R.string.monitor_strings_accessibility_disp_off_txt),
                view(R.id.disp_button).getContentDescription());
        tap(R.id.disp_button);
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void aResumeKeepsEachAssistOnceInTheList() {
        start();
        // A pause and resume must not add the assists to the list a second time. Five remain
        // because peaking is left out without the camera keys.
        mController.pause().resume();
        idleFor(1000);
        MonitorAssistListView list = view(R.id.monitor_assist_list_view);
        assertEquals(5, list.getControllerList().size()); // peaking needs the camera's keys
    }
}
