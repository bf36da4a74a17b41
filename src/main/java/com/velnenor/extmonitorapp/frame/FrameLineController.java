/*
 * Draws the frame of the chosen aspect ratio over the preview and switches the center marker on
 * and off with it. The mode lives in preferences through the base class; setFrameLineMode stores
 * it, gives its ratio to FrameLineView, switches the marker and then sets visibility. The
 * CenterMarkerController must exist first, since it is passed in and its overlay helper places the
 * frame lines just under the marker. Layout and zoom events hide and show the view through one
 * gate that also checks the stored mode. Zooming without the while-zoom preference makes the
 * feature unavailable and tells the availability listener, and returning to scale 1 makes it
 * available again.
 */
package com.velnenor.extmonitorapp.frame;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import com.velnenor.extmonitorapp.AutoFitSurfaceView;
import com.velnenor.extmonitorapp.LayoutChecker;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.monitorassistlist.BaseMonitorAssistController;
import com.velnenor.extmonitorapp.monitorassistlist.MonitorAssist;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.FrameLineMode;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.zoom.ZoomController;

/**
 * Controller for frame lines: the frame of an aspect ratio over the preview, with the center
 * marker shown while any frame line is on.
 */
public class FrameLineController extends BaseMonitorAssistController {
    private static final String TAG = FrameLineController.class.getSimpleName();

    private final AutoFitSurfaceView mSurfaceView;
    /**
     * Overlay owned by this controller; it draws nothing until setFrameLineMode gives it a ratio
     * above 0.
     */
    private final FrameLineView mFrameLines;
    private final CenterMarkerController mCenterMarkerController;
    /**
     * Read once here. When false, zooming hides the frame lines and makes them unavailable; when
     * true, they follow the zoomed image.
     */
    private final boolean mIsFrameLineEnabledWhileZoom;

    /**
     * While false, the frame lines can never be made visible and mode changes are dropped. Only
     * the zoom callback flips it.
     */
    private boolean mIsFrameLineAvailable = true;
    /**
     * Whether FrameLineView has the current preview rectangle; a zoom reset clears it so the next
     * fixed layout or idle zoom measures again.
     */
    private boolean mIsPreviewAreaNotified;
    /**
     * Set only when a double-tap zoom hid visible frame lines, so only the IDLE that follows shows
     * them again.
     */
    private boolean mIsZoomingByDoubleTap;
    private final Preferences mPref;

    public FrameLineController(Context context, View parent, ZoomController zoomController,
            CenterMarkerController centerMarkerController) {
        super(context);
        mPref = Preferences.getInstance(context);
        mSurfaceView = (AutoFitSurfaceView) parent.findViewById(R.id.surface);
        mFrameLines = new FrameLineView(context);
        // Goes right above the grid, which puts it under the center marker added before.
        CenterMarkerController.addOverlayView(parent, mFrameLines);
        mCenterMarkerController = centerMarkerController;

        zoomController.addZoomCallBack(mZoomCallback);
        zoomController.addZoomStatusListener(mZoomStatusListener);

        mIsFrameLineEnabledWhileZoom =
                mPref.getBoolean(Preferences.KeyBoolean.ENABLE_FRAME_LINE_WHILE_ZOOM);
        // Passes the gate only if the stored mode is neither null nor OFF.
        setFrameLineVisibility(View.VISIBLE);
    }

    @Override
    public MonitorAssist getMonitorAssist() {
        return MonitorAssist.FRAME_LINE;
    }

    @Override
    protected Enum getMode() {
        // The current mode is read from preferences each time, not kept in a field.
        return getPreferencesMode();
    }

    @Override
    public void setMode(Enum mode) {
        setFrameLineMode((FrameLineMode) mode);
    }

    /**
     * Returns a LayoutFixedListener.
     * @return a LayoutFixedListener.
     */
    public LayoutChecker.LayoutFixedListener getLayoutFixedListener() {
        return mLayoutFixedListener;
    }

