/*
 * Drives the zoom indicator overlay: an indicator rect near the bottom-left of the display, plus a
 * texture view scaled and moved onto the image rect's on-screen position. Zoom changes arrive from
 * the ZoomController through mZoomCallback, and user edits to the indicator arrive from the
 * transformer's callbacks. Both paths end in showZoomIndicatorView, which hides everything at
 * scale 1.0 and otherwise draws the indicator, places the texture and restarts the hide timer. The
 * default and scaled indicator rects are cleared in onResume and rebuilt lazily on the next show.
 * Rect and visibility changes are forwarded to the registered ZoomIndicatorRectCallback listeners,
 * and timers and retries run on main-looper handlers.
 */
package com.velnenor.extmonitorapp.zoom;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.DisplayUtil;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Zoom indicator controller
 */
public class ZoomIndicatorController {
    private static final String TAG = "ZoomIndicatorController";

    private Context mContext;
    private ZoomController mZoomController;
    private Preferences mPref;
    private View mZoomIndicatorGroupView;
    private ZoomIndicatorView mZoomIndicatorView;
    private ZoomTextureView mZoomTextureView;
    private ZoomIndicatorTransformer mZoomIndicatorTransformer;
    private ZoomController.ZoomInfo mZoomInfo;
    private final RectF mScaledIndicatorRect = new RectF();
    private final RectF mDefaultIndicatorRect = new RectF();
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * This separate handler carries only placement retries, so hideZoomIndicatorView can clear it
     * with removeCallbacksAndMessages(null) without dropping the hide runnable or the visibility
     * posts on mMainHandler.
     */
    private Handler mZoomIndicatorReadyHandler = new Handler(Looper.getMainLooper());
    List<ZoomIndicatorRectCallback> mZoomIndicatorRectCallbackList = new ArrayList<>();

    private Point mDisplaySize;
    /**
     * Becomes true once the texture has been placed, so later updates can skip re-placing it
     * unless transform mode is on or has just ended.
     */
    private boolean mIsZoomTextureInImageRect;
    private static final int ZOOM_INDICATOR_TIME_OUT = 3000;
    /**
     * Holds the transform mode seen by the previous placement, which forces one more placement on
     * the first update after transform mode ends.
     */
    private boolean isLastTransformMode;
    /**
     * Static, so the value is shared by all instances; it is refreshed from preferences in each
     * onResume.
     */
    private static boolean sEnableDebugView;

    /**
     * Delay in milliseconds before retrying placement when the indicator view cannot yet map the
     * image rect to screen coordinates.
     */
    private static final int ZOOM_INDICATOR_VIEW_READY_TIME = 50;

    public ZoomIndicatorController(Context context, View displayParentView, ZoomController zoomController) {
        mContext = context;
        mPref = Preferences.getInstance(mContext);
        mZoomController = zoomController;
        mZoomIndicatorGroupView = displayParentView.findViewById(R.id.zoom_indicator_group);
        mZoomIndicatorView = displayParentView.findViewById(R.id.zoom_indicator);
        mZoomTextureView = displayParentView.findViewById(R.id.zoom_texture);
        mDisplaySize = DisplayUtil.getDisplayRealSize(mContext);

        mZoomIndicatorTransformer = new ZoomIndicatorTransformer(context, displayParentView, this);
        mZoomIndicatorTransformer.addTransformModeCallBack(mTransformModeCallback);
        mZoomIndicatorTransformer.addZoomIndicatorCallBack(mZoomIndicatorCallback);
    }

    public void addZoomIndicatorRectCallback(ZoomIndicatorRectCallback callback) {
        mZoomIndicatorRectCallbackList.add(callback);
    }

    ZoomController.ZoomCallback getZoomCallback() {
        return mZoomCallback;
    }

    /**
     * Clearing both rects and the placement flag forces the next show to recompute the indicator
     * geometry and re-place the texture.
     */
    public void onResume() {
        LogUtil.d(TAG, "onResume");
        mIsZoomTextureInImageRect = false;
        mDefaultIndicatorRect.setEmpty();
        mScaledIndicatorRect.setEmpty();
        mZoomIndicatorTransformer.onResume();

        setEnableDebugView(mPref.getBoolean(Preferences.KeyBoolean.ENABLE_ZOOM_DEBUG_VIEW));
    }

