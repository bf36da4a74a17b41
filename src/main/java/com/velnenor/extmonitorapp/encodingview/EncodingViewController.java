package com.velnenor.extmonitorapp.encodingview;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.velnenor.extmonitorapp.AutoFitSurfaceView;
import com.velnenor.extmonitorapp.LayoutChecker.LayoutFixedListener;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.encodingview.ReferenceClock.TickCallback;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.zoom.ZoomController;
import com.velnenor.extmonitorapp.zoom.ZoomController.ZoomCallback;
import com.velnenor.extmonitorapp.zoom.ZoomController.ZoomInfo;
import com.velnenor.extmonitorapp.zoom.ZoomController.ZoomStatus;
import com.velnenor.extmonitorapp.zoom.ZoomController.ZoomStatusListener;

/**
 * Controls the encoding view: its visibility, mode, drawable area, encoding time, bitrate,
 * mute icon and file format.
 */
public class EncodingViewController {
    private static final String TAG = EncodingViewController.class.getSimpleName();
    private static final int VIDEO_REC_TIME_UPDATE_INTERVAL_MILLISEC = 1000;
    private final EncodingView mEncodingView;
    private final AutoFitSurfaceView mSurfaceView;
    private ReferenceClock mReferenceClock;
    private EncodingViewMode mEncodingViewMode;
    private final Handler mCallbackHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays false until draw bounds have been pushed to the encoding view. A zoom RESET clears it,
     * so the next IDLE status or layout-fixed event sends fresh bounds.
     */
    private boolean mIsPreviewAreaNotified;

    private final TickCallback mOnTickCallback = new TickCallback() {

        @Override
        public void onTick(long cumulativeTime) {
            setEncodingTimeText(cumulativeTime);
        }
    };

    private LayoutFixedListener mLayoutFixedListener = new LayoutFixedListener() {

        @Override
        public void onLayoutNotFixed() {
            // Layout is not fixed, hide encoding rectangle
            setEncodingViewVisibility(View.INVISIBLE);
            LogUtil.d(TAG, new String[] {"onLayoutNotFixed(): Hide encoding view"});
        }

        @Override
        public void onLayoutFixed() {
            // Layout is fixed, show encoding rectangle
            setEncodingViewVisibility(View.VISIBLE);
            // Notify preview area if not yet notified
            if (!mIsPreviewAreaNotified) {
                LogUtil.d(TAG, new String[] {"onLayoutFixed(): Become fullscreen"});
                notifyPreviewArea();
            }
        }
    };

    private ZoomCallback mZoomCallback = new ZoomCallback() {

        @Override
        public void onRectChanged(ZoomInfo zoomInfo) {
            mEncodingView.zoom(zoomInfo);
        }
    };

    private final ZoomStatusListener mZoomStatusListener = new ZoomStatusListener() {

        @Override
        public void onZoomStatusChanged(ZoomStatus status) {
            if (status == ZoomStatus.RESET) {
                // The preview area has to be notified again after a reset
                mIsPreviewAreaNotified = false;
            }
            if (status == ZoomStatus.IDLE && !mIsPreviewAreaNotified) {
                // Notify drawable area to encoding view, because the new preview size is confirmed
                // only after changing the size of surface view in this timing.
                notifyPreviewArea();
            }
        }

    };

    /**
     * Instantiates a new EncodingViewController.
     *
     * @param root the root
     */
    public EncodingViewController(Context context, View root, ZoomController zoomController) {
        mSurfaceView = (AutoFitSurfaceView)root.findViewById(R.id.surface);
        mEncodingView = (EncodingView)root.findViewById(R.id.encoding_view);

        zoomController.addZoomCallBack(mZoomCallback);
        zoomController.addZoomStatusListener(mZoomStatusListener);
        // The clock posts through a main-looper handler, so onTick and the time text update run on
        // the UI thread, once every 1000 ms.
        mReferenceClock = new ReferenceClock(mCallbackHandler, mOnTickCallback,
                VIDEO_REC_TIME_UPDATE_INTERVAL_MILLISEC);
        setEncodingViewVisibility(View.VISIBLE);
    }

    /**
     * Get layout fixed listener.
     *
     * @return {@link LayoutFixedListener}.
     */
    public LayoutFixedListener getLayoutFixedListener() {
        return mLayoutFixedListener;
    }