    /**
     * Set frame line mode. While unavailable, the mode is dropped as for grid lines.
     *
     * @param mode frame line mode.
     */
    public void setFrameLineMode(FrameLineMode mode) {
        if (mIsFrameLineAvailable) {
            // Stored only while available, so a mode chosen while zoomed is dropped, not applied
            // when zoom returns to scale 1.
            setPreferencesMode(mode);

            // OFF and null both mean off; off gives ratio 0, which FrameLineView draws as nothing.
            boolean isOn = mode != null && mode != FrameLineMode.OFF;
            mFrameLines.setFrameRatio(isOn ? mode.ratio : 0f);
            // Must follow the ratio change so the marker matches the lines for the same mode.
            mCenterMarkerController.setCenterMarkerOn(isOn);
            setFrameLineVisibility(isOn ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void setFrameLineVisibility(int visibility) {
        // Only requests to show are checked; hiding always goes through.
        if (visibility == View.VISIBLE) {
            // Read on each request, so after a switch to OFF, no layout or zoom event can show the
            // lines.
            FrameLineMode mode = (FrameLineMode) getPreferencesMode();
            if (!mIsFrameLineAvailable || mode == null || mode == FrameLineMode.OFF) {
                LogUtil.d(TAG, "setFrameLineVisibility: Frame lines not become visible. "
                        + "mIsFrameLineAvailable=" + mIsFrameLineAvailable + ", mode=" + mode);
                return;
            }
        }
        mFrameLines.setVisibility(visibility);
    }

    private void notifyPreviewArea() {
        RectF previewArea = new RectF(0, 0, mSurfaceView.getWidth(), mSurfaceView.getHeight());
        int[] location = new int[2];
        mSurfaceView.getLocationInWindow(location);
        previewArea.offset(location[0], location[1]);
        // New bounds also drop any zoomed image bounds in FrameLineView, so drawing restarts from
        // the unzoomed preview.
        mFrameLines.setDrawBounds(previewArea);
        mIsPreviewAreaNotified = true;
    }

    private final LayoutChecker.LayoutFixedListener mLayoutFixedListener =
            new LayoutChecker.LayoutFixedListener() {
        @Override
        public void onLayoutNotFixed() {
            setFrameLineVisibility(View.INVISIBLE);
        }

        @Override
        public void onLayoutFixed() {
            setFrameLineVisibility(View.VISIBLE);
            if (!mIsPreviewAreaNotified) {
                LogUtil.d(TAG, "onLayoutFixed(): Become fullscreen");
                notifyPreviewArea();
            }
        }
    };

    private final ZoomController.ZoomCallback mZoomCallback = new ZoomController.ZoomCallback() {
        @Override
        public void onRectChanged(ZoomController.ZoomInfo zoomInfo) {
            // With the while-zoom preference the lines only follow the zoomed image, and
            // availability never changes.
            if (mIsFrameLineEnabledWhileZoom) {
                mFrameLines.zoom(zoomInfo);
            } else if (mIsFrameLineAvailable && zoomInfo.scale != 1.0f) {
                // Leaving scale 1 makes the feature unavailable once; e.g. scales 1.5 then 3.0
                // send a single onUnavailable.
                mIsFrameLineAvailable = false;
                setFrameLineVisibility(View.INVISIBLE);
                mAvailabilityListener.onUnavailable();
            } else if (!mIsFrameLineAvailable && zoomInfo.scale == 1.0f) {
                // Returning to scale 1 sends one onAvailable; the lines show only if the stored
                // mode is on.
                mIsFrameLineAvailable = true;
                setFrameLineVisibility(View.VISIBLE);
                mAvailabilityListener.onAvailable();
            }
        }
    };

    private final ZoomController.ZoomStatusListener mZoomStatusListener =
            new ZoomController.ZoomStatusListener() {
        @Override
        public void onZoomStatusChanged(ZoomController.ZoomStatus status) {
            if (status == ZoomController.ZoomStatus.RESET) {
                // The next IDLE measures the preview again and drops the zoomed bounds.
                mIsPreviewAreaNotified = false;
            }
            // Hidden during the double-tap zoom animation, shown again when it ends.
            if (status == ZoomController.ZoomStatus.ZOOM_DOUBLE_TAP
                    && mFrameLines.getVisibility() == View.VISIBLE) {
                setFrameLineVisibility(View.INVISIBLE);
                // Set only when the lines were visible, so an IDLE after zooming hidden lines
                // leaves them hidden.
                mIsZoomingByDoubleTap = true;
            }
            if (status == ZoomController.ZoomStatus.IDLE) {
                if (!mIsPreviewAreaNotified) {
                    notifyPreviewArea();
                }
                if (mIsZoomingByDoubleTap) {
                    setFrameLineVisibility(View.VISIBLE);
                    mIsZoomingByDoubleTap = false;
                }
            }
        }
    };
}
