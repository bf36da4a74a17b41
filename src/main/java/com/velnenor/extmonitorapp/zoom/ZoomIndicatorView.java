package com.velnenor.extmonitorapp.zoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velnenor.extmonitorapp.util.ColorUtil;
import com.velnenor.extmonitorapp.util.LogUtil;

/**
 * Zoom indicator. It covers the window and draws, inside the indicator rect, the frame of the
 * whole image and the part of it that is visible while zoomed. The whole image itself is shown by
 * {@link ZoomTextureView} placed under the indicator rect.
 */
public class ZoomIndicatorView extends View {
    private static final String TAG = "ZoomIndicatorView";

    private static final float FRAME_WIDTH_DP = 1f;
    private static final float VISIBLE_RECT_WIDTH_DP = 2f;
    private static final float TRANSFORM_FRAME_WIDTH_DP = 3f;

    private final Paint mFramePaint = new Paint();
    private final Paint mVisibleRectPaint = new Paint();
    private final Paint mBlackPaint = new Paint();
    private final Paint mDebugPaint = new Paint();

    /**
     * Indicator rect in window coordinates.
     */
    private final RectF mIndicatorRect = new RectF();
    /**
     * Image rect and visible rect, shifted so that the image starts at (0, 0).
     */
    private final RectF mImageRect = new RectF();
    private final RectF mVisibleRect = new RectF();
    private final RectF mFocusRect = new RectF();
    private final RectF mTranslationRect = new RectF();
    private final int[] mLocation = new int[2];
    private final float mDensity;
    private final int mAccentColor;

    private boolean mIsTransformMode;
    private boolean mIsBlackPreview;

    public ZoomIndicatorView(Context context) {
        this(context, null);
    }

    public ZoomIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = getResources().getDisplayMetrics().density;
        mAccentColor = ColorUtil.getAccentColor(context);

        mFramePaint.setStyle(Paint.Style.STROKE);
        mVisibleRectPaint.setStyle(Paint.Style.STROKE);
        mVisibleRectPaint.setColor(Color.WHITE);
        mVisibleRectPaint.setStrokeWidth(VISIBLE_RECT_WIDTH_DP * mDensity);
        mBlackPaint.setColor(Color.BLACK);
        mDebugPaint.setStyle(Paint.Style.STROKE);
    }

    public void setIndicatorRect(RectF indicatorRect) {
        mIndicatorRect.set(indicatorRect);
        invalidate();
    }

    /**
     * @param info zoom info whose rects are already shifted so that the image starts at (0, 0).
     * @param isTransformMode true while the user moves or scales the indicator.
     */
    public void updateValues(ZoomController.ZoomInfo info, boolean isTransformMode) {
        mImageRect.set(info.imageRect);
        mVisibleRect.set(info.visibleRect);
        mIsTransformMode = isTransformMode;
        invalidate();
    }

    /**
     * Debug only: the last touch focus and translation, in the same coordinates as updateValues.
     */
    public void updateTouch(RectF focusRect, RectF translationRect) {
        mFocusRect.set(focusRect);
        mTranslationRect.set(translationRect);
        invalidate();
    }

    /**
     * Maps a rect in image coordinates onto the indicator.
     *
     * @return the rect in window coordinates, or null until the view is laid out and both the
     * indicator rect and the image rect are known.
     */
    public RectF getRectOnScreen(RectF rectInImage) {
        if (getWidth() == 0 || getHeight() == 0 || mIndicatorRect.isEmpty() || mImageRect.isEmpty()) {
            return null;
        }
        return mapToIndicator(rectInImage);
    }

    public void setBlackPreview(boolean isBlack) {
        mIsBlackPreview = isBlack;
        invalidate();
    }

    /**
     * Example: a 1920x1080 image on a 160x90 indicator at (24, 600) maps (960, 540, 1920, 1080)
     * to (104, 645, 184, 690).
     */
    private RectF mapToIndicator(RectF rect) {
        float scaleX = mIndicatorRect.width() / mImageRect.width();
        float scaleY = mIndicatorRect.height() / mImageRect.height();
        return new RectF(mIndicatorRect.left + rect.left * scaleX,
                mIndicatorRect.top + rect.top * scaleY,
                mIndicatorRect.left + rect.right * scaleX,
                mIndicatorRect.top + rect.bottom * scaleY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndicatorRect.isEmpty() || mImageRect.isEmpty()) {
            return;
        }
        LogUtil.v(TAG, "onDraw mIndicatorRect=" + mIndicatorRect + " mVisibleRect=" + mVisibleRect);

        // The rects are in window coordinates, so the canvas is moved to the window origin.
        getLocationInWindow(mLocation);
        canvas.save();
        canvas.translate(-mLocation[0], -mLocation[1]);

        if (mIsBlackPreview) {
            canvas.drawRect(mIndicatorRect, mBlackPaint);
        }

        if (mIsTransformMode) {
            mFramePaint.setColor(mAccentColor);
            mFramePaint.setStrokeWidth(TRANSFORM_FRAME_WIDTH_DP * mDensity);
        } else {
            mFramePaint.setColor(Color.GRAY);
            mFramePaint.setStrokeWidth(FRAME_WIDTH_DP * mDensity);
        }
        canvas.drawRect(mIndicatorRect, mFramePaint);
        canvas.drawRect(mapToIndicator(mVisibleRect), mVisibleRectPaint);

        if (ZoomIndicatorController.enableDebugView()) {
            mDebugPaint.setColor(Color.RED);
            canvas.drawRect(mapToIndicator(mFocusRect), mDebugPaint);
            mDebugPaint.setColor(Color.GREEN);
            canvas.drawRect(mapToIndicator(mTranslationRect), mDebugPaint);
        }
        canvas.restore();
    }
}
