/*
 * Turns touch gestures on a surface view into zoom and pan by setting the view's scale and
 * translation. It keeps that state in shared fields and persists it through Preferences. A
 * layout-fixed callback initializes the geometry and then either discards or restores the saved
 * scale and translation; touch input is dropped until that has happened. Pinch, double-tap and
 * scroll listeners update mScaleFactor, mTranslationX and mTranslationY, clamp them, and report
 * snapshots to ZoomCallback listeners, while status changes go to ZoomStatusListener and every
 * return to IDLE saves the state. Rect helpers map the zoomed view back to screen and
 * unzoomed-image coordinates so the visible part can be reported.
 */
package com.velnenor.extmonitorapp.zoom;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.velnenor.extmonitorapp.AutoFitSurfaceView;
import com.velnenor.extmonitorapp.LayoutChecker;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.DisplayUtil;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.util.NavigationUtil;

import java.util.ArrayList;
import java.util.List;

public class ZoomController {

    private static final String TAG = "ZoomController";

    /**
     * Scale of the unzoomed view. Pinch never goes below it, double tap toggles back to it, and
     * scrolling is refused while the scale equals it.
     */
    public static final float SCALE_MIN = 1.0f;
    private final Context mContext;
    private AutoFitSurfaceView mSurfaceView;
    private ZoomControllerView mZoomControllerView;
    private ZoomIndicatorController mZoomIndicatorController;

    /**
     * Current zoom applied to both axes of the surface view. Pinch keeps it within SCALE_MIN and
     * getScaleMax(), double tap switches it between SCALE_MIN and the preferred double-tap scale,
     * and restoreZoomStatus sets it from the saved value.
     */
    private float mScaleFactor = SCALE_MIN;

    /**
     * Set from outside through setPreviewSize. getVisiblePreviewSize and ZoomInfo.copy dereference
     * it, so it has to be set before the first rect notification.
     */
    private Size mPreviewSize;
    private float mScaledImageWidth = 0.0F;
    private float mScaledImageHeight = 0.0F;
    private float mImageWidth = 0.0F;
    private float mImageHeight = 0.0F;
    /**
     * Image size from the last reset, also saved to preferences. initialize compares against it to
     * decide whether to reset zoom, and resetZoomStatus zeroes it to force that reset.
     */
    private float mLastImageWidth = 0.0F;
    private float mLastImageHeight = 0.0F;
    /**
     * Screen position of the unzoomed view's center: its window location plus half its size. Pinch
     * and double tap measure focus offsets from it.
     */
    private float mImageCenterX = 0.0F;
    private float mImageCenterY = 0.0F;
    /**
     * Window location of the surface view, read when zoom is reset; getImageRect builds the
     * unzoomed image rect from it.
     */
    private int[] mImageLocation = new int[2];
    /**
     * Real display size in pixels, used as the screen rect that hit tests and visibility are
     * clipped to.
     */
    private float mDisplayWidth = 0.0F;
    private float mDisplayHeight = 0.0F;
    /**
     * Translation applied to the view, or targeted by a running animation. adjustTranslation keeps
     * it within plus or minus half of the extra size that scaling adds.
     */
    private float mTranslationX = 0.0F;
    private float mTranslationY = 0.0F;
    /**
     * Pinch anchor: the focus point at pinch start, in unscaled pixels relative to the image
     * center. onScale uses it to keep that image point under the fingers.
     */
    private float mStartFocusX = 0.0F;
    private float mStartFocusY = 0.0F;

    /**
     * Reused rects returned by the getters below. Each call overwrites them, so a caller that
     * keeps a value must copy it, as ZoomInfo.copy does.
     */
    private RectF mVisibleRect = new RectF();
    private RectF mImageRect = new RectF();
    private RectF mScaledImageRect = new RectF();
    private RectF mDisplayRect = new RectF();

    /**
     * Scratch regions for whole-pixel rect tests. isRectAIncludedInRectB, isScaledImageRegion and
     * getVisibleRect overwrite them on every call, so they hold meaning only within one call.
     */
    private Region mVisibleRegion = new Region();
    private Region mScaledImageRegion = new Region();
    private Region mDisplayRegion = new Region();
    private Region mUnionRegion = new Region();
    private Region mRegionA  = new Region();
    private Region mRegionB = new Region();

    /**
     * Screen areas where a scroll may not start. initialize refreshes all three, and the
     * navigation bar region is also refreshed on any display change.
     */
    private Region mStatusBarRegion = new Region();
    private Region mNavigationBarRegion  = new Region();
    private Region mNotBackGestureRegion = new Region();

    /**
     * Last gesture focus point, exposed as a small square through getFocusRect.
     */
    private float mFocusX = 0.0F;
    private float mFocusY = 0.0F;
    private RectF mFocusRect = new RectF();
    private RectF mTranslationRect = new RectF();

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    private ZoomAnimation mZoomAnimation = new ZoomAnimation();

    /**
     * Current gesture state. Scroll, double tap and pinch check it to keep out of each other, and
     * changing it to IDLE saves the zoom when initialized.
     */
    private ZoomStatus mZoomStatus = ZoomStatus.IDLE;

    private final Preferences mPref;

    /**
     * False after onResume until the layout-fixed callback or resetZoomStatus runs. While it is
     * false, touch input is dropped and status changes are not written to preferences.
     */
    private boolean mIsInitialized;
    private boolean mIsScreenLocked;
    private boolean mIsGestureNavigation;

    /**
     * Single reused snapshot filled by getZoomInfo; listeners receive copies of it.
     */
    private ZoomInfo mZoomInfo = new ZoomInfo();

    /**
     * Kept in add order with no duplicate check. Each listener is called synchronously from
     * whichever gesture or callback changes the state.
     */
    List<ZoomCallback> mZoomCallbackList = new ArrayList<>();
    List<ZoomStatusListener> mZoomStatusListenerList = new ArrayList<>();

    private Handler mHandler;

    private final DisplayManager mDisplayManager;
    /**
     * Any display change only refreshes the navigation bar hit region; additions and removals are
     * ignored. It is registered in onResume on the main-looper handler and removed in onPause.
     */
    private DisplayManager.DisplayListener mDisplayListener  =
            new DisplayManager.DisplayListener() {
                @Override
                public void onDisplayAdded(int displayId) {
                }

                @Override
                public void onDisplayChanged(int displayId) {
                    onReverseChanged();
                }

                @Override
                public void onDisplayRemoved(int displayId) {
                }
            };

