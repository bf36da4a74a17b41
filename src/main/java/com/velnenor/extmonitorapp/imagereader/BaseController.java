/*
 * Abstract base for the image-reader overlay controllers, tying zoom events, the stored mode and
 * the bound BaseView together. The constructor registers three callbacks with the ZoomController
 * and its indicator and transformer; zoom and transform-mode changes update flags that feed
 * setAvailable, which shows or hides the root layout and notifies the availability listener. The
 * mode is loaded from preferences at construction and again on onResume, and setMode writes it
 * back and forwards it to the view. isInitialized gates drawing until the controller is resumed,
 * an image rect has arrived, the layout is fixed and the worker holds YUV data.
 */
package com.velnenor.extmonitorapp.imagereader;

import android.content.Context;
import android.graphics.RectF;
import android.util.Size;
import android.view.View;

import com.velnenor.extmonitorapp.LayoutChecker;
import com.velnenor.extmonitorapp.monitorassistlist.BaseMonitorAssistController;
import com.velnenor.extmonitorapp.monitorassistlist.MonitorAssist;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.zoom.ZoomController;
import com.velnenor.extmonitorapp.zoom.ZoomIndicatorController;
import com.velnenor.extmonitorapp.zoom.ZoomIndicatorTransformer;

/** BaseController class */
public abstract class BaseController extends BaseMonitorAssistController {

    /** frame rate */
    public enum Fps {
        /** frame rate 60 */
        UP_TO_60FPS(60),
        /** frame rate 30 */
        UP_TO_30FPS(30),
        /** frame rate 15 */
        UP_TO_15FPS(15),
        /** frame rate 10 */
        UP_TO_10FPS(10);

        /** time interval */
        public final int intervalTime;

        /**
         * Each constant computes its interval once, when the enum is initialized.
         */
        Fps(int fps) {
            intervalTime = getIntervalTime(fps);
        }

        private int getIntervalTime(int fps) {
            // Averages the truncated frame period and half-period, giving about three quarters of
            // a frame: for 60 fps, (16 + 8) / 2 = 12 ms; for 30 fps, (33 + 16) / 2 = 24.5, rounded
            // to 25 ms; 15 gives 50 and 10 gives 75.
            return Math.round(((int)(1000 / (float)fps) + (int)(1000 / (float)(fps * 2))) / 2.0f);
        }
    }

    private final Preferences mPref;
    private final ImageReaderWorker mImageReaderWorker;
    private final ZoomController mZoomController;
    private final ImageReaderController mImageReaderController;
    private boolean mVisible;
    /**
     * Records the result of the last setAvailable call; it starts true before any availability
     * check runs.
     */
    private boolean mIsAvailable = true;
    /**
     * Cleared on every onResume so that only the first image rect after resuming is passed to the
     * view.
     */
    private boolean mIsImageRectSet;
    private Enum mMode;

    /** Zoom State*/
    private boolean mIsZoom;
    private boolean mIsZoomCustomization;

    /**
     * Required by isInitialized, so nothing is drawn until the layout checker reports a fixed
     * layout.
     */
    private boolean mIsPreviewAreaNotified;
    private LayoutChecker.LayoutFixedListener mLayoutFixedListener = new LayoutChecker.LayoutFixedListener() {
        @Override
        public void onLayoutNotFixed() {
            mIsPreviewAreaNotified = false;
            LogUtil.d(getTag(), "onLayoutNotFixed()");
        }

        @Override
        public void onLayoutFixed() {
            // Repeated onLayoutFixed calls are ignored until onLayoutNotFixed clears the flag
            // again.
            if (mIsPreviewAreaNotified) {
                return;
            }
            mIsPreviewAreaNotified = true;
            LogUtil.d(getTag(), "onLayoutFixed()");
        }
    };

    private ZoomController.ZoomCallback mZoomCallback = new ZoomController.ZoomCallback() {
        @Override
        public void onRectChanged(ZoomController.ZoomInfo zoomInfo) {
            // Every rect change reaches onPreviewRectChanged, but setImageRect ignores all but the
            // first one after onResume.
            setImageRect(zoomInfo.imageRect);
            getBaseView().onPreviewRectChanged(zoomInfo);

            // Only a scale of exactly 1.0 counts as unzoomed; any other value, including one below
            // 1, sets the zoom flag, and each call recomputes availability.
            if (zoomInfo.scale != 1.0f) {
                setZoom(true);
            } else if (zoomInfo.scale == 1.0f) {
                setZoom(false);
            }
        }

        @Override
        public void onDoubleTapRectChanged(ZoomController.ZoomInfo zoomInfo) {
            // A double tap only updates the view; it leaves the image rect and the zoom flag
            // untouched.
            getBaseView().onPreviewRectChanged(zoomInfo);
        }
    };