    /**
     * Notify the preview area information to encoding rect
     */
    private void notifyPreviewArea() {
        // The bounds are the surface size shifted to the surface's window position. For example, a
        // 1920x1080 surface at (0, 120) gives (0, 120, 1920, 1200).
        RectF previewRect =
                new RectF(0, 0, mSurfaceView.getWidth(), mSurfaceView.getHeight());
        int[] surfaceLocation = new int[2];
        mSurfaceView.getLocationInWindow(surfaceLocation);
        previewRect.offset(surfaceLocation[0], surfaceLocation[1]);
        mEncodingView.setDrawBounds(previewRect);
        // Set only after the bounds are sent; the layout and zoom listeners check this flag to
        // avoid sending them again.
        mIsPreviewAreaNotified = true;
    }

    /**
     * Hiding always goes through, but showing is refused in OFF mode. This keeps layout events
     * from revealing a view the mode turned off. Before setViewMode the mode is null, so showing
     * is allowed.
     */
    private void setEncodingViewVisibility(int visibility) {
        // In OFF mode, the encoding view should not become visible.
        if(visibility == View.VISIBLE && mEncodingViewMode == EncodingViewMode.OFF) {
            LogUtil.d(TAG, new String[] {"setEncodingViewVisibility: "
            + "Encoding view not become visible. , mEncodingViewMode=" + mEncodingViewMode});
            return;
        }
        mEncodingView.setVisibility(visibility);
    }

    /**
     * Set the encoding view mode.
     *
     * @param mode The encoding view's mode.
     */
    public void setViewMode(EncodingViewMode mode) {
        // The mode is stored before the visibility change, because setEncodingViewVisibility reads
        // it to block showing in OFF mode.
        mEncodingViewMode = mode;
        mEncodingView.setViewMode(mode);
        executeReferenceClock(mode);
        if (mode == EncodingViewMode.OFF) {
            setEncodingViewVisibility(View.INVISIBLE);
        } else {
            setEncodingViewVisibility(View.VISIBLE);
        }
    }

    /**
     * RECORDING restarts the clock and shows zero. STREAMING leaves the clock alone, since the
     * first bitrate update starts it. OFF and RECORDING_CONTROL stop it.
     */
    private void executeReferenceClock(EncodingViewMode mode){
        if (mode == EncodingViewMode.RECORDING) {
            // Start reference clock timer
            mReferenceClock.start();
            // Initialize timer's text
            setEncodingTimeText(0);
        } else if (mode == EncodingViewMode.STREAMING){
            // Nothing to do
        } else {
            mReferenceClock.stop();
        }
    }

    /**
     * Sets the encoding time text to update encoding time.
     *
     * @param ms the time to display.
     */
    public void setEncodingTimeText(long ms) {
        mEncodingView.setEncodingTimeText(ms);
    }

    /**
     * Sets the mute icon.
     *
     * @param isMuted true to show the muted icon, false for the unmuted one.
     */
    public void setMuteIcon(boolean isMuted) {
        mEncodingView.setMuteIcon(isMuted);
    }

    /**
     * Set bit rate to update bit rate view.
     *
     * @param bitrate the bit rate to display.
     */
    public void setBitrateText(long bitrate) {
        // The first bitrate update while streaming starts the timer
        if (!mReferenceClock.isMeasuring() && mEncodingViewMode == EncodingViewMode.STREAMING) {
            // Start reference clock timer
            mReferenceClock.start();
            // Initialize timer's text
            setEncodingTimeText(0);
        }

        // Bitrate text is updated in every mode; only the timer start depends on STREAMING.
        mEncodingView.setBitrateText(bitrate);
    }

    /**
     * Set encode file format to update its view.
     *
     * @param fileFormat the file format to display.
     */
    public void setEncodeFileFormatText(String fileFormat) {
        mEncodingView.setEncodeFileFormatText(fileFormat);
    }

    /**
     * Enum values to set encoding view mode.
     */
    public enum EncodingViewMode {
        /**
         * isEncodingRectDraw is true only for STREAMING and RECORDING.
         */
        OFF(false),
        STREAMING(true),
        RECORDING(true),
        RECORDING_CONTROL(false);

        public final boolean isEncodingRectDraw;
        private EncodingViewMode(boolean isEncodingRectDraw) {
            this.isEncodingRectDraw = isEncodingRectDraw;
        }
    }

}
