/*
 * Lets the user drag and pinch the zoom indicator to a custom position and size, and keeps that
 * choice in the preferences. initialize must run before any touch is handled, and onResume clears
 * that flag so the next initialize reads the preferences again. Outside transform mode, touches go
 * only to a long-press detector, and a long press on the indicator can enter transform mode. In
 * transform mode, pinch and drag change the scale factor and translation, which are kept inside
 * the display rectangle. Each change is sent as a copy of ZoomIndicatorInfo to the registered
 * callbacks. Done saves the values and Cancel reloads the saved ones.
 */
package com.velnenor.extmonitorapp.zoom;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.CombinedVibration;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.VibratorManager;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;

import com.velnenor.extmonitorapp.AutoFitSurfaceView;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyBoolean;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyFloat;
import com.velnenor.extmonitorapp.util.DisplayUtil;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ZoomIndicatorTransformer handles moving and scaling of the zoom indicator
 * and stores its customized position and scale in the preferences.
 */
public class ZoomIndicatorTransformer {
    private static final String TAG = "ZoomIndicatorTransformer";

    // Amount of time to vibrate when transform mode starts
    private static final int VIBRATOR_TIME = 100;
    // Delay before leaving transform mode after cancel or done is clicked
    private static final int STOP_TRANSFORM_WAIT_TIME = 400;
    // Scale minimum value. 1.0f means ORIGINAL.
    public static final float SCALE_MIN = 1.0f;

    /**
     * Bound to the main looper, so the delayed stopTransform work runs on the UI thread.
     */
    private final Handler mHandler;

    private final Context mContext;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;
    private final ZoomIndicatorController mZoomIndicatorController;
    private final Preferences mPref;

    /**
     * Kept between SCALE_MIN and getScaleMax() by onScale; the saved value is reloaded by
     * getZoomIndicatorInPreferences.
     */
    private float mScaleFactor = SCALE_MIN;
    /**
     * Set in initialize to the largest factor at which the indicator still fits the display on
     * both axes. For example, a 1920x1080 display and a 480x270 indicator give min(4, 4) = 4.
     */
    private float mScaleMax;
    /**
     * Pixel offsets added to the default indicator position before scaling about its center.
     */
    private float mTranslationX = 0;
    private float mTranslationY = 0;
    /**
     * Raw screen position of the previous drag event. The pair (0, 0) means no anchor yet, so the
     * next move takes its own position as the anchor.
     */
    private int mPreX;
    private int mPreY;

    private final AutoFitSurfaceView mSurfaceView;
    //ViewParams
    // ZoomIndicator transform Layout.
    private final View mIndicatorCustomizeView;

    // For streaming mode
    // ButtonGroup Layout
    private View mStreamingButtonGroup;
    private final Button mCancelButton;
    private final Button mDoneButton;

    //Indicator rect
    // Scaled zoom indicator rectangle.
    private final RectF mScaledIndicatorRect = new RectF();
    // Origin zoom indicator rectangle.
    private final RectF mIndicatorRect = new RectF();
    // Display view size
    private RectF mDisplayRect = new RectF();

    private ZoomStatus mZoomStatus = ZoomStatus.IDLE;
    private boolean mIsTransformMode = false;
    /**
     * Reused on each getZoomIndicatorInfo call; onRectChanged hands callbacks a copy of it.
     */
    private ZoomIndicatorInfo mZoomIndicatorInfo = new ZoomIndicatorInfo();
    private boolean mIsInitialized;

    private final VibratorManager mVibratorManager;
    /**
     * Each callback is called once for every time it was added, in the order it was added.
     */
    List<ZoomIndicatorCallback> mZoomIndicatorCallbackList = new ArrayList<>();
    List<TransformModeCallBack> mTransformModeCallBackList = new ArrayList<>();

    void addZoomIndicatorCallBack(ZoomIndicatorCallback callBack) {
        mZoomIndicatorCallbackList.add(callBack);
    }

    public void addTransformModeCallBack(TransformModeCallBack callBack) {
        mTransformModeCallBackList.add(callBack);
    }

    public static enum ZoomStatus {
        IDLE,
        MOVE,
        ZOOM
    }