    static boolean enableDebugView() {
        return sEnableDebugView;
    }

    private static void setEnableDebugView(boolean value) {
        sEnableDebugView = value;
    }

    public ZoomIndicatorTransformer getZoomIndicatorTransformer() {
        return mZoomIndicatorTransformer;
    }

    public ZoomTextureView getZoomTextureView() {
        return mZoomTextureView;
    }

    public void onZoomSurfaceAdded() {
        // Posted to the main handler, so the views are hidden on the main thread and after the
        // current call returns.
        mMainHandler.post(()-> hideZoomIndicatorView());
    }

    private void startTransform() {
        // A copy is taken so the in-place offsets in showZoomIndicator do not change the
        // controller's own ZoomInfo.
        mZoomInfo = mZoomController.getZoomInfo().copy();
    }

    /**
     * Reusing one snapshot is harmless: after the first shift its imageRect starts at 0,0, so
     * later dx and dy are zero.
     */
    private void transformZoomIndicatorView() {
        showZoomIndicatorView(mZoomInfo);
    }

    private ZoomController.ZoomCallback mZoomCallback = new ZoomController.ZoomCallback() {
        @Override
        public void onRectChanged(ZoomController.ZoomInfo zoomInfo) {
            showZoomIndicatorView(zoomInfo);
        }
    };

    private ZoomIndicatorTransformer.TransformModeCallBack mTransformModeCallback = new ZoomIndicatorTransformer.TransformModeCallBack() {
        @Override
        public void onTransformModeChanged(boolean isTransformMode) {
            // Entering transform mode takes a zoom snapshot; leaving it schedules a hide after
            // ZOOM_INDICATOR_TIME_OUT when the timeout applies.
            if (isTransformMode) {
                startTransform();
            } else {
                hideZoomIndicatorViewWithTimeout(ZOOM_INDICATOR_TIME_OUT);
            }
        }
    };

    private ZoomIndicatorTransformer.ZoomIndicatorCallback mZoomIndicatorCallback = new ZoomIndicatorTransformer.ZoomIndicatorCallback() {
        @Override
        public void onRectChanged(ZoomIndicatorTransformer.ZoomIndicatorInfo zoomIndicatorInfo) {
            // The rect the user moved or resized replaces the cached one before redrawing from the
            // snapshot.
            mScaledIndicatorRect.set(zoomIndicatorInfo.scaledIndicatorRect);
            transformZoomIndicatorView();
        }
    };

    private void showZoomIndicatorView(ZoomController.ZoomInfo zoomInfo) {
        // Nothing is drawn until the zoom controller reports that it is initialized.
        if (!mZoomController.isInitialized()) {
            LogUtil.d(TAG, "showZoomIndicatorView "
                    + "mZoomController.isInitialized=" + mZoomController.isInitialized());
            return;
        }

        // An exact scale of 1.0 means not zoomed, so the indicator, texture and listeners are all
        // hidden.
        if (zoomInfo.scale == 1.0f) {
            hideZoomIndicatorView();
        } else {
            showZoomIndicator(zoomInfo);
            showZoomTextureInImageRect(zoomInfo.imageRect);
            // reset timeout
            hideZoomIndicatorViewWithTimeout(ZOOM_INDICATOR_TIME_OUT);
        }
    }

