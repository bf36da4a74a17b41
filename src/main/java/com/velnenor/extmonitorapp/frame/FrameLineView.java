package com.velnenor.extmonitorapp.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.velnenor.extmonitorapp.zoom.ZoomController;

/**
 * Draws the frame of an aspect ratio, centered in the preview image.
 */
public class FrameLineView extends View {

    private static final float LINE_WIDTH_DP = 1.5f;

    private final Paint mPaint = new Paint();
    private final int[] mLocation = new int[2];

    /**
     * Width over height of the frame; 0 draws nothing.
     */
    private float mFrameRatio;

    /**
     * Preview bounds, and the zoomed image bounds once zoomed, in window coordinates.
     */
    private RectF mDrawBounds;
    private RectF mImageBounds;

    public FrameLineView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(LINE_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    /**
     * @param bounds preview bounds in pixel coordinates of its window.
     */
    public void setDrawBounds(RectF bounds) {
        mDrawBounds = new RectF(bounds);
        mImageBounds = null;
        invalidate();
    }

    /**
     * Follows the zoomed image until the next setDrawBounds().
     */
    public void zoom(ZoomController.ZoomInfo zoomInfo) {
        mImageBounds = new RectF(zoomInfo.scaledImageRect);
        invalidate();
    }

    public void setFrameRatio(float frameRatio) {
        mFrameRatio = frameRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawBounds == null || mFrameRatio <= 0) {
            return;
        }
        RectF bounds = (mImageBounds != null) ? mImageBounds : mDrawBounds;
        // The largest centered rect of the ratio. For example, 2.39:1 on a 1920x1080 image gives
        // 1920x803, 138 px below the top.
        float width = bounds.width();
        float height = width / mFrameRatio;
        if (height > bounds.height()) {
            height = bounds.height();
            width = height * mFrameRatio;
        }
        getLocationInWindow(mLocation);
        float left = bounds.centerX() - width / 2 - mLocation[0];
        float top = bounds.centerY() - height / 2 - mLocation[1];
        canvas.drawRect(left, top, left + width, top + height, mPaint);
    }
}