    /**
     * Refreshes the shared info object from the current state and recomputes the scaled rectangle.
     * Callers get that same object back, so a later call changes it; use copy() to keep a
     * snapshot.
     */
    public ZoomIndicatorInfo getZoomIndicatorInfo() {
        mZoomIndicatorInfo.isTransformMode = mIsTransformMode;
        mZoomIndicatorInfo.zoomStatus = mZoomStatus;
        mZoomIndicatorInfo.scaledIndicatorRect = getScaledIndicatorRect();
        return mZoomIndicatorInfo;
    }

    public boolean isTransformMode() {
        return mIsTransformMode;
    }

    /**
     * Reached only from a long press. It returns early when customization is off or transform mode
     * is already on, so a repeated long press does not vibrate or notify again. The flag is set
     * before the callbacks run, so they see true.
     */
    private void startTransform() {
        if (!mPref.getBoolean(KeyBoolean.ENABLE_ZOOM_INDICATOR_CUSTOMIZATION)) {
            return;
        }
        if (isTransformMode()) {
            return;
        }
        mIsTransformMode = true;
        mIndicatorCustomizeView.setVisibility(View.VISIBLE);

        // Hide streaming mode's button
        if (mStreamingButtonGroup != null) {
            mStreamingButtonGroup.setVisibility(View.GONE);
        }

        mSurfaceView.setDarkPreview(true);
        LogUtil.d(TAG, "startTransform");
        onTransformModeChanged();
        onRectChanged();
        vibrate(VIBRATOR_TIME);
    }