    private void showZoomIndicator(ZoomController.ZoomInfo zoomInfo) {
        mZoomIndicatorGroupView.setVisibility(View.VISIBLE);

        // The default rect is computed once per resume, from the aspect ratio of the first image
        // rect shown.
        if (mDefaultIndicatorRect.isEmpty()) {
            setIndicatorDefaultRect(zoomInfo);
            LogUtil.d(TAG, "showZoomIndicator "
                    + "mDefaultIndicatorRect.isEmpty=" + mDefaultIndicatorRect.isEmpty());
        }

        // The scaled rect is seeded from the transformer after it is initialised with the default
        // rect; after that, transformer callbacks keep it current.
        if (mScaledIndicatorRect.isEmpty()) {
            mZoomIndicatorTransformer.initialize(mDefaultIndicatorRect);
            mScaledIndicatorRect.set(mZoomIndicatorTransformer.getScaledIndicatorRect());
            LogUtil.d(TAG, "showZoomIndicator "
                    + "mScaledIndicatorRect=" + mScaledIndicatorRect.toString());
        }

        mZoomIndicatorView.setIndicatorRect(mScaledIndicatorRect);

        // shift the rects so that the image rect starts at the origin
        final float dx = -zoomInfo.imageRect.left;
        final float dy = -zoomInfo.imageRect.top;
        // The offsets change zoomInfo in place, e.g. imageRect (100,50,1100,650) gives dx=-100,
        // dy=-50, so visibleRect (300,200,600,400) becomes (200,150,500,350).
        zoomInfo.visibleRect.offset(dx, dy);
        zoomInfo.imageRect.offset(dx, dy);
        zoomInfo.displayRect.offset(dx, dy);
        zoomInfo.scaledImageRect.offset(dx, dy);
        mZoomIndicatorView.updateValues(zoomInfo, mZoomIndicatorTransformer.isTransformMode());

        // Focus and translation rects are shifted only for the debug view; otherwise they keep
        // their original coordinates, including in the log below.
        if (enableDebugView()) {
            zoomInfo.focusRect.offset(dx, dy);
            zoomInfo.translationRect.offset(dx, dy);
            mZoomIndicatorView.updateTouch(zoomInfo.focusRect, zoomInfo.translationRect);
        }

        LogUtil.d(TAG, "showZoomIndicator "
                + "mScaledIndicatorRect=" + mScaledIndicatorRect.toString()
                + " visibleRect=" + zoomInfo.visibleRect.toString()
                + " imageRect=" + zoomInfo.imageRect.toString()
                + " focusRect=" + zoomInfo.focusRect.toString()
                + " translationRect=" + zoomInfo.translationRect.toString());
    }

    private void showZoomTextureInImageRect(RectF imageRect) {
        final boolean isTransformMode = mZoomIndicatorTransformer.isTransformMode();
        // Placement is redone when the texture has not been placed yet, during transform mode, or
        // on the first update after transform mode ends; otherwise the current placement is kept.
        if (!mIsZoomTextureInImageRect || isTransformMode || isLastTransformMode) {
            RectF imageRectOnScreen = mZoomIndicatorView.getRectOnScreen(imageRect);
            if (imageRectOnScreen != null) {
                // A top-left pivot makes scaling grow from the corner that the translation puts at
                // the rect's left and top.
                mZoomTextureView.setPivotX(0);
                mZoomTextureView.setPivotY(0);
                mZoomTextureView.setTranslationX(imageRectOnScreen.left);
                mZoomTextureView.setTranslationY(imageRectOnScreen.top);
                // Both axes use the width ratio, e.g. an on-screen rect 320 px wide over a 1280 px
                // texture gives scale 0.25.
                final float zoomTextureScale = imageRectOnScreen.width() / mZoomTextureView.getWidth();
                mZoomTextureView.setScaleX(zoomTextureScale);
                mZoomTextureView.setScaleY(zoomTextureScale);
                onRectChanged(imageRectOnScreen);
                mIsZoomTextureInImageRect = true;
                LogUtil.d(TAG, "showZoomTextureInImageRect "
                        + "ImageRectOnScreen=" + imageRectOnScreen.toString()
                        + " zoomTextureScale=" + zoomTextureScale
                        + " ImageRectOnScreen.width()=" + imageRectOnScreen.width()
                        + " mZoomTextureView.getWidth()=" + mZoomTextureView.getWidth());
            } else {
                LogUtil.d(TAG, "showZoomTextureInImageRect ImageRectOnScreen is null. Re-try.");
                // Only the latest retry stays pending, and it reuses the same imageRect.
                mZoomIndicatorReadyHandler.removeCallbacksAndMessages(null);
                mZoomIndicatorReadyHandler.postDelayed(()-> showZoomTextureInImageRect(imageRect), ZOOM_INDICATOR_VIEW_READY_TIME);
            }
        }
        // Visibility is raised only after a successful placement; while a retry is pending, the
        // texture's visibility is left unchanged.
        if (mIsZoomTextureInImageRect) {
            mZoomTextureView.setVisibility(View.VISIBLE);
            setIndicatorVisibility(true);
        }
        // Recorded even when placement was deferred to a retry.
        isLastTransformMode = isTransformMode;
    }

