/*
 * Keeps the grid overlay view in step with the preview surface, the grid mode preference and zoom
 * events. The constructor finds the surface and grid views under a parent and registers a zoom
 * callback and a zoom status listener. The listener from getLayoutFixedListener hides the grid
 * while layout is unsettled; once layout is fixed it shows the grid and sends the surface's window
 * rectangle to the view as draw bounds. Every visibility change goes through
 * setGridLinesVisibility, which refuses to show the grid while it is unavailable or the mode is
 * OFF. Zooming either makes the grid unavailable or moves its lines with the zoomed image,
 * depending on a preference.
 */
package com.velnenor.extmonitorapp.grid;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import com.velnenor.extmonitorapp.AutoFitSurfaceView;
import com.velnenor.extmonitorapp.LayoutChecker;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.monitorassistlist.BaseMonitorAssistController;
import com.velnenor.extmonitorapp.monitorassistlist.MonitorAssist;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.zoom.ZoomController;

/**
 * Controller for grid lines.
 */
public class GridLinesController extends BaseMonitorAssistController {
    private static final String TAG = GridLinesController.class.getSimpleName();

    private final AutoFitSurfaceView mSurfaceView;
    private final GridLinesView mGridLines;
    private final boolean mIsGridLinesDisabledWhileZoom;

    /**
     * Becomes false only in the zoom callback, when the disable-while-zoom preference is on and
     * scale differs from 1; while false, no mode change or show request has any effect.
     */
    private boolean mIsGridLinesAvailable = true;
    /**
     * True once draw bounds have been sent to the view; a RESET zoom status clears it so the next
     * layout-fixed or IDLE event measures the surface again.
     */
    private boolean mIsPreviewAreaNotified;
    /**
     * Set when a double-tap zoom hid a visible grid, so that the following IDLE status shows it
     * again and only then.
     */
    private boolean mIsZoomingByDoubleTap;
    private final Preferences mPref;

    /**
     * Constructor.
     *
     * @param context the context.
     */
    public GridLinesController(Context context, View parent, ZoomController zoomController) {
        super(context);
        mPref = Preferences.getInstance(context);
        mSurfaceView = (AutoFitSurfaceView)parent.findViewById(R.id.surface);
        mGridLines = (GridLinesView)parent.findViewById(R.id.grid);

        zoomController.addZoomCallBack(mZoomCallback);
        zoomController.addZoomStatusListener(mZoomStatusListener);

        // If Grid lines mode is OFF, they should not be shown
        setGridLinesVisibility(View.VISIBLE);

        // Read once, so the zoom callback keeps this behaviour for the controller's lifetime even
        // if the preference changes.
        mIsGridLinesDisabledWhileZoom =
                mPref.getBoolean(Preferences.KeyBoolean.DISABLE_GRID_LINES_WHILE_ZOOM);
    }

    @Override
    public MonitorAssist getMonitorAssist() {
        return MonitorAssist.GRID_LINES;
    }

    @Override
    protected Enum getMode() {
        return getPreferencesMode();
    }

    @Override
    public void setMode(Enum mode) {
        setGridLinesMode((Preferences.KeyEnum.GridLinesMode)mode);
    }

    /**
     * Returns a LayoutFixedListener.
     * @return a LayoutFixedListener.
     */
    public LayoutChecker.LayoutFixedListener getLayoutFixedListener() {
        return mLayoutFixedListener;
    }

    /**
     * Bounds are in window coordinates: a 1920x1080 surface placed at (0, 120) in its window
     * yields (0, 120, 1920, 1200).
     */
    private void notifyPreviewArea() {
        RectF previewArea = new RectF(0, 0, mSurfaceView.getWidth(), mSurfaceView.getHeight());
        // store previewArea's location relative to the window
        int[] location = new int[2];
        mSurfaceView.getLocationInWindow(location);
        previewArea.offset(location[0], location[1]);
        mGridLines.setDrawBounds(previewArea);
        mIsPreviewAreaNotified = true;
    }

