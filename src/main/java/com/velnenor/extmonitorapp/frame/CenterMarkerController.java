/*
 * Shows a cross over the preview's center while a frame line is on, and hides it around layout
 * changes and zoom. The constructor puts a CenterMarkerView just above the grid lines and
 * registers for zoom rect changes and zoom status. The owner must also hand
 * getLayoutFixedListener() to the layout checker. Every change of visibility goes through one
 * gate, which lets a request to show pass only while FrameLineController has turned the marker on
 * and zoom has not made it unavailable. The preview rectangle is measured in window coordinates
 * once a layout is fixed or a zoom goes idle, and again after each zoom reset.
 */
package com.velnenor.extmonitorapp.frame;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.extmonitorapp.AutoFitSurfaceView;
import com.velnenor.extmonitorapp.LayoutChecker;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.zoom.ZoomController;

/**
 * Controller for the center marker. It is shown together with the frame lines, which turn it on
 * and off through {@link #setCenterMarkerOn(boolean)}.
 */
public class CenterMarkerController {
    private static final String TAG = CenterMarkerController.class.getSimpleName();

    private final AutoFitSurfaceView mSurfaceView;
    /**
     * Added to the view tree in the constructor and owned by this controller; it stays hidden
     * until setCenterMarkerOn(true) passes the visibility gate.
     */
    private final CenterMarkerView mCenterMarker;
    /**
     * Read once here. When false, zooming hides the marker; when true, it follows the zoomed image.
     */
    private final boolean mIsCenterMarkerEnabledWhileZoom;

    /**
     * The on/off choice from FrameLineController; hiding for layout or zoom never clears it, so
     * the marker can come back afterwards.
     */
    private boolean mIsCenterMarkerOn;
    /**
     * False while zoomed with the marker disabled while zoom.
     */
    private boolean mIsCenterMarkerAvailable = true;
    /**
     * Whether the marker view has the current preview rectangle; a zoom reset clears it so the
     * next fixed layout or idle zoom measures again.
     */
    private boolean mIsPreviewAreaNotified;
    /**
     * Set only when a double-tap zoom hid a visible marker, so only the IDLE that follows shows it
     * again.
     */
    private boolean mIsZoomingByDoubleTap;

    public CenterMarkerController(Context context, View parent, ZoomController zoomController) {
        mSurfaceView = (AutoFitSurfaceView) parent.findViewById(R.id.surface);
        mCenterMarker = new CenterMarkerView(context);
        addOverlayView(parent, mCenterMarker);
        // Starts hidden; the frame line mode decides when it first shows.
        mCenterMarker.setVisibility(View.INVISIBLE);

        zoomController.addZoomCallBack(mZoomCallback);
        zoomController.addZoomStatusListener(mZoomStatusListener);

        mIsCenterMarkerEnabledWhileZoom = Preferences.getInstance(context)
                .getBoolean(Preferences.KeyBoolean.ENABLE_CENTER_MARKER_WHILE_ZOOM);
    }

    /**
     * Adds an overlay covering the same area as the grid lines, just above them.
     */
    static void addOverlayView(View parent, View overlay) {
        View grid = parent.findViewById(R.id.grid);
        ViewGroup container = (ViewGroup) grid.getParent();
        // Each call inserts right above the grid, so a later overlay lands below earlier ones; the
        // frame lines, added after the marker, sit under it.
        container.addView(overlay, container.indexOfChild(grid) + 1, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns a LayoutFixedListener.
     * @return a LayoutFixedListener.
     */
    public LayoutChecker.LayoutFixedListener getLayoutFixedListener() {
        return mLayoutFixedListener;
    }

    /**
     * Called by FrameLineController with true for every frame line mode except OFF or null.
     */
    void setCenterMarkerOn(boolean isOn) {
        mIsCenterMarkerOn = isOn;
        setCenterMarkerVisibility(isOn ? View.VISIBLE : View.INVISIBLE);
    }

    private void setCenterMarkerVisibility(int visibility) {
        // Only requests to show are checked; hiding always goes through.
        if (visibility == View.VISIBLE && (!mIsCenterMarkerOn || !mIsCenterMarkerAvailable)) {
            return;
        }
        mCenterMarker.setVisibility(visibility);
    }

    private void notifyPreviewArea() {
        // Surface bounds moved into window coordinates, e.g. a 1920x1080 surface at window
        // position (0, 60) gives (0, 60, 1920, 1140); setting them also drops any zoomed image
        // bounds held by the view.
        RectF previewArea = new RectF(0, 0, mSurfaceView.getWidth(), mSurfaceView.getHeight());
        int[] location = new int[2];
        mSurfaceView.getLocationInWindow(location);
        previewArea.offset(location[0], location[1]);
        mCenterMarker.setDrawBounds(previewArea);
        mIsPreviewAreaNotified = true;
    }

    private final LayoutChecker.LayoutFixedListener mLayoutFixedListener =
            new LayoutChecker.LayoutFixedListener() {
        @Override
        public void onLayoutNotFixed() {
            setCenterMarkerVisibility(View.INVISIBLE);
        }

        @Override
        public void onLayoutFixed() {
            setCenterMarkerVisibility(View.VISIBLE);
            if (!mIsPreviewAreaNotified) {
                LogUtil.d(TAG, "onLayoutFixed(): Become fullscreen");
                notifyPreviewArea();
            }
        }
    };

    private final ZoomController.ZoomCallback mZoomCallback = new ZoomController.ZoomCallback() {
        @Override
        public void onRectChanged(ZoomController.ZoomInfo zoomInfo) {
            if (mIsCenterMarkerEnabledWhileZoom) {
                mCenterMarker.zoom(zoomInfo);
            } else if (mIsCenterMarkerAvailable && zoomInfo.scale != 1.0f) {
                // Leaving scale 1 hides it once; e.g. scales 1.5 then 2.0 hide it on the first
                // callback only.
                mIsCenterMarkerAvailable = false;
                setCenterMarkerVisibility(View.INVISIBLE);
            } else if (!mIsCenterMarkerAvailable && zoomInfo.scale == 1.0f) {
                // Back at scale 1 it becomes available, and the show request passes only if the
                // marker is still on.
                mIsCenterMarkerAvailable = true;
                setCenterMarkerVisibility(View.VISIBLE);
            }
        }
    };

    private final ZoomController.ZoomStatusListener mZoomStatusListener =
            new ZoomController.ZoomStatusListener() {
        @Override
        public void onZoomStatusChanged(ZoomController.ZoomStatus status) {
            if (status == ZoomController.ZoomStatus.RESET) {
                // The next IDLE measures the preview again, which also resets the marker to the
                // unzoomed preview.
                mIsPreviewAreaNotified = false;
            }
            // Hidden during the double-tap zoom animation, shown again when it ends.
            if (status == ZoomController.ZoomStatus.ZOOM_DOUBLE_TAP
                    && mCenterMarker.getVisibility() == View.VISIBLE) {
                setCenterMarkerVisibility(View.INVISIBLE);
                mIsZoomingByDoubleTap = true;
            }
            if (status == ZoomController.ZoomStatus.IDLE) {
                if (!mIsPreviewAreaNotified) {
                    notifyPreviewArea();
                }
                if (mIsZoomingByDoubleTap) {
                    setCenterMarkerVisibility(View.VISIBLE);
                    mIsZoomingByDoubleTap = false;
                }
            }
        }
    };
}