    /**
     * The work runs STOP_TRANSFORM_WAIT_TIME ms later. If Cancel or Done is clicked twice within
     * that time, two runnables are posted, but the isTransformMode check lets only the first one
     * act.
     */
    private void stopTransform(final boolean isOkClicked) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isTransformMode()) {
                    return;
                }
                LogUtil.d(TAG, "stopTransform");
                mIsTransformMode = false;
                mIndicatorCustomizeView.setVisibility(View.GONE);

                // Show streaming mode's button
                if (mStreamingButtonGroup != null) {
                    mStreamingButtonGroup.setVisibility(View.VISIBLE);
                }

                mSurfaceView.setDarkPreview(false);
                // Done saves the edited scale and translation. Cancel reloads the saved values,
                // which drops the changes made during this session.
                if (isOkClicked) {
                    putZoomIndicatorToPreferences();
                } else {
                    getZoomIndicatorInPreferences();
                }
                // Listeners are notified after the values are restored, so they get the final
                // rectangle.
                onTransformModeChanged();
                onRectChanged();
            }
        }, STOP_TRANSFORM_WAIT_TIME);

    }

    private void onTransformModeChanged() {
        for(TransformModeCallBack callBack : mTransformModeCallBackList) {
            callBack.onTransformModeChanged(mIsTransformMode);
        }
    }

    /**
     * One-shot vibration of time milliseconds at default amplitude, played on all vibrators at
     * once through the VibratorManager.
     */
    public void vibrate(int time) {
        final VibrationEffect vibrationEffect
                = VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE);
        CombinedVibration combinedVibration = CombinedVibration.createParallel(vibrationEffect);
        mVibratorManager.vibrate(combinedVibration);
    }

    /**
     * Looks up its views in parentLayout, and the surface view and both buttons must be present
     * because they are used at once. The listener fields are set before this body runs, so both
     * detectors get non-null listeners.
     */
    public ZoomIndicatorTransformer(Context context, View parentLayout
            , ZoomIndicatorController zoomIndicatorController) {
        mHandler = new Handler(Looper.getMainLooper());

        mContext = context;
        mZoomIndicatorController = zoomIndicatorController;

        mScaleGestureDetector = new ScaleGestureDetector(context, mScaleGestureListener);
        mGestureDetector = new GestureDetector(context, mSimpleOnGestureListener);

        mPref = Preferences.getInstance(mContext);
        mVibratorManager = (VibratorManager)mContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);

        mSurfaceView = parentLayout.findViewById(R.id.surface);

        mIndicatorCustomizeView = parentLayout.findViewById(R.id.indicator_customize);
        mCancelButton = parentLayout.findViewById(R.id.indicator_customize_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTransform(false);
            }
        });
        mDoneButton = parentLayout.findViewById(R.id.indicator_customize_done);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTransform(true);
            }
        });

        // The streaming button group is looked up only in Streaming launch mode. Otherwise it
        // stays null and the hide and show steps skip it.
        if (mPref.getEnum(KeyEnum.LAUNCH_MODE) == KeyEnum.LaunchMode.Streaming) {
            // For streaming
            mStreamingButtonGroup = parentLayout.findViewById(R.id.streaming_button_group);
        }
    }

    /**
     * Overwrites the in-memory scale and translation with the saved values.
     */
    private void getZoomIndicatorInPreferences() {
        mScaleFactor = mPref.getFloat(KeyFloat.ZOOM_INDICATOR_SCALE);
        mTranslationX = mPref.getFloat(KeyFloat.ZOOM_INDICATOR_TRANSLATION_X);
        mTranslationY = mPref.getFloat(KeyFloat.ZOOM_INDICATOR_TRANSLATION_Y);
    }

    /**
     * Saves the current scale and translation so later getZoomIndicatorInPreferences calls and
     * initialize restore them.
     */
    private void putZoomIndicatorToPreferences() {
        mPref.putFloat(KeyFloat.ZOOM_INDICATOR_SCALE, mScaleFactor);
        mPref.putFloat(KeyFloat.ZOOM_INDICATOR_TRANSLATION_X, mTranslationX);
        mPref.putFloat(KeyFloat.ZOOM_INDICATOR_TRANSLATION_Y, mTranslationY);
    }

    /**
     * Writes the default scale and translations back, so the next read places the indicator at its
     * default position and size.
     */
    public void clearZoomIndicatorPreferences() {
        LogUtil.d(TAG, "clearZoomIndicatorPreferences");
        mPref.putFloat(KeyFloat.ZOOM_INDICATOR_SCALE, KeyFloat.ZOOM_INDICATOR_SCALE.getDefaultValue());
        mPref.putFloat(KeyFloat.ZOOM_INDICATOR_TRANSLATION_X, KeyFloat.ZOOM_TRANSLATION_X.getDefaultValue());
        mPref.putFloat(KeyFloat.ZOOM_INDICATOR_TRANSLATION_Y, KeyFloat.ZOOM_TRANSLATION_Y.getDefaultValue());
    }

    /**
     * The last image size and default position are a stored baseline that initialize compares
     * against to decide whether the saved customization still applies.
     */
    private float getLastImageWidthInPreferences() {
        return mPref.getFloat(KeyFloat.ZOOM_INDICATOR_LAST_IMAGE_WIDTH);
    }

    private float getLastImageHeightInPreferences() {
        return mPref.getFloat(KeyFloat.ZOOM_INDICATOR_LAST_IMAGE_HEIGHT);
    }

    private void putLastImageWidthToPreferences(float val) {
        mPref.putFloat(KeyFloat.ZOOM_INDICATOR_LAST_IMAGE_WIDTH, val);
    }

    private void putLastImageHeightToPreferences(float val) {
        mPref.putFloat(KeyFloat.ZOOM_INDICATOR_LAST_IMAGE_HEIGHT, val);
    }

    private float getLastDefaultLeftInPreferences() {
        return mPref.getFloat(KeyFloat.ZOOM_INDICATOR_LAST_DEFAULT_LEFT);
    }

    private float getLastDefaultTopInPreferences() {
        return mPref.getFloat(KeyFloat.ZOOM_INDICATOR_LAST_DEFAULT_TOP);
    }

    private void putLastDefaultLeftToPreferences(float val) {
        mPref.putFloat(KeyFloat.ZOOM_INDICATOR_LAST_DEFAULT_LEFT, val);
    }

    private void putLastDefaultTopToPreferences(float val) {
        mPref.putFloat(KeyFloat.ZOOM_INDICATOR_LAST_DEFAULT_TOP, val);
    }

    /**
     * Covers the full physical display from (0, 0), the same raw screen space that getRawX and
     * getRawY report, which the clamping relies on.
     */
    void createDisplayRect() {
        final Point size = DisplayUtil.getDisplayRealSize(mContext);
        mDisplayRect.left = 0;
        mDisplayRect.top = 0;
        mDisplayRect.right = size.x;
        mDisplayRect.bottom = size.y;
    }

    private boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * Sets up the indicator from its default rectangle. Runs once until onResume resets it;
     * stored scale and translation are cleared when the default size or position changed.
     */
    void initialize(RectF indicatorRect) {
        LogUtil.d(TAG, "initialize mIsInitialized=" + mIsInitialized);
        if (mIsInitialized) {
            return;
        }

        // Display start position refresh depend on image size
        final float lastImageWidth = getLastImageWidthInPreferences();
        final float lastImageHeight = getLastImageHeightInPreferences();
        final float width = indicatorRect.width();
        final float height = indicatorRect.height();
        // Uses exact float equality. A saved 480x270 against a new 480x270 gives false, and any
        // difference gives true.
        final boolean sizeChanged = !(lastImageWidth==width && lastImageHeight==height);

        float lastDefaultLeftPosition = getLastDefaultLeftInPreferences();
        float lastDefaultTopPosition = getLastDefaultTopInPreferences();
        float defaultLeftPosition = indicatorRect.left;
        float defaultTopPosition = indicatorRect.top;
        final boolean defaultPositionChanged = !(lastDefaultLeftPosition==defaultLeftPosition
                && lastDefaultTopPosition==defaultTopPosition);

        LogUtil.d(TAG, "initialize defaultIndicatorRect=" + indicatorRect.toString()
                + " defaultIndicatorWidth=" + width
                + " defaultIndicatorHeight=" + height
                + " lastImageWidth=" + lastImageWidth
                + " lastImageHeight=" + lastImageHeight
                + " sizeChanged=" + sizeChanged
                + " defaultPositionChanged=" + defaultPositionChanged
        );

        // A new default size or position resets the saved scale and translation and stores the new
        // baseline. A later initialize with the same rectangle then keeps the user's changes.
        if (sizeChanged || defaultPositionChanged) {
            clearZoomIndicatorPreferences();
            putLastImageWidthToPreferences(width);
            putLastImageHeightToPreferences(height);
            putLastDefaultLeftToPreferences(indicatorRect.left);
            putLastDefaultTopToPreferences(indicatorRect.top);
        }

        // Read after the possible reset, so defaults are loaded whenever the baseline changed.
        getZoomIndicatorInPreferences();
        changeZoomStatus(ZoomStatus.IDLE);
        createDisplayRect();
        mIndicatorRect.set(indicatorRect);
        // getScaledIndicatorRect fills and returns this same field, so the effect here is the
        // recompute from the newly loaded values.
        mScaledIndicatorRect.set(getScaledIndicatorRect());
        // Must follow createDisplayRect and the mIndicatorRect update, because it divides the
        // display size by the default indicator size.
        mScaleMax = Math.min(mDisplayRect.width() / mIndicatorRect.width(),
                mDisplayRect.height() / mIndicatorRect.height());

        mIsInitialized = true;
        LogUtil.d(TAG, TAG + ".initialize"
                + " mScaleFactor=" + mScaleFactor
                + " mScaleMax=" + mScaleMax
                + " mTranslationX=" + mTranslationX
                + " mTranslationY=" + mTranslationY
                + " mZoomStatus=" + mZoomStatus
                + " mIndicatorRect=" + mIndicatorRect.toString()
                + " mScaledIndicatorRect=" + mScaledIndicatorRect.toString()
        );
    }

    public void onResume() {
        LogUtil.d(TAG, "onResume");
        mIsInitialized = false;
    }

    /**
     * Touches are ignored until initialize has run. In transform mode the scale detector sees the
     * event first, so onScaleBegin can set ZOOM before moveIndicatorPosition checks the status.
     */
    public void onTouchEvent(MotionEvent event) {
        if (!isInitialized()) {
            return;
        }

        if (!isTransformMode()) {
            mGestureDetector.onTouchEvent(event);
            return;
        }

        mScaleGestureDetector.onTouchEvent(event);
        moveIndicatorPosition(event);

    }

    /**
     * Drags the indicator by the change in raw position between successive ACTION_MOVE events. A
     * move is applied only while the finger is inside the current indicator rectangle.
     */
    public void moveIndicatorPosition(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        LogUtil.d(TAG, TAG + ".onTouchEvent event.getAction()=" + event.getAction()
                + " mTranslationX=" + mTranslationX
                + " mTranslationY=" + mTranslationY
                + " mPreX=" + mPreX
                + " mPreY=" + mPreY
                + " rawX=" + rawX
                + " rawY=" + rawY
        );
        // getAction() is not masked, so pointer down and up events carry index bits and match no
        // case here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // While pinching, and while more than one finger is down, the anchor is cleared. A
                // drag after the pinch then starts fresh instead of jumping by the whole distance.
                if (mZoomStatus == ZoomStatus.ZOOM) {
                    mPreX = 0;
                    mPreY = 0;
                    return;
                }
                if (event.getPointerCount() > 1) {
                    mPreX = 0;
                    mPreY = 0;
                    return;
                }

                changeZoomStatus(ZoomStatus.MOVE);
                // The first move after a reset uses its own position as the anchor, so its delta
                // is zero.
                if (mPreX == 0 && mPreY == 0) {
                    mPreX = rawX;
                    mPreY = rawY;
                }

                // Is ZoomRect dragged?
                final RectF scaledZoomRect = getScaledIndicatorRect();
                boolean isContains = isContains(scaledZoomRect, rawX, rawY);
                LogUtil.d(TAG, TAG + ".onTouchEvent isContains=" + isContains
                        + " scaledIndicatorRect=" + scaledZoomRect.toString()
                        + " rawX=" + rawX
                        + " rawY=" + rawY);

                if (isContains) {

                    RectF moveScaledIndicatorRect;
                    // For example, translation 10, previous x 100 and raw x 130 give a delta of 30
                    // and a target translation of 40.
                    final float moveDx = rawX - mPreX;
                    final float moveDy = rawY - mPreY;
                    float destTranslationX = mTranslationX + moveDx;
                    float destTranslationY = mTranslationY + moveDy;
                    moveScaledIndicatorRect = getMoveScaledIndicatorRect(destTranslationX, destTranslationY);
                    // A target that fits inside the display is taken as is. Otherwise
                    // adjustTranslation pulls it back to the edge it crossed.
                    if (isIndicatorIncludedInDisplay(moveScaledIndicatorRect)) {
                        mTranslationX = destTranslationX;
                        mTranslationY = destTranslationY;
                    } else {
                        adjustTranslation(moveScaledIndicatorRect, destTranslationX, destTranslationY);
                    }
                    // The anchor moves with each applied event, so deltas do not build up.
                    mPreX = rawX;
                    mPreY = rawY;
                    onRectChanged();
                } else {
                    mPreX = 0;
                    mPreY = 0;
                }
                break;

            // Only ends a drag; a pinch is ended by onScaleEnd.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mZoomStatus == ZoomStatus.MOVE) {
                    mPreX = 0;
                    mPreY = 0;
                    changeZoomStatus(ZoomStatus.IDLE);
                }
                break;
        }
    }

    /**
     * Moves each axis back by the amount the rectangle goes past a display edge. The left and top
     * edges are checked first, so one edge is corrected per axis. For example, a target x of 100
     * whose rectangle right is 1950 on a 1920-wide display gives 100 - 30 = 70.
     */
    private void adjustTranslation(final RectF rect, final float destTranslationX, final float destTranslationY) {
        if (rect.left < mDisplayRect.left) {
            mTranslationX = destTranslationX - (rect.left - mDisplayRect.left);
        } else if (rect.right > mDisplayRect.right) {
            mTranslationX = destTranslationX - (rect.right - mDisplayRect.right);
        } else {
            mTranslationX = destTranslationX;
        }
        if (rect.top < mDisplayRect.top) {
            mTranslationY = destTranslationY - (rect.top - mDisplayRect.top);
        } else if (rect.bottom > mDisplayRect.bottom) {
            mTranslationY = destTranslationY - (rect.bottom - mDisplayRect.bottom);
        } else {
            mTranslationY= destTranslationY;
        }
    }

    /**
     * The preference percentage divided by 100, capped by the size-based limit. For example, 300
     * percent gives 3.0, and with mScaleMax at 4 the result is 3.0.
     */
    public float getScaleMax() {
        float scaleMax = mPref.getInt(Preferences.KeyInt.ZOOM_INDICATOR_SCALE_MAX_PERCENT) / 100f;
        scaleMax = Math.min(scaleMax, mScaleMax);
        return scaleMax;
    }

    private final ScaleGestureDetector.SimpleOnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // getScaleFactor is the change since the last event, so it multiplies the current
            // value. For example, 1.5 times 1.2 gives 1.8, which is then clamped to [SCALE_MIN,
            // getScaleMax()].
            float scaleFactor = mScaleFactor * detector.getScaleFactor();
            mScaleFactor = Math.max(SCALE_MIN, Math.min(scaleFactor, getScaleMax()));

            RectF zoomScaledIndicatorRect = getZoomScaledIndicatorRect(mScaleFactor);
            // Scaling about the center can push an edge past the display, so the current
            // translation is moved back inside it.
            if (!isIndicatorIncludedInDisplay(zoomScaledIndicatorRect)) {
                adjustTranslation(zoomScaledIndicatorRect, mTranslationX, mTranslationY);
            }
            onRectChanged();
            LogUtil.d(TAG, "onScale mScaleFactor=" + mScaleFactor + " zoomScaledIndicatorRect=" + zoomScaledIndicatorRect.toString());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            LogUtil.d(TAG, "onScaleBegin mZoomStatus=" + mZoomStatus);
            changeZoomStatus(ZoomStatus.ZOOM);
            onRectChanged();
            LogUtil.d(TAG, "onScaleBegin");
            // The superclass returns true, so the detector keeps sending onScale for this gesture.
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            onRectChanged();
            LogUtil.d(TAG, "onScaleEnd mTranslationX=" + mTranslationX + " mTranslationY=" + mTranslationY);
            // Goes back to IDLE only from ZOOM, so a status set by something else is left
            // unchanged.
            if (mZoomStatus == ZoomStatus.ZOOM) {
                changeZoomStatus(ZoomStatus.IDLE);
            }
        }
    };

    /**
     * Each callback gets its own copy, so later changes to the shared rectangle do not alter what
     * a listener received.
     */
    private void onRectChanged() {
        ZoomIndicatorInfo zoomIndicatorInfo = getZoomIndicatorInfo();
        for(ZoomIndicatorCallback callBack : mZoomIndicatorCallbackList) {
            callBack.onRectChanged(zoomIndicatorInfo.copy());
        }
    }

    private final SimpleOnGestureListener mSimpleOnGestureListener = new SimpleOnGestureListener() {

        @Override
        public void onLongPress(MotionEvent e) {

            // Transform mode starts only when the indicator group is visible and the press falls
            // inside its current scaled rectangle.
            if (mZoomIndicatorController.getZoomIndicatorGroupView().getVisibility() == View.VISIBLE) {
                RectF scaledZoomRect;
                final int rawX = (int) e.getRawX();
                final int rawY = (int) e.getRawY();
                scaledZoomRect = getScaledIndicatorRect();
                if (isContains(scaledZoomRect, rawX, rawY)) {
                    startTransform();
                }
            }
            super.onLongPress(e);
        }
    };

    private void changeZoomStatus(ZoomStatus zoomStatus) {
        mZoomStatus = zoomStatus;
        LogUtil.d(TAG, TAG + "changeZoomStatus mZoomStatus=" + mZoomStatus);
    }

    /**
     * Scaled rectangle for a given scale at the current translation, used to test a pinch step.
     */
    private RectF getZoomScaledIndicatorRect(float scale) {
        RectF zoomScaledIndicatorRect;
        zoomScaledIndicatorRect = getScaledIndicatorRect(scale, mTranslationX, mTranslationY);
        LogUtil.d(TAG, "getZoomScaledIndicatorRect zoomScaledIndicatorRect=" + zoomScaledIndicatorRect.toString());
        return zoomScaledIndicatorRect;
    }

    /**
     * Scaled rectangle at the current scale for a proposed translation, used to test a drag step.
     */
    private RectF getMoveScaledIndicatorRect(float translationX, float translationY) {
        RectF moveScaledIndicatorRect;
        moveScaledIndicatorRect
                = getScaledIndicatorRect(mScaleFactor, translationX, translationY);
        LogUtil.d(TAG, "getMoveScaledIndicatorRect moveScaledIndicatorRect="
                + moveScaledIndicatorRect.toString());
        return moveScaledIndicatorRect;
    }

    RectF getScaledIndicatorRect() {
        return getScaledIndicatorRect(mScaleFactor, mTranslationX, mTranslationY);
    }

    /**
     * Offsets by the translation, moves the top-left corner to the origin, scales the corners with
     * truncation to whole pixels, then shifts so the center is unchanged and moves back. For
     * example, 0,0,100,50 with translation 200,100 and scale 2 becomes 0,0,200,100 at the origin
     * with a center shift of 50,25, then ends as 150,75,350,175. Its center stays at 250,125.
     */
    private RectF getScaledIndicatorRect(float scale, float translationX, float translationY) {
        mScaledIndicatorRect.set(mIndicatorRect);

        mScaledIndicatorRect.offset(translationX, translationY);
        float indicatorRectLeft = mScaledIndicatorRect.left;
        float indicatorRectTop = mScaledIndicatorRect.top;
        mScaledIndicatorRect.offset(-indicatorRectLeft, -indicatorRectTop);
        float indicatorCenterX = mScaledIndicatorRect.centerX();
        float indicatorCenterY = mScaledIndicatorRect.centerY();

        mScaledIndicatorRect.left = (int)(mScaledIndicatorRect.left * scale);
        mScaledIndicatorRect.top = (int)(mScaledIndicatorRect.top * scale);
        mScaledIndicatorRect.right = (int)(mScaledIndicatorRect.right * scale);
        mScaledIndicatorRect.bottom = (int)(mScaledIndicatorRect.bottom * scale);
        float scaledIndicatorCenterX = mScaledIndicatorRect.centerX();
        float scaledIndicatorCenterY = mScaledIndicatorRect.centerY();
        float centerShiftX = (int) (scaledIndicatorCenterX - indicatorCenterX);
        float centerShiftY = (int) (scaledIndicatorCenterY - indicatorCenterY);
        mScaledIndicatorRect.offset(-centerShiftX, -centerShiftY);
        mScaledIndicatorRect.offset(indicatorRectLeft, indicatorRectTop);
        LogUtil.d(TAG,"getScaledIndicatorRect mScaledIndicatorRect=" + mScaledIndicatorRect.toString());
        return mScaledIndicatorRect;
    }

    /**
     * Both coordinates are truncated to int. RectF.contains includes the left and top edges but
     * not the right and bottom ones.
     */
    private boolean isContains(RectF rect, float x, float y) {
        boolean isContains = rect.contains((int)x, (int)y);
        LogUtil.d(TAG, "isContains isContains=" + isContains + " rect=" + rect.toString());
        return isContains;
    }

    /**
     * Inclusive on all four sides, so a rectangle touching a display edge still counts as inside.
     */
    private boolean isIndicatorIncludedInDisplay(RectF scaledIndicatorRect) {
        final boolean isIndicatorIncludedInDisplay = scaledIndicatorRect.top >= mDisplayRect.top
            && scaledIndicatorRect.left >= mDisplayRect.left
            && scaledIndicatorRect.right <= mDisplayRect.right
            && scaledIndicatorRect.bottom <= mDisplayRect.bottom;
        LogUtil.d(TAG, "isIndicatorIncludedInDisplay isIndicatorIncludedInDisplay=" + isIndicatorIncludedInDisplay
               + " scaledIndicatorRect=" + scaledIndicatorRect.toString()
               + " mDisplayRect=" + mDisplayRect.toString());
        return isIndicatorIncludedInDisplay;
    }

    public static interface TransformModeCallBack {
        void onTransformModeChanged(boolean isTransformMode);
    }

    public static interface ZoomIndicatorCallback {
        void onRectChanged(ZoomIndicatorInfo zoomIndicatorInfo);
    }
    /**
     * Snapshot of transform mode, gesture status and scaled rectangle that is passed to
     * ZoomIndicatorCallback. copy() makes a new RectF, so the snapshot does not share the
     * transformer's buffer.
     */
    static final class ZoomIndicatorInfo {
        public boolean isTransformMode;
        public ZoomStatus zoomStatus;
        RectF scaledIndicatorRect;

        public ZoomIndicatorInfo copy() {
            ZoomIndicatorInfo copy = new ZoomIndicatorInfo();
            copy.isTransformMode = isTransformMode;
            copy.zoomStatus = zoomStatus;
            copy.scaledIndicatorRect = new RectF(scaledIndicatorRect);
            return copy;
        }
    }
}