    /**
     * Listeners receive the on-screen image rect synchronously, in the order they were registered.
     */
    private void onRectChanged(RectF rect) {
        for (ZoomIndicatorRectCallback callback : mZoomIndicatorRectCallbackList) {
            callback.onZoomIndicatorRectChanged(rect);
        }
    }

    /**
     * Unlike rect changes, visibility changes are delivered later through the main handler.
     */
    private void setIndicatorVisibility(final boolean visible) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ZoomIndicatorRectCallback callback : mZoomIndicatorRectCallbackList) {
                    callback.setZoomIndicatorVisibility(visible);
                }
            }
        });
    }

    private void hideZoomIndicatorViewWithTimeout(int time) {
        // When the timeout does not apply, any pending hide is cancelled, so the indicator stays
        // visible.
        if (!isZoomIndicatorTimeout()) {
            mMainHandler.removeCallbacks(mZoomIndicatorHide);
            return;
        }

        mMainHandler.removeCallbacks(mZoomIndicatorHide);
        // The pending hide is replaced, so the timer restarts; updates every second keep the
        // indicator up until 3000 ms after the last one.
        mMainHandler.postDelayed(mZoomIndicatorHide, time);
    }

    private Runnable mZoomIndicatorHide = ()-> hideZoomIndicatorView();

    private void hideZoomIndicatorView() {
        // Pending placement retries are dropped so a retry cannot re-show the texture after it has
        // been hidden.
        mZoomIndicatorReadyHandler.removeCallbacksAndMessages(null);
        mZoomIndicatorGroupView.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the texture in layout.
        mZoomTextureView.setVisibility(View.INVISIBLE);
        setIndicatorVisibility(false);
    }

    /**
     * The timeout never applies in transform mode; outside it, the timeout applies when the
     * preference is on or the current scale is back to 1.0.
     */
    private boolean isZoomIndicatorTimeout() {
        if (mZoomIndicatorTransformer.isTransformMode()) {
            return false;
        }
        return mPref.getBoolean(Preferences.KeyBoolean.ZOOM_INDICATOR_TIMEOUT)
                || mZoomController.getZoomInfo().scale == 1.0f;
    }

    View getZoomIndicatorGroupView() {
        return mZoomIndicatorGroupView;
    }

    /**
     * Implemented by listeners added through addZoomIndicatorRectCallback; imageRect is given in
     * screen coordinates.
     */
    public interface ZoomIndicatorRectCallback {
        void onZoomIndicatorRectChanged(RectF imageRect);
        void setZoomIndicatorVisibility(boolean visible);
    }

    /**
     * Example: height 120 px with a 1920x1080 image rect gives width (int)(120*1920/1080)=213; on
     * a 1080 px tall display with a 24 px bottom margin, top=936 and bottom=1056.
     */
    void setIndicatorDefaultRect(ZoomController.ZoomInfo zoomInfo) {
        int indicatorMarginStart = mContext.getResources().getDimensionPixelSize(R.dimen.scale_indicator_margin_start);
        int indicatorMarginBottom = mContext.getResources().getDimensionPixelSize(R.dimen.scale_indicator_margin_bottom);

        float indicatorHeight = mContext.getResources().getDimensionPixelSize(R.dimen.scale_indicator_height);
        // The cast truncates the width to whole pixels.
        float indicatorWidth = (int) (indicatorHeight * zoomInfo.imageRect.width() / zoomInfo.imageRect.height());
        mDefaultIndicatorRect.left = indicatorMarginStart;
        mDefaultIndicatorRect.top = mDisplaySize.y - indicatorHeight - indicatorMarginBottom;
        mDefaultIndicatorRect.right = mDefaultIndicatorRect.left + indicatorWidth;
        mDefaultIndicatorRect.bottom = mDefaultIndicatorRect.top + indicatorHeight;
        LogUtil.d(TAG, "setIndicatorDefaultRect "
                + "mDefaultIndicatorRect=" + mDefaultIndicatorRect.toString()
                + " mDefaultIndicatorRect.width=" + mDefaultIndicatorRect.width()
                + " mDefaultIndicatorRect.height=" + mDefaultIndicatorRect.height()
                + " zoomInfo.imageRect=" + zoomInfo.imageRect.toString()
                + " imageRect.width=" + zoomInfo.imageRect.width()
                + " imageRect.height=" + zoomInfo.imageRect.height());
    }
}