    /**
     * Hiding is always applied; showing is dropped when the grid is unavailable or the stored mode
     * is OFF, so callers may request VISIBLE without checking either.
     */
    private void setGridLinesVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            Preferences.KeyEnum.GridLinesMode gridLinesMode
                    = (Preferences.KeyEnum.GridLinesMode)getPreferencesMode();
            if (!mIsGridLinesAvailable
                    || gridLinesMode == Preferences.KeyEnum.GridLinesMode.OFF) {
                LogUtil.d(TAG, "setGridLinesVisibility: "
                        + "Grid lines not become visible. "
                        + "mIsGridLinesAvailable=" + mIsGridLinesAvailable
                        + ", gridLinesMode=" + gridLinesMode);
                return;
            }
        }
        mGridLines.setVisibility(visibility);
    }

    /**
     * Set grid lines mode (OFF, GRID_NINE, GRID_SQUARE or GRID_DIAG_SQUARE).
     *
     * @param mode grid lines mode.
     */
    public void setGridLinesMode(Preferences.KeyEnum.GridLinesMode mode) {
        // While zoomed with the grid unavailable, the call is ignored entirely: the mode is
        // neither saved nor passed to the view.
        if (mIsGridLinesAvailable) {
            // Set mode like other settings.
            setPreferencesMode(mode);

            // The view gets the new pattern before visibility changes, so it redraws with the
            // right lines when shown.
            mGridLines.setGridLinesMode(mode);
            if (mode == Preferences.KeyEnum.GridLinesMode.OFF) {
                setGridLinesVisibility(View.INVISIBLE);
            } else {
                setGridLinesVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Return the availability of gridlines.
     *
     * @return true when gridlines are available.
     */
    public boolean isGridLinesAvailable() {
        return mIsGridLinesAvailable;
    }

    private LayoutChecker.LayoutFixedListener mLayoutFixedListener =
            new LayoutChecker.LayoutFixedListener() {
        @Override
        public void onLayoutNotFixed() {
            setGridLinesVisibility(View.INVISIBLE);
            LogUtil.d(TAG, "onLayoutNotFixed(): Hide grid lines");
        }

        @Override
        public void onLayoutFixed() {
            setGridLinesVisibility(View.VISIBLE);
            // Bounds are measured only on the first fixed layout after construction or after a
            // RESET zoom status.
            if (!mIsPreviewAreaNotified) {
                LogUtil.d(TAG, "onLayoutFixed(): Become fullscreen");
                notifyPreviewArea();
            }
        }
    };

    private ZoomController.ZoomCallback mZoomCallback = new ZoomController.ZoomCallback() {
        @Override
        public void onRectChanged(ZoomController.ZoomInfo zoomInfo) {
            // Availability flips only when scale crosses exactly 1.0f: zooming to 2.0 hides the
            // grid and reports unavailable, and returning to 1.0 reports available and shows it
            // again if the mode is not OFF.
            if (mIsGridLinesDisabledWhileZoom) {
                if (mIsGridLinesAvailable &&
                        zoomInfo.scale != 1.0f) {
                    // Change visibility to invisible since grid lines may not be appropriate when
                    // zoom in.
                    mIsGridLinesAvailable = false;

                    setGridLinesVisibility(View.INVISIBLE);
                    mAvailabilityListener.onUnavailable();
                } else if (!mIsGridLinesAvailable &&
                        zoomInfo.scale == 1.0f) {
                    // Change visibility to visible only if the user sets grid lines visible.
                    mIsGridLinesAvailable = true;

                    setGridLinesVisibility(View.VISIBLE);
                    mAvailabilityListener.onAvailable();
                }
            } else {
                // Without the preference, the grid stays visible and the view clips its lines to
                // the zoomed image rectangle.
                mGridLines.zoom(zoomInfo);
            }
        }
    };

    private final ZoomController.ZoomStatusListener mZoomStatusListener =
            new ZoomController.ZoomStatusListener() {
        @Override
        public void onZoomStatusChanged(ZoomController.ZoomStatus status) {
            if (status == ZoomController.ZoomStatus.RESET) {
                mIsPreviewAreaNotified = false;
            }
            // Hiding only a visible grid keeps IDLE from showing a grid that was already hidden
            // before the double tap.
            if (status == ZoomController.ZoomStatus.ZOOM_DOUBLE_TAP
                    && mGridLines.getVisibility() == View.VISIBLE) {
                setGridLinesVisibility(View.INVISIBLE);
                mIsZoomingByDoubleTap = true;
            }
            // On IDLE, bounds cleared by a RESET are measured again before a grid hidden by the
            // double tap is shown.
            if (status == ZoomController.ZoomStatus.IDLE) {
                if (!mIsPreviewAreaNotified) {
                    notifyPreviewArea();
                }
                if (mIsZoomingByDoubleTap) {
                    setGridLinesVisibility(View.VISIBLE);
                    mIsZoomingByDoubleTap = false;
                }
            }
        }
    };
}