    /**
     * Runs once layout settles. If the stored image size differs from the current view size, or
     * the preview-size preference changed since the last initialization, the saved zoom is
     * discarded through resetZoomStatus; otherwise the geometry is initialized and the saved zoom
     * is restored.
     */
    private LayoutChecker.LayoutFixedListener mLayoutFixedListener =
            new LayoutChecker.LayoutFixedListener() {
                @Override
                public void onLayoutFixed() {
                    // isAspectChanged also loads mImageWidth and mImageHeight from the view, and
                    // initialize relies on those values when the view is still scaled.
                    if (isAspectChanged()) {
                        resetZoomStatus();
                    } else if (isPreviewSizeChanged()) {
                        resetZoomStatus();
                    } else {
                        // mIsInitialized is set only after initialize. That way, if the reset
                        // branch in initialize runs, its IDLE change does not overwrite the saved
                        // scale and translation that restoreZoomStatus reads next.
                        initialize();
                        mIsInitialized = true;
                        restoreZoomStatus();
                    }
                }

                @Override
                public void onLayoutNotFixed() {
                }
            };

    /**
     * Receives independent ZoomInfo copies; onDoubleTapRectChanged is optional and reports the end
     * geometry of a double-tap animation.
     */
    public interface ZoomCallback {
        void onRectChanged(ZoomInfo zoomInfo);
        default void onDoubleTapRectChanged(ZoomInfo zoomInfo) {
        }
    }

    public interface ZoomStatusListener {
        void onZoomStatusChanged(ZoomStatus zoomStatus);
    }

    /**
     * ZOOM_DOUBLE_TAP is also used while a saved zoom is being restored. RESET is set briefly by
     * resetZoomStatus before a posted return to IDLE.
     */
    public enum ZoomStatus {
        IDLE,
        SCROLL,
        ZOOM,
        ZOOM_DOUBLE_TAP,
        RESET
    }