    private ZoomIndicatorTransformer.TransformModeCallBack mTransformModeCallback = new ZoomIndicatorTransformer.TransformModeCallBack() {
        @Override
        public void onTransformModeChanged(boolean isTransformMode) {
            // Transform mode maps to the zoom-customization flag, which isAvailable checks against
            // mModeDisableWhen.zoomCustomization.
            setZoomCustomization(isTransformMode);
        }
    };

    private ZoomIndicatorController.ZoomIndicatorRectCallback mZoomIndicatorRectCallback = new ZoomIndicatorController.ZoomIndicatorRectCallback() {
        @Override
        public void setZoomIndicatorVisibility(boolean isVisible) {
            LogUtil.d(getTag(), "setZoomIndicatorVisibility(): visible=" + isVisible);
            onSetZoomIndicatorVisibility(isVisible);
        }

        @Override
        public void onZoomIndicatorRectChanged(RectF rectF) {
            getBaseView().onZoomIndicatorRectChanged(rectF);
        }
    };

    /**
     * zoom indicator visibility changed<br>
     * override if you want to change view based on zoom indicator visibility<br>
     *
     * @param isVisible whether the zoom indicator is visible
     */
    protected void onSetZoomIndicatorVisibility(boolean isVisible) {
    }

    /**
     * BaseController constructor<br>
     *
     * @param context used for setting dimension
     * @param imageReaderController see {@link ZoomPreviewController#ZoomPreviewController(Context, ImageReaderController, View, ZoomController)}
     * @param rootView see {@link ZoomPreviewController#ZoomPreviewController(Context, ImageReaderController, View, ZoomController)}
     * @param zoomController required for using zoom features
     */
    public BaseController(Context context, ImageReaderController imageReaderController, View rootView, ZoomController zoomController) {
        super(context);

        mPref = Preferences.getInstance(context);

        mImageReaderController = imageReaderController;
        // The ImageReaderController must already hold its worker here; it creates the worker
        // before constructing its controllers.
        mImageReaderWorker = imageReaderController.getImageReaderWorker();
        mZoomController = zoomController;

        mZoomController.addZoomCallBack(mZoomCallback);
        mZoomController.getZoomIndicatorController().addZoomIndicatorRectCallback(mZoomIndicatorRectCallback);
        mZoomController.getZoomIndicatorController().getZoomIndicatorTransformer().addTransformModeCallBack(mTransformModeCallback);

        // Loading the mode here lets getMode answer before the first onResume.
        mMode = getPreferencesMode();
    }

    /** call register when {@link android.app.Activity#onResume()}<br> */
    public void onResume() {
        mVisible = true;
        // Resetting this lets the next zoom rect callback set the view's image rect again.
        mIsImageRectSet = false;
        // Binding the view also copies this controller's fps interval into it, so it must precede
        // any draw request.
        getBaseView().setBaseController(this);
        getBaseView().onResume();

        mMode = getPreferencesMode();
    }

    /** call unregister when {@link android.app.Activity#onPause()}<br> */
    public void onPause() {
        // With mVisible false, isInitialized fails and the view's requestDraw returns before
        // locking the canvas.
        mVisible = false;
        getBaseView().onPause();
    }

    /** set preview size */
    public void setPreviewSize(Size size) {
        getBaseView().setPreviewSize(size);
    }

    /**
     * request draw to view<br>
     * draw done in {@link BaseView#onRequestDraw(Canvas)}<br>
     */
    protected void requestDraw() {
        getBaseView().requestDraw();
    }

    /** get layout fixed listener */
    public LayoutChecker.LayoutFixedListener getLayoutFixedListener() {
        return mLayoutFixedListener;
    }

    /**
     * get if preview area is notified<br>
     * true if preview area (= mImageRect) is notified which means Layout structure is fixed
     * false otherwise
     */
    protected boolean isPreviewAreaNotified() {
        return mIsPreviewAreaNotified;
    }

