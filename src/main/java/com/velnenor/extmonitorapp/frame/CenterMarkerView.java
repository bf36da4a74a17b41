package com.velnenor.extmonitorapp.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.velnenor.extmonitorapp.zoom.ZoomController;

/**
 * Draws a cross at the center of the preview image.
 */
public class CenterMarkerView extends View {

    private static final float MARKER_HALF_LENGTH_DP = 12f;
    private static final float MARKER_WIDTH_DP = 1.5f;

    private final Paint mPaint = new Paint();
    private final float mHalfLength;
    private final int[] mLocation = new int[2];

    /**
     * Preview bounds, and the zoomed image bounds once zoomed, in window coordinates.
     */
    private RectF mDrawBounds;
    private RectF mImageBounds;

    public CenterMarkerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mHalfLength = MARKER_HALF_LENGTH_DP * density;
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(MARKER_WIDTH_DP * density);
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawBounds == null) {
            return;
        }
        RectF bounds = (mImageBounds != null) ? mImageBounds : mDrawBounds;
        getLocationInWindow(mLocation);
        float x = bounds.centerX() - mLocation[0];
        float y = bounds.centerY() - mLocation[1];
        canvas.drawLine(x - mHalfLength, y, x + mHalfLength, y, mPaint);
        canvas.drawLine(x, y - mHalfLength, x, y + mHalfLength, mPaint);
    }
}