    private final GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                        float distanceY) {
                    float startTranslationX = mSurfaceView.getTranslationX();
                    float startTranslationY = mSurfaceView.getTranslationY();
                    // GestureDetector reports distance as previous position minus current
                    // position, so subtracting it from the view translation moves the image with
                    // the finger. For example, a finger moving 30 px right gives distanceX of -30,
                    // and translationX grows by 30.
                    float translationX = startTranslationX - distanceX;
                    float translationY = startTranslationY - distanceY;

                    LogUtil.d(TAG, "onScroll mZoomStatus=" + mZoomStatus);
                    // A null start or current event cannot be tested against the regions, so the
                    // scroll is declined.
                    if (e1 == null || e2 == null) {
                        LogUtil.w(TAG, "onScroll event is null. Ignore event."
                                + " e1=" + e1 + " e2=" + e2);
                        return false;
                    }
                    // A scroll is refused during a pinch, a double-tap animation or a restore, so
                    // translation has a single writer at a time.
                    if (mZoomStatus == ZoomStatus.ZOOM ||
                            mZoomStatus == ZoomStatus.ZOOM_DOUBLE_TAP) {
                        return false;
                    }
                    // The raw screen position of the down event decides. A drag is not treated as
                    // a pan if it starts on the status bar or navigation bar, or, under gesture
                    // navigation, outside the area not reserved for the back gesture.
                    int startX = (int) e1.getRawX();
                    int startY = (int) e1.getRawY();
                    if (mStatusBarRegion.contains(startX, startY)) {
                        return false;
                    }
                    if (mNavigationBarRegion.contains(startX, startY)) {
                        return false;
                    }
                    if (mIsGestureNavigation &&
                            !mNotBackGestureRegion.contains(startX, startY)) {
                        return false;
                    }
                    // Only drags that start on the visible part of the scaled image pan it.
                    if (!isScaledImageRegion(e1)) {
                        return false;
                    }
                    // At scale 1 the clamp margin is zero, so there is nothing to pan.
                    if (mScaleFactor == SCALE_MIN) {
                        LogUtil.d(TAG, "onScroll mScaleFactor == SCALE_MIN");
                        return false;
                    }
                    changeZoomStatus(ZoomStatus.SCROLL);

                    LogUtil.d(TAG, "onScroll translationX=" + translationX +
                            " translationY=" + translationY);

                    // The move may be applied on one axis only, or not at all; listeners are then
                    // told the result.
                    adjustTranslationForScroll(translationX, translationY);

                    onRectChanged();

                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {

                    LogUtil.d(TAG, "onDoubleTap mZoomStatus=" + mZoomStatus);
                    // A double tap during a pinch, an animation or a restore is ignored.
                    if (mZoomStatus == ZoomStatus.ZOOM ||
                        mZoomStatus == ZoomStatus.ZOOM_DOUBLE_TAP) {
                        return false;
                    }
                    if (!isScaledImageRegion(e)) {
                        return false;
                    }
                    // Listeners hear the status change first, while the geometry is still the
                    // pre-tap one.
                    changeZoomStatus(ZoomStatus.ZOOM_DOUBLE_TAP);
                    onRectChanged();

                    float startScale = mScaleFactor;
                    // Toggle: from scale 1 zoom to the preferred double-tap scale, otherwise go
                    // back to 1 with zero translation.
                    if (mScaleFactor == SCALE_MIN) {
                        mScaleFactor = getDoubleTapScale();
                    } else {
                        mScaleFactor = SCALE_MIN;
                    }

                    LogUtil.d(TAG, "onDoubleTap startScale=" + startScale +
                            " mScaleFactor=" + mScaleFactor);

                    float startTranslationX = mSurfaceView.getTranslationX();
                    float startTranslationY = mSurfaceView.getTranslationY();
                    float centerX = mImageCenterX;
                    float centerY = mImageCenterY;
                    if (mScaleFactor != SCALE_MIN) {
                        mFocusX = e.getX();
                        mFocusY = e.getY();
                        // Keeps the tapped point in place. Scaling about the center pushes a point
                        // at offset d to s·d, and a translation of -(s-1)·d brings it back. For
                        // example, with center 540, a tap at 740 and scale 2, translateX is -200:
                        // the point lands at 540 + 400 - 200 = 740.
                        float translateX = (centerX - mFocusX) * (mScaleFactor - SCALE_MIN);
                        float translateY = (centerY - mFocusY) * (mScaleFactor - SCALE_MIN);
                        mTranslationX = translateX;
                        mTranslationY = translateY;

                        // Clamps the target so the scaled image still covers its unzoomed area. It
                        // also writes the clamped translation to the view, while the animation
                        // starts from the translation captured above.
                        adjustTranslation(mTranslationX, mTranslationY);
                        LogUtil.d(TAG, "onDoubleTap mImageWidth=" + mImageWidth +
                                " mImageHeight=" + mImageHeight +
                                " mStartFocusX=" + mStartFocusX +
                                " mStartFocusY=" + mStartFocusY +
                                " pivotX=" + centerX +
                                " pivotY=" + centerY +
                                " translateX=" + translateX +
                                " translateY=" + translateY +
                                " startTranslateX=" + startTranslationX +
                                " startTranslateY=" + startTranslationY +
                                " mTranslationX=" + mTranslationX +
                                " mTranslationY=" + mTranslationY);
                    } else {
                        mTranslationX = 0.0F;
                        mTranslationY = 0.0F;
                    }

                    // Any running animation is cancelled first so two animators do not drive the
                    // view at once.
                    mZoomAnimation.cancel();
                    mZoomAnimation.start(mSurfaceView, startTranslationX, mTranslationX,
                            startTranslationY, mTranslationY, startScale, mScaleFactor,
                            ZoomAnimation.ANIMATION_TIME, mAnimatorListener);
                    // mScaleFactor and the translations already hold the targets, so this callback
                    // reports where the animation will end, not the current frame.
                    onDoubleTapRectChanged();

                    return true;
                }
            };

    /**
     * Only the end of the animation matters: it sends the final rect and returns to IDLE, which
     * saves the new zoom.
     */
    private Animator.AnimatorListener mAnimatorListener =
            new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    LogUtil.d(TAG, TAG + ".startOpenAnimation.onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    LogUtil.d(TAG, TAG + ".startOpenAnimation.onAnimationEnd");
                    onRectChanged();
                    changeZoomStatus(ZoomStatus.IDLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    LogUtil.d(TAG, TAG + ".startOpenAnimation.onAnimationCancel");
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    LogUtil.d(TAG, TAG + ".startOpenAnimation.onAnimationRepeat");
                }
            };

    private final ScaleGestureDetector.SimpleOnScaleGestureListener mScaleGestureListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    LogUtil.d(TAG, "onScaleBegin mZoomStatus=" + mZoomStatus);
                    // A pinch cannot begin during a double-tap animation or a restore. Returning
                    // false makes the detector ignore the rest of this scale gesture.
                    if (mZoomStatus == ZoomStatus.ZOOM_DOUBLE_TAP) {
                        return false;
                    }
                    float focusX = detector.getFocusX();
                    float focusY = detector.getFocusY();
                    // The pinch focus must lie on the visible part of the scaled image.
                    if (!isScaledImageRegion(focusX, focusY)) {
                        return false;
                    }

                    changeZoomStatus(ZoomStatus.ZOOM);

                    onRectChanged();

                    mFocusX = focusX;
                    mFocusY = focusY;

                    // Example of the anchor: center 540, focus 740, scale 2, translation -200
                    // gives (200 - (-200)) / 2 = 200. That image point, 200 unscaled px right of
                    // center, sits at 540 + 400 - 200 = 740. The int cast drops fractions.
                    float centerX = focusX - mImageCenterX;
                    float centerY = focusY - mImageCenterY;
                    float startScale = mScaleFactor;
                    float startTranslationX = mTranslationX;
                    float startTranslationY = mTranslationY;

                    mStartFocusX = (int) ((centerX - startTranslationX) / startScale);
                    mStartFocusY = (int) ((centerY - startTranslationY) / startScale);

                    LogUtil.d(TAG, "onScaleBegin startScale=" + startScale
                            + " startTranslationX=" + startTranslationX
                            + " startTranslationY=" + startTranslationY
                            + " mStartFocusX=" + mStartFocusX
                            + " mStartFocusY=" + mStartFocusY);
                    // The base class returns true, so the detector keeps delivering onScale.
                    return super.onScaleBegin(detector);
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float focusX = detector.getFocusX();
                    float focusY = detector.getFocusY();
                    mFocusX = focusX;
                    mFocusY = focusY;

                    float centerX = focusX - mImageCenterX;
                    float centerY = focusY - mImageCenterY;
                    // The per-event factor multiplies into the total, which is then clamped. For
                    // example, 2.0 × 1.6 with a maximum of 3 gives 3.
                    mScaleFactor *= detector.getScaleFactor();
                    mScaleFactor = Math.max(SCALE_MIN,
                            Math.min(mScaleFactor, getScaleMax()));

                    float newScale = mScaleFactor;
                    // Puts the anchor back under the focus: translation = focus offset - anchor ×
                    // scale. With anchor 200, focus offset 200 and scale 3 this is 200 - 600 =
                    // -400, so the point lands at 540 + 600 - 400 = 740. adjustTranslation may
                    // clamp it afterwards.
                    float newTranslateX = (int) (centerX - mStartFocusX * newScale);
                    float newTranslateY = (int) (centerY - mStartFocusY * newScale);
                    mTranslationX = newTranslateX;
                    mTranslationY = newTranslateY;

                    mSurfaceView.setScaleX(mScaleFactor);
                    mSurfaceView.setScaleY(mScaleFactor);
                    LogUtil.d(TAG, "onScale newScale=" + newScale
                            + " newTranslationX=" + newTranslateX
                            + " newTranslationY=" + newTranslateY
                            + " mStartFocusX=" + mStartFocusX
                            + " mStartFocusY=" + mStartFocusY);
                    adjustTranslation(mTranslationX, mTranslationY);
                    onRectChanged();

                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    onRectChanged();
                    LogUtil.d(TAG, "onScaleEnd mTranslationX=" +
                            mTranslationX + " mTranslationY=" + mTranslationY);
                    if (mZoomStatus == ZoomStatus.ZOOM ||
                        mZoomStatus == ZoomStatus.ZOOM_DOUBLE_TAP) {
                        changeZoomStatus(ZoomStatus.IDLE);
                    }
                }
            };


    /**
     * The view must contain R.id.surface, an AutoFitSurfaceView, and R.id.zoom_view. The
     * indicator's callback is registered first, so it is notified before callbacks added later.
     */
    public ZoomController(Context context, View view) {
        mContext = context;

        mSurfaceView = (AutoFitSurfaceView) view.findViewById(R.id.surface);

        mZoomControllerView = (ZoomControllerView) view.findViewById(R.id.zoom_view);
        mZoomControllerView.setZoomController(this);

        mZoomIndicatorController = new ZoomIndicatorController(context, view, this);
        ZoomCallback zoomCallback = mZoomIndicatorController.getZoomCallback();
        addZoomCallBack(zoomCallback);

        mScaleGestureDetector = new ScaleGestureDetector(context, mScaleGestureListener);
        mGestureDetector = new GestureDetector(context, mSimpleOnGestureListener);

        mPref = Preferences.getInstance(mContext);

        // Main-looper handler used by the display listener and to defer the final IDLE after a
        // restore or reset.
        mHandler = new Handler(Looper.getMainLooper());

        mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    public ZoomIndicatorController getZoomIndicatorController() {
        return mZoomIndicatorController;
    }

    public void addZoomCallBack(ZoomCallback zoomCallback) {
        mZoomCallbackList.add(zoomCallback);
    }

    public void addZoomStatusListener(ZoomStatusListener zoomStatusListener) {
        mZoomStatusListenerList.add(zoomStatusListener);
    }

    /**
     * Fills the shared snapshot. visiblePreviewSize is computed before visibleRect because both
     * use mVisibleRect: the unrounded pass is overwritten by the rounded one. The rect fields
     * point at shared objects, so callers must copy() before keeping the snapshot.
     */
    public ZoomInfo getZoomInfo() {
        mZoomInfo.zoomStatus = mZoomStatus;
        mZoomInfo.scale = mScaleFactor;
        mZoomInfo.translationX = mTranslationX;
        mZoomInfo.translationY = mTranslationY;
        mZoomInfo.previewSize = getPreviewSize();
        mZoomInfo.visiblePreviewSize = getVisiblePreviewSize();
        mZoomInfo.visibleRect = getVisibleRect();
        mZoomInfo.imageRect = getImageRect();
        mZoomInfo.displayRect = getDisplayRect();
        mZoomInfo.scaledImageRect = getScaledImageRect();
        mZoomInfo.focusRect = getFocusRect();
        mZoomInfo.translationRect = getTranslationRect();
        return mZoomInfo;
    }

    /**
     * Touch is blocked until the next layout-fixed callback; pair this with onPause so the display
     * listener is removed.
     */
    public void onResume() {
        mIsInitialized = false;
        mZoomIndicatorController.onResume();

        mDisplayManager.registerDisplayListener(mDisplayListener, mHandler);
    }

    public void onPause() {
        mDisplayManager.unregisterDisplayListener(mDisplayListener);
    }

    /**
     * Replaces the navigation bar hit region with the current one, whichever way the display is
     * turned.
     */
    public void onReverseChanged() {
        mNavigationBarRegion.setEmpty();
        mNavigationBarRegion.set(DisplayUtil.getNavigationBarRegion(mContext));
        LogUtil.d(TAG, TAG + ".onReverseChanged mNavigationBarRegion="
                + mNavigationBarRegion.toString());
    }

    /**
     * The view size is read only while the view is unzoomed; while zoomed, the size recorded
     * earlier is kept.
     */
    private void initialize() {
        if (mSurfaceView.getScaleX() == SCALE_MIN) {
            mImageWidth = mSurfaceView.getWidth();
            mImageHeight = mSurfaceView.getHeight();
        }
        // Resets everything only when the size differs from the last one. For example, after
        // resetZoomStatus the last size is 0, so any nonzero size enters this branch.
        if (mImageWidth != mLastImageWidth
                || mImageHeight != mLastImageHeight) {
            mScaleFactor = SCALE_MIN;
            mTranslationX = 0.0F;
            mTranslationY = 0.0F;
            mStartFocusX = 0.0F;
            mStartFocusY = 0.0F;

            // On the layout path mIsInitialized is still false here, so this IDLE does not write
            // preferences.
            changeZoomStatus(ZoomStatus.IDLE);

            Point displaySize = DisplayUtil.getDisplayRealSize(mContext);
            mDisplayWidth = displaySize.x;
            mDisplayHeight = displaySize.y;

            mLastImageWidth = mImageWidth;
            mLastImageHeight = mImageHeight;
            setZoomLastImageWidthInPreferences(mLastImageWidth);
            setZoomLastImageHeightInPreferences(mLastImageHeight);

            // reset zoom state
            mSurfaceView.setScaleX(SCALE_MIN);
            mSurfaceView.setScaleY(SCALE_MIN);
            mSurfaceView.setTranslationX(0);
            mSurfaceView.setTranslationY(0);

            // The location is read after scale and translation are cleared, so it reflects the
            // unzoomed view.
            mSurfaceView.getLocationInWindow(mImageLocation);

            mScaledImageWidth = mImageWidth;
            mScaledImageHeight = mImageHeight;

            mImageCenterX = mImageLocation[0] + mImageWidth / 2.0F;
            mImageCenterY = mImageLocation[1] + mImageHeight / 2.0F;
        }

        // The bar and gesture regions are refreshed on every call, even when the size is
        // unchanged.
        mStatusBarRegion.setEmpty();
        mStatusBarRegion.set(DisplayUtil.getStatusBarRegion(mContext));
        mNavigationBarRegion.setEmpty();
        mNavigationBarRegion.set(DisplayUtil.getNavigationBarRegion(mContext));
        mNotBackGestureRegion.setEmpty();
        mNotBackGestureRegion.set(DisplayUtil.getNotBackGestureRegion(mContext));
        mIsGestureNavigation = NavigationUtil.isGestureNavigation(mContext);

        LogUtil.d(TAG, TAG + ".initialize mImageWidth=" + mImageWidth
                + " mImageHeight=" + mImageHeight
                + " mScaleFactor=" + mScaleFactor
                + " mTranslationX=" + mTranslationX
                + " mTranslationY=" + mTranslationY
                + " mZoomStatus=" + mZoomStatus
                + " mStatusBarRegion=" + mStatusBarRegion.toString()
                + " mNavigationBarRegion=" + mNavigationBarRegion.toString()
                + " mNotBackGestureRegion=" + mNotBackGestureRegion.toString()
                + " mIsGestureNavigation=" + mIsGestureNavigation);

        // Records the current preview size as the previous one, so isPreviewSizeChanged reports
        // false until that preference changes again.
        setPrevPreviewSizeInPreferences(getPreviewSizeInPreferences());
    }

    boolean isInitialized() {
        return mIsInitialized;
    }

    public void onTouchEvent(MotionEvent event) {
        if (!isInitialized()) {
            return;
        }
        if (mIsScreenLocked) {
            return;
        }

        // In transform mode the zoom detectors see no events; the indicator transformer receives
        // every event that passes the two gates above.
        if (!mZoomIndicatorController.getZoomIndicatorTransformer().isTransformMode()) {
            mScaleGestureDetector.onTouchEvent(event);
            mGestureDetector.onTouchEvent(event);
        }

        mZoomIndicatorController.getZoomIndicatorTransformer().onTouchEvent(event);

        // The scroll path has no end callback, so UP or CANCEL returns SCROLL to IDLE here, which
        // saves the panned translation.
        if (mZoomStatus == ZoomStatus.SCROLL){
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                changeZoomStatus(ZoomStatus.IDLE);
            }
        }
    }

    public void setScreenLocked(boolean isScreenLocked) {
        mIsScreenLocked = isScreenLocked;
    }

    /**
     * The preference is an int turned into a float; for example, 4 becomes 4.0.
     */
    public float getScaleMax() {
        float scaleMax = mPref.getInt(Preferences.KeyInt.ZOOM_SCALE_MAX);
        return scaleMax;
    }

    /**
     * The double-tap scale comes from the scale field of the selected enum entry.
     */
    private float getDoubleTapScale() {
        return ((Preferences.KeyEnum.ZoomDoubleTapScale) mPref.getEnum(
                        Preferences.KeyEnum.ZOOM_DOUBLE_TAP_SCALE)).scale;
    }

    public void setPreviewSize(Size previewSize) {
        mPreviewSize = previewSize;
    }

    private Size getPreviewSize() {
        return mPreviewSize;
    }

    /**
     * Each callback gets its own copy, so later updates to the shared rects, or another listener's
     * edits, cannot reach it.
     */
    private void onRectChanged() {
        ZoomInfo zoomInfo = getZoomInfo();
        for(ZoomCallback zoomCallback : mZoomCallbackList) {
            zoomCallback.onRectChanged(zoomInfo.copy());
        }
    }

    private void onDoubleTapRectChanged() {
        ZoomInfo zoomInfo = getZoomInfo();
        for(ZoomCallback zoomCallback : mZoomCallbackList) {
            zoomCallback.onDoubleTapRectChanged(zoomInfo.copy());
        }
    }

    private void onZoomStatusChanged() {
        for(ZoomStatusListener zoomStatusListener : mZoomStatusListenerList) {
            zoomStatusListener.onZoomStatusChanged(mZoomStatus);
        }
    }

    /**
     * Listeners are notified on every call, even when the status repeats. State is written to
     * preferences only when initialized and entering IDLE.
     */
    private void changeZoomStatus(ZoomStatus zoomStatus) {
        mZoomStatus = zoomStatus;
        onZoomStatusChanged();
        if (isInitialized() && zoomStatus == ZoomStatus.IDLE) {
            setZoomStatusInPreferences();
        }
    }

    public LayoutChecker.LayoutFixedListener getLayoutFixedListener() {
        return mLayoutFixedListener;
    }

    /**
     * Reapplies the saved zoom. A saved scale of 1 means there is nothing to apply, so listeners
     * are only notified.
     */
    private void restoreZoomStatus() {
        float lastScaleFactor = getZoomScaleInPreferences();

        if (lastScaleFactor == SCALE_MIN) {
            LogUtil.d(TAG, "restoreZoomStatus lastScaleFactor == SCALE_MIN");
            onRectChanged();
            return;
        }

        float lastTranslationX = getZoomTranslationXInPreferences();
        float lastTranslationY = getZoomTranslationYInPreferences();
        // Exact float comparison: when the saved values already match the current ones, only a
        // notification is sent.
        if (lastScaleFactor == mScaleFactor
            && lastTranslationX == mTranslationX
            && lastTranslationY == mTranslationY) {
            LogUtil.d(TAG, "restoreZoomStatus just show ZoomIndicator");
            onRectChanged();
            return;
        }

        // ZOOM_DOUBLE_TAP blocks scroll, double tap and pinch start until the posted IDLE. This
        // first notification still carries the old scale.
        changeZoomStatus(ZoomStatus.ZOOM_DOUBLE_TAP);
        onRectChanged();

        // restore Zoom
        mScaleFactor = lastScaleFactor;
        mTranslationX = lastTranslationX;
        mTranslationY = lastTranslationY;
        // The saved translation is clamped again against the current image size.
        adjustTranslation(mTranslationX, mTranslationY);
        mSurfaceView.setScaleX(mScaleFactor);
        mSurfaceView.setScaleY(mScaleFactor);

        // Posted to the main looper: the final notification, then IDLE, which writes the restored
        // values back to preferences.
        mHandler.post(() -> {
            onRectChanged();
            changeZoomStatus(ZoomStatus.IDLE);
        });
    }

    /**
     * Discards saved zoom and starts from scale 1. Zeroing the last size forces initialize into
     * its reset branch, and listeners see RESET now and IDLE with a notification on a later
     * main-looper turn.
     */
    public void resetZoomStatus() {
        clearZoomPreferences(mContext);
        mLastImageWidth = 0.0F;
        mLastImageHeight = 0.0F;
        initialize();
        mIsInitialized = true;
        changeZoomStatus(ZoomStatus.RESET);

        mHandler.post(() -> {
            changeZoomStatus(ZoomStatus.IDLE);
            onRectChanged();
        });
    }

    /**
     * Compares exact width and height, not their ratio. A view going from 1080x607 to 1280x720
     * counts as changed even though the ratio is the same.
     */
    private boolean isAspectChanged() {
        float lastImageWidth = getZoomLastImageWidthInPreferences();
        float lastImageHeight = getZoomLastImageHeightInPreferences();

        // Side effect: the current view size becomes the image size used by initialize and the
        // rect helpers.
        mImageWidth = mSurfaceView.getWidth();
        mImageHeight = mSurfaceView.getHeight();

        boolean isAspectChanged =
                (lastImageWidth != mImageWidth
                        || lastImageHeight != mImageHeight);

        if (isAspectChanged) {
            LogUtil.d(TAG, "isAspectChanged: " +
                    lastImageWidth + "x" + lastImageHeight +
                    " -> " +
                    mImageWidth + "x" + mImageHeight);
        }

        return isAspectChanged;
    }

    /**
     * Enum constants are compared by identity; PREV_PREVIEW_SIZE is written at the end of
     * initialize.
     */
    private boolean isPreviewSizeChanged() {
        boolean isChanged = (getPrevPreviewSizeInPreferences() !=
                getPreviewSizeInPreferences());
        if (isChanged) {
            LogUtil.d(TAG, "isPreviewSizeChanged: " +
                    getPrevPreviewSizeInPreferences() + " -> " +
                    getPreviewSizeInPreferences());
        }
        return isChanged;
    }

    private void adjustTranslation(float translationX, float translationY) {
        mScaledImageWidth = mImageWidth * mScaleFactor;
        mScaledImageHeight = mImageHeight * mScaleFactor;
        // The margin is half the extra size that scaling adds. For example, width 1000 at scale
        // 2.5 gives 2500 and a margin of 750. A request of -900 clamps to -750, where the scaled
        // right edge meets the unzoomed right edge, so the image never uncovers its own area.
        float translationXMargin = Math.abs((mScaledImageWidth - mImageWidth) / 2.0F);
        float translationYMargin = Math.abs((mScaledImageHeight - mImageHeight) / 2.0F);

        LogUtil.d(TAG, TAG + ".adjustTranslation" +
                " start" +
                " mDisplayWidth=" + mDisplayWidth +
                " mDisplayHeight=" + mDisplayHeight +
                " mTranslationX=" + mTranslationX +
                " mTranslationY=" + mTranslationY +
                " mScaledImageWidth=" + mScaledImageWidth +
                " mScaledImageHeight=" + mScaledImageHeight +
                " mImageWidth=" + mImageWidth +
                " mImageHeight=" + mImageHeight +
                " translationX=" + translationX +
                " translationY=" + translationY +
                " translationXMargin=" + translationXMargin +
                " translationYMargin=" + translationYMargin);

        // Both branches clamp into plus or minus the margin; zero passes unchanged.
        if (translationX < 0) {
            mTranslationX = Math.max(translationX, -translationXMargin);
        } else {
            mTranslationX = Math.min(translationX, translationXMargin);
        }
        if (translationY < 0) {
            mTranslationY = Math.max(translationY, -translationYMargin);
        } else {
            mTranslationY = Math.min(translationY, translationYMargin);
        }
        LogUtil.d(TAG, TAG + ".adjustTranslation" +
                " end" +
                " mTranslationX=" + mTranslationX +
                " mTranslationY=" + mTranslationY);
        // The clamped values are applied to the view at once.
        mSurfaceView.setTranslationX(mTranslationX);
        mSurfaceView.setTranslationY(mTranslationY);
    }

    /**
     * Scroll moves are accepted or refused rather than clamped. The rule for what must stay
     * covered is chosen from the state before the move.
     */
    private void adjustTranslationForScroll(float translationX, float translationY) {
        boolean canTranslationX = true;
        boolean canTranslationY = true;

        boolean wasDisplayCovered = isDisplayInScaledImage();
        LogUtil.d(TAG, TAG + ".adjustTranslationForScroll" +
                " start" +
                " isDisplayInCurrentImage=" + wasDisplayCovered);

        float lastTranslationX = mTranslationX;
        float lastTranslationY = mTranslationY;

        mTranslationX = translationX;
        mTranslationY = translationY;
        // The full diagonal move is tried first by setting the fields and testing them.
        boolean canTranslation = canTranslation(wasDisplayCovered);
        LogUtil.d(TAG, TAG + ".adjustTranslationForScroll" +
                " canTranslation=" + canTranslation);
        // Each axis is tried alone so a drag against one edge still slides along the other. For
        // example, at the left limit a drag right and down keeps only the vertical move.
        if (!canTranslation) {
            mTranslationX = translationX;
            mTranslationY = lastTranslationY;
            canTranslationX = canTranslation(wasDisplayCovered);

            mTranslationX = lastTranslationX;
            mTranslationY = translationY;
            canTranslationY = canTranslation(wasDisplayCovered);

            if (canTranslationX || canTranslationY) {
                canTranslation = true;
                if (canTranslationX) {
                    mTranslationX = translationX;
                } else {
                    mTranslationX = lastTranslationX;
                }
                if (canTranslationY) {
                    mTranslationY = translationY;
                } else {
                    mTranslationY = lastTranslationY;
                }
            }
            LogUtil.d(TAG, TAG + ".adjustTranslationForScroll" +
                    " canTranslationX=" + canTranslationX +
                    " canTranslationY=" + canTranslationY);
        }

        LogUtil.d(TAG, TAG + ".adjustTranslationForScroll" +
                " end" +
                " canTranslation=" + canTranslation +
                " mTranslationX=" + mTranslationX +
                " mTranslationY=" + mTranslationY);

        // On refusal the fields revert and the view is left untouched.
        if (canTranslation) {
            mSurfaceView.setTranslationX(mTranslationX);
            mSurfaceView.setTranslationY(mTranslationY);
        } else {
            mTranslationX = lastTranslationX;
            mTranslationY = lastTranslationY;
        }
    }

    /**
     * If the scaled image covered the whole display before the move, it must still cover it.
     * Otherwise it need only keep covering the unzoomed image rect.
     */
    private boolean canTranslation(boolean wasDisplayCovered) {
        return wasDisplayCovered ? isDisplayInScaledImage() : isImageInScaledImage();
    }

    private boolean isDisplayInScaledImage() {
        RectF displayRect = getDisplayRect();
        RectF scaledImageRect = getScaledImageRect();

        boolean result = isRectAIncludedInRectB(displayRect, scaledImageRect);
        return result;
    }

    private boolean isImageInScaledImage() {
        RectF imageRect = getImageRect();
        RectF scaledImageRect = getScaledImageRect();

        boolean result = isRectAIncludedInRectB(imageRect, scaledImageRect);
        return result;
    }

    /**
     * A is inside B exactly when B united with A equals B, in whole pixels after truncation. For
     * example, A [0,0,100,100] and B [-10,0,200,100] give a union equal to B, so the result is
     * true.
     */
    private boolean isRectAIncludedInRectB(RectF rectA, RectF rectB) {
        setRectFToRegion(rectA, mRegionA);
        setRectFToRegion(rectB, mRegionB);

        mUnionRegion.setEmpty();
        mUnionRegion.set(mRegionB);
        mUnionRegion.op(mRegionA, Region.Op.UNION);

        boolean result = mRegionB.equals(mUnionRegion);
        return result;
    }

    private void setRectFToRegion(RectF src, Region dst) {
        dst.setEmpty();
        // Casts truncate toward zero; for example, -0.7 becomes 0 and 99.9 becomes 99.
        dst.set((int)src.left, (int)src.top, (int)src.right, (int)src.bottom);
    }

    float getImageWidth() {
        return mImageWidth;
    }

    float getImageHeight() {
        return mImageHeight;
    }

    private boolean isScaledImageRegion(MotionEvent event) {
        float x = event.getRawX();
        // Raw screen coordinates are used to match the display-based rects.
        float y = event.getRawY();

        return isScaledImageRegion(x, y);
    }

    /**
     * The hit area is the scaled image clipped to the display.
     */
    private boolean isScaledImageRegion(float x, float y) {
        RectF displayRect = getDisplayRect();
        RectF scaledImageRect = getScaledImageRect();

        setRectFToRegion(displayRect, mDisplayRegion);
        setRectFToRegion(scaledImageRect, mScaledImageRegion);

        mScaledImageRegion.op(mDisplayRegion,
                Region.Op.INTERSECT);
        return mScaledImageRegion.contains((int) x, (int) y);
    }

    RectF getVisibleRect() {
        return getVisibleRect(true);
    }

    private RectF getVisibleRect(boolean isRound) {
        RectF displayRect = getDisplayRect();
        RectF scaledImageRect = getScaledImageRect();
        RectF imageRect = getImageRect();

        mVisibleRect.set(scaledImageRect);
        setRectFToRegion(displayRect, mDisplayRegion);
        setRectFToRegion(mVisibleRect, mVisibleRegion);
        mVisibleRegion.op(mDisplayRegion, Region.Op.INTERSECT);

        // The scaled left and top must be read here, before the next line overwrites mVisibleRect
        // with the clipped bounds.
        int scaledImageLeft = Math.round(mVisibleRect.left / mScaleFactor);
        int scaledImageTop = Math.round(mVisibleRect.top / mScaleFactor);
        mVisibleRect.set(mVisibleRegion.getBounds());

        // Dividing by the scale and shifting expresses the visible area in unzoomed-image
        // coordinates. For example, image 0..1000 at scale 2 spans -500..1500; clipped to a
        // 1000-px display it is 0..1000, halved 0..500, then shifted by 250 to give 250..750, the
        // middle half.
        mVisibleRect.left /= mScaleFactor;
        mVisibleRect.top /= mScaleFactor;
        mVisibleRect.right /= mScaleFactor;
        mVisibleRect.bottom /= mScaleFactor;

        // Rounding is skipped for getVisiblePreviewSize, which keeps the fractions.
        if (isRound) {
            mVisibleRect.left = Math.round(mVisibleRect.left);
            mVisibleRect.top = Math.round(mVisibleRect.top);
            mVisibleRect.right = Math.round(mVisibleRect.right);
            mVisibleRect.bottom = Math.round(mVisibleRect.bottom);
        }

        mVisibleRect.offset(-scaledImageLeft, -scaledImageTop);
        mVisibleRect.offset(imageRect.left, imageRect.top);

        LogUtil.d(TAG, TAG + ".getVisibleRect mVisibleRect=" + mVisibleRect.toString());
        return mVisibleRect;
    }

    Size getVisiblePreviewSize() {
        RectF visibleRect = getVisibleRect(false);
        Size previewSize = getPreviewSize();
        RectF imageRect = getImageRect();

        // The visible share scales into preview pixels. For example, 500 visible of an image 1000
        // wide with a 1920-wide preview gives 960.
        float visibleWidth = visibleRect.width() * previewSize.getWidth() / imageRect.width();
        float visibleHeight = visibleRect.height() * previewSize.getHeight() / imageRect.height();
        Size size = new Size(Math.round(visibleWidth), Math.round(visibleHeight));

        LogUtil.d(TAG, TAG + ".getVisiblePreviewSize"
                + " visibleWidth=" + visibleWidth
                + " visibleHeight=" + visibleHeight);
        return size;
    }

    RectF getScaledImageRect() {
        return getScaledImageRect(mScaleFactor, mTranslationX, mTranslationY);
    }

    RectF getScaledImageRect(float scaleFactor, float translationX, float translationY) {
        RectF imageRect = getImageRect();
        // Scales about the origin, then moves the center back so scaling is about the image
        // center, then adds the translation. For example, 0..1000 at scale 2 becomes 0..2000, is
        // shifted by -500 to -500..1500, and with translation -200 ends at -700..1300.
        mScaledImageRect.left = imageRect.left * scaleFactor;
        mScaledImageRect.top = imageRect.top * scaleFactor;
        mScaledImageRect.right = imageRect.right * scaleFactor;
        mScaledImageRect.bottom = imageRect.bottom * scaleFactor;

        float offsetX = imageRect.centerX() - mScaledImageRect.centerX();
        float offsetY = imageRect.centerY() - mScaledImageRect.centerY();
        mScaledImageRect.offset(offsetX, offsetY);
        mScaledImageRect.offset(translationX, translationY);
        LogUtil.d(TAG, TAG + ".getScaledImageRect mScaledImageRect=" + mScaledImageRect.toString());
        return mScaledImageRect;
    }

    /**
     * Built from the stored location and size, not the live view, so it describes the unzoomed
     * image.
     */
    RectF getImageRect() {
        mImageRect.left = mImageLocation[0];
        mImageRect.top = mImageLocation[1];
        mImageRect.right = mImageRect.left + mImageWidth;
        mImageRect.bottom = mImageRect.top + mImageHeight;
        LogUtil.d(TAG, TAG + ".getImageRect mImageRect=" + mImageRect.toString());
        return mImageRect;
    }

    /**
     * The display rect always starts at 0,0.
     */
    RectF getDisplayRect() {
        mDisplayRect.left = 0;
        mDisplayRect.top = 0;
        mDisplayRect.right = mDisplayWidth;
        mDisplayRect.bottom = mDisplayHeight;
        LogUtil.d(TAG, TAG + ".getDisplayRect mDisplayRect=" + mDisplayRect.toString());
        return mDisplayRect;
    }

    /**
     * A 100-px square with its top-left corner at the last focus point.
     */
    RectF getFocusRect() {
        mFocusRect.left = mFocusX;
        mFocusRect.top = mFocusY;
        mFocusRect.right = mFocusX + 100;
        mFocusRect.bottom = mFocusY + 100;
        LogUtil.d(TAG, TAG + ".getFocusRect mFocusRect=" + mFocusRect.toString());
        return mFocusRect;
    }

    /**
     * The translation is stored as right and bottom. A negative translation gives an inverted
     * rect.
     */
    RectF getTranslationRect() {
        mTranslationRect.left = 0;
        mTranslationRect.top = 0;
        mTranslationRect.right = mTranslationX;
        mTranslationRect.bottom = mTranslationY;
        LogUtil.d(TAG, TAG + ".getTranslationRect mTranslationRect=" + mTranslationRect.toString());
        return mTranslationRect;
    }

    /**
     * Called from changeZoomStatus on each initialized entry into IDLE.
     */
    private void setZoomStatusInPreferences() {
        mPref.putFloat(Preferences.KeyFloat.ZOOM_SCALE, mScaleFactor);
        mPref.putFloat(Preferences.KeyFloat.ZOOM_TRANSLATION_X, mTranslationX);
        mPref.putFloat(Preferences.KeyFloat.ZOOM_TRANSLATION_Y, mTranslationY);
    }

    private float getZoomScaleInPreferences() {
        return mPref.getFloat(Preferences.KeyFloat.ZOOM_SCALE);
    }

    private float getZoomTranslationXInPreferences() {
        return mPref.getFloat(Preferences.KeyFloat.ZOOM_TRANSLATION_X);
    }

    private float getZoomTranslationYInPreferences() {
        return mPref.getFloat(Preferences.KeyFloat.ZOOM_TRANSLATION_Y);
    }

    private float getZoomLastImageWidthInPreferences() {
        return mPref.getFloat(Preferences.KeyFloat.ZOOM_LAST_IMAGE_WIDTH);
    }

    private void setZoomLastImageWidthInPreferences(float value) {
        mPref.putFloat(Preferences.KeyFloat.ZOOM_LAST_IMAGE_WIDTH, value);
    }

    private float getZoomLastImageHeightInPreferences() {
        return mPref.getFloat(Preferences.KeyFloat.ZOOM_LAST_IMAGE_HEIGHT);
    }

    private void setZoomLastImageHeightInPreferences(float value) {
        mPref.putFloat(Preferences.KeyFloat.ZOOM_LAST_IMAGE_HEIGHT, value);
    }

    /**
     * Preview sizes are stored as enum preferences and compared by identity.
     */
    private Enum getPreviewSizeInPreferences() {
        return mPref.getEnum(Preferences.KeyEnum.PREVIEW_SIZE);
    }

    private Enum getPrevPreviewSizeInPreferences() {
        return mPref.getEnum(Preferences.KeyEnum.PREV_PREVIEW_SIZE);
    }

    private void setPrevPreviewSizeInPreferences(Enum value) {
        mPref.putEnum(Preferences.KeyEnum.PREV_PREVIEW_SIZE, value);
    }

    /**
     * Static so it can run without a controller. It resets the five zoom float keys to their
     * defaults and leaves PREV_PREVIEW_SIZE untouched.
     */
    public static void clearZoomPreferences(Context context) {
        LogUtil.d(TAG, "clearZoomPreferences");
        Preferences preferences = Preferences.getInstance(context);
        preferences.putFloat(Preferences.KeyFloat.ZOOM_SCALE,
                Preferences.KeyFloat.ZOOM_SCALE.getDefaultValue());
        preferences.putFloat(Preferences.KeyFloat.ZOOM_TRANSLATION_X,
                Preferences.KeyFloat.ZOOM_TRANSLATION_X.getDefaultValue());
        preferences.putFloat(Preferences.KeyFloat.ZOOM_TRANSLATION_Y,
                Preferences.KeyFloat.ZOOM_TRANSLATION_Y.getDefaultValue());
        preferences.putFloat(Preferences.KeyFloat.ZOOM_LAST_IMAGE_WIDTH,
                Preferences.KeyFloat.ZOOM_LAST_IMAGE_WIDTH.getDefaultValue());
        preferences.putFloat(Preferences.KeyFloat.ZOOM_LAST_IMAGE_HEIGHT,
                Preferences.KeyFloat.ZOOM_LAST_IMAGE_HEIGHT.getDefaultValue());
    }

    /**
     * Snapshot of zoom state passed to callbacks. Fields without public access are visible only
     * within this package.
     */
    public static final class ZoomInfo {
        public ZoomStatus zoomStatus;
        public float scale;
        public float translationX;
        public float translationY;
        Size previewSize;
        Size visiblePreviewSize;
        RectF visibleRect;
        public RectF imageRect;
        public RectF scaledImageRect;
        RectF displayRect;
        RectF focusRect;
        RectF translationRect;

        /**
         * Makes a deep copy so the snapshot no longer shares rects with the controller. Every Size
         * and RectF field must be non-null.
         */
        public ZoomInfo copy() {
            ZoomInfo copy = new ZoomInfo();
            copy.zoomStatus = this.zoomStatus;
            copy.scale = this.scale;
            copy.translationX = this.translationX;
            copy.translationY = this.translationY;
            copy.previewSize = new Size(previewSize.getWidth(), previewSize.getHeight());
            copy.visiblePreviewSize = new Size(
                    visiblePreviewSize.getWidth(), visiblePreviewSize.getHeight());
            copy.visibleRect = new RectF(visibleRect);
            copy.imageRect = new RectF(imageRect);
            copy.scaledImageRect = new RectF(scaledImageRect);
            copy.displayRect = new RectF(displayRect);
            copy.focusRect = new RectF(focusRect);
            copy.translationRect = new RectF(translationRect);
            return copy;
        }
    }
}