    private void setZoom(boolean isZoom) {
        mIsZoom = isZoom;
        // Any change of zoom state immediately recomputes visibility and availability.
        setAvailable();
    }

    private void setZoomCustomization(boolean isTransformMode) {
        mIsZoomCustomization = isTransformMode;
        setAvailable();
    }

    private void setImageRect(RectF imageRect) {
        if (mIsImageRectSet) {
            return;
        }
        mIsImageRectSet = true;
        getBaseView().setImageRect(imageRect);
    }

    protected abstract Fps getFps();
    protected abstract View getRootLayout();
    protected abstract BaseView getBaseView();

    protected void setVisibility(int visibility) {
        getRootLayout().setVisibility(visibility);
    }

    @Override
    protected Enum getMode() {
        return mMode;
    }

    @Override
    public void setMode(Enum mode) {
        LogUtil.d(getTag(), "setMode() mode=" + mode.name());
        boolean isChange = true;
        // Enum constants are compared by identity; setting the current mode again skips
        // onModeChanged but still saves it, updates the view and recomputes availability.
        if (mMode == mode) {
            isChange = false;
        }
        mMode = mode;
        setPreferencesMode(mode);
        if (isChange) {
            onModeChanged(isModeOn());
        }
        getBaseView().setMode(mode);
        setAvailable();
    }

    private void onModeChanged(boolean isOn) {
        // When the mode turns on the view clears its canvas first, so stale output from an earlier
        // run is not shown; the worker is told in either direction.
        getBaseView().onModeChanged(isOn);
        mImageReaderController.getImageReaderWorker().onModeChanged();
    }

    @Override
    protected void setAvailable() {
        boolean isAvailable = isAvailable();
        LogUtil.d(getTag(), "setAvailable(): isAvailable=" + isAvailable);
        // Available with mode off still counts as available: the layout is hidden but onAvailable
        // is still sent.
        if (isAvailable) {
            if (isModeOn()) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.INVISIBLE);
            }
            available();
        } else {
            setVisibility(View.INVISIBLE);
            unAvailable();
        }
    }

    private void available() {
        // Logs the previous value before overwriting it; the listener is notified on every call,
        // even when the state did not change.
        LogUtil.d(getTag(), "available(): mIsAvailable=" + mIsAvailable);
        mIsAvailable = true;
        if (mAvailabilityListener != null) {
            mAvailabilityListener.onAvailable();
        }
    }

    private void unAvailable() {
        LogUtil.d(getTag(), "unAvailable(): mIsAvailable=" + mIsAvailable);
        mIsAvailable = false;
        if (mAvailabilityListener != null) {
            mAvailabilityListener.onUnavailable();
        }
    }

    /**
     * Package-private check used by BaseView.requestDraw; all four conditions must hold before a
     * frame is drawn.
     */
    boolean isInitialized() {
        if (!mVisible) {
            return false;
        }
        if (!mIsImageRectSet) {
            return false;
        }
        if (!isPreviewAreaNotified()) {
            return false;
        }
        if (!mImageReaderWorker.isSetYuvData()) {
            return false;
        }
        return true;
    }

    /**
     * get if it is available according to conditions
     * override if add other conditions
     * @return if it is available
     */
    @Override
    public boolean isAvailable() {
        if (!super.isAvailable()) {
            return false;
        }

        // Exactly one of the zoom and notZoom checks applies, depending on mIsZoom; for example,
        // when zoomed with mModeDisableWhen.zoom set this returns false and setAvailable hides the
        // layout.
        if (mIsZoom && mModeDisableWhen.zoom) {
            return false;
        }

        if (!mIsZoom && mModeDisableWhen.notZoom) {
            return false;
        }

        if (mIsZoomCustomization && mModeDisableWhen.zoomCustomization) {
            return false;
        }
        return true;
    }

    @Override
    protected BaseMonitorAssistController getController(MonitorAssist monitorAssist) {
        BaseMonitorAssistController controller = super.getController(monitorAssist);
        if (controller == null) {
            // Falls back to the image reader controller's map, so assists owned by the sibling
            // image-reader controllers can be resolved as well.
            controller = mImageReaderController.getController(monitorAssist);
        }
        return controller;
    }
}
