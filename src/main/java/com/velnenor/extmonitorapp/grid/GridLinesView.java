/*
 * Draws grid lines over a preview rectangle given in window coordinates. setDrawBounds, zoom and
 * setGridLinesMode each store their input and invalidate, and onDraw draws nothing until draw
 * bounds have been set. Line positions come from the draw bounds, while line lengths are limited
 * to the zoomed image rectangle clamped to the display's real size, so lines follow a zoomed image
 * without leaving the screen. Three patterns are drawn: an even 3x3 grid, square cells a quarter
 * of the height tall centred horizontally, and an even 4x4 grid with both diagonals.
 */
package com.velnenor.extmonitorapp.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.DisplayUtil;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.zoom.ZoomController;

/**
 * GridLinesView class. Managing GridLines Drawing.
 */
public class GridLinesView extends View {
    private static final String TAG = GridLinesView.class.getSimpleName();

    // The number of divided grid when draw a preview
    private static final int GRID_NINE_ROW_COLUMN = 3;

    // The number of divided squares in a row
    private static final int GRID_SQUARE_ROW = 4;

    // The number of divided squares in a row/column of GRID_DIAG_SQUARE
    private static final int GRID_DIAG_SQUARE_ROW_COLUMN = 4;

    /**
     * A stroke width of 0 draws hairlines one pixel wide whatever the canvas scale.
     */
    private final Paint mPaint = new Paint();

    private Preferences.KeyEnum.GridLinesMode mGridLinesMode = Preferences.KeyEnum.GridLinesMode.OFF;

    private RectF mDrawBounds;
    /**
     * Holds either the rectangle from the last zoom or, when none applies, the same object as
     * mDrawBounds; setDrawBounds relies on that sharing.
     */
    private RectF mScaledImageBounds;

    /**
     * The real display size taken at construction, used to clamp line extents.
     */
    private final RectF mDisplayRect;

    public GridLinesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(0);
        mPaint.setColor(getResources().getColor(R.color.grid_line_color, null));

        Point size = DisplayUtil.getDisplayRealSize(context);
        mDisplayRect = new RectF(0, 0, size.x, size.y);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtil.v(TAG, "onDraw()");

        // If mDrawBounds is null, nothing is drawn because it is set via setDrawBounds().
        if (mDrawBounds != null) {
            LogUtil.v(TAG, "mDrawBounds=" + mDrawBounds);

            if (mScaledImageBounds == null) {
                mScaledImageBounds = mDrawBounds;
            }

            if (mGridLinesMode == Preferences.KeyEnum.GridLinesMode.GRID_NINE) {
                onDrawGrid(canvas, GRID_NINE_ROW_COLUMN, GRID_NINE_ROW_COLUMN);
            } else if (mGridLinesMode == Preferences.KeyEnum.GridLinesMode.GRID_SQUARE) {
                onDrawGridSquare(canvas);
            } else if (mGridLinesMode == Preferences.KeyEnum.GridLinesMode.GRID_DIAG_SQUARE) {
                onDrawGridDiagSquare(canvas);
            }
        }
    }

    /**
     * Set the display area of this view.
     *
     * @param bounds bounds in pixel coordinates of its window.
     */
    public void setDrawBounds(RectF bounds) {
        LogUtil.v(TAG, "setDrawBounds(): previewArea=" + bounds);
        // A reference comparison: if the scaled bounds were only an alias of the old draw bounds,
        // they are dropped so onDraw aliases the new ones, while a rectangle set by zoom is kept.
        if (mScaledImageBounds == mDrawBounds) {
            mScaledImageBounds = null;
        }
        // Copied so that later changes to the caller's rectangle do not move the grid.
        mDrawBounds = new RectF(bounds);
        invalidate();
    }

    /**
     * Update zoom info. Invalidate view.
     * @param zoomInfo zoom info for scale or scrolled amount.
     */
    public void zoom(ZoomController.ZoomInfo zoomInfo) {
        LogUtil.v(TAG, "scaledImageRect=" + zoomInfo.scaledImageRect);
        // The rectangle is kept by reference as given, and it replaces any alias of the draw
        // bounds.
        mScaledImageBounds = zoomInfo.scaledImageRect;
        invalidate();
    }

    /**
     * Set specified grid lines mode.
     *
     * @param gridLinesMode GridLinesMode to set.
     */
    public void setGridLinesMode(Preferences.KeyEnum.GridLinesMode gridLinesMode) {
        mGridLinesMode = gridLinesMode;
        invalidate();
    }

    /**
     * Interior lines run from index 1 to count minus 1, so n cells give n minus 1 lines; a line is
     * drawn only when strictly inside the clamped bounds and spans those bounds in the other
     * direction.
     */
    private void onDrawGridBase(Canvas canvas, int rowCount, int columnCount,
                                float rowHeight, float columnWidth, float gridMarginX,
                                float gridMarginY) {
        // Clamp the scaled image bounds to the display.
        float leftBounds = mScaledImageBounds.left < mDisplayRect.left
                ? mDisplayRect.left : mScaledImageBounds.left;
        float rightBounds = mScaledImageBounds.right > mDisplayRect.right
                ? mDisplayRect.right : mScaledImageBounds.right;
        float topBounds = mScaledImageBounds.top < mDisplayRect.top
                ? mDisplayRect.top : mScaledImageBounds.top;
        float bottomBounds = mScaledImageBounds.bottom > mDisplayRect.bottom
                ? mDisplayRect.bottom : mScaledImageBounds.bottom;

        LogUtil.v(TAG, "columnWidth=" + columnWidth
                + ", rowHeight=" + rowHeight
                + ", leftBound=" + leftBounds
                + ", rightBound=" + rightBounds
                + ", topBound=" + topBounds
                + ", bottomBound=" + bottomBounds
                + ", offsetX=" + gridMarginX
                + ", offsetY=" + gridMarginY
                + ", row=" + rowCount
                + ", column=" + columnCount);

        for (int i = 1; i < columnCount; i++) {
            // With draw bounds from x 0 to 1920, 3 columns and no margin, lines fall at x 640 and
            // 1280.
            float x = mDrawBounds.left + (i * columnWidth) + gridMarginX;

            // If a grid line is outside bounds, don't draw it.
            if (leftBounds < x && x < rightBounds) {
                canvas.drawLine(x, topBounds, x, bottomBounds, mPaint);
            }
        }
        for (int i = 1; i < rowCount; i++) {
            float y = mDrawBounds.top + (i * rowHeight) + gridMarginY;

            // If a grid line is outside bounds, don't draw it.
            if (topBounds < y && y < bottomBounds) {
                canvas.drawLine(leftBounds, y, rightBounds, y, mPaint);
            }
        }

        // If preview is fullscreen, don't draw a border.
        if (Math.abs(mDrawBounds.width() - DisplayUtil.getScreenX(getContext())) < 5.0f) {
            // A preview within 5 pixels of the screen width counts as fullscreen and gets no
            // border.
            return; // fullscreen case
        }

        // Draw border
        float left = mDrawBounds.left;
        // A left border is drawn only when the preview starts right of x 0, and it is shifted by
        // the margin so it meets the first centred square cell.
        if (0.0f < left) {
            float x = left + gridMarginX;
            canvas.drawLine(x, topBounds, x, bottomBounds, mPaint);
        }
        float right = mDrawBounds.right;
        // A right border is drawn only when the preview ends before the display's right edge.
        if (right < mDisplayRect.right) {
            float x = right - gridMarginX;
            canvas.drawLine(x, topBounds, x, bottomBounds, mPaint);
        }
        canvas.drawLine(leftBounds, topBounds, rightBounds, topBounds, mPaint);
        // The bottom border is drawn one pixel above the clamped bottom edge.
        float y = bottomBounds - 1.0f; // line draw pos
        canvas.drawLine(leftBounds, y, rightBounds, y, mPaint);
    }

    /**
     * The diagonals run from corner to corner of the draw bounds horizontally, while their ends
     * are clamped vertically to the display.
     */
    private void onDrawGridDiag(Canvas canvas) {
        // Clamp the scaled image bounds to the display.
        float topBounds = mScaledImageBounds.top < mDisplayRect.top
                ? mDisplayRect.top : mScaledImageBounds.top;
        float bottomBounds = mScaledImageBounds.bottom > mDisplayRect.bottom
                ? mDisplayRect.bottom : mScaledImageBounds.bottom;

        // left-top => right-bottom
        canvas.drawLine(mDrawBounds.left, topBounds, mDrawBounds.right, bottomBounds, mPaint);
        // left-bottom => right-top
        canvas.drawLine(mDrawBounds.left, bottomBounds, mDrawBounds.right, topBounds, mPaint);
    }

    private void onDrawGrid(Canvas canvas, int rowCount, int columnCount) {
        // Even division with no margin, so cells keep the preview's aspect ratio and are square
        // only for square bounds.
        float columnWidth = mDrawBounds.width() / columnCount;
        float rowHeight = mDrawBounds.height() / rowCount;
        onDrawGridBase(canvas, rowCount, columnCount, rowHeight, columnWidth, 0.0f, 0.0f);
    }

    /**
     * The 4x4 lines and borders are drawn first, then the two diagonals on top.
     */
    private void onDrawGridDiagSquare(Canvas canvas) {
        onDrawGrid(canvas, GRID_DIAG_SQUARE_ROW_COLUMN, GRID_DIAG_SQUARE_ROW_COLUMN);
        onDrawGridDiag(canvas);
    }

    private void onDrawGridSquare(Canvas canvas) {
        // Cells are square with a side of a quarter of the height: for 1920x1080, the side is 270,
        // 7 whole columns fit in 1890 pixels, and the remaining 30 pixels are split into a 15
        // pixel margin on each side.
        float rowHeight = mDrawBounds.height() / GRID_SQUARE_ROW;
        float columnWidth = rowHeight;
        int columnCount = (int)(mDrawBounds.width() / columnWidth);
        float gridMarginX =
                (mDrawBounds.width() - (columnWidth * columnCount)) / 2.0f;
        float gridMarginY = 0.0f;
        onDrawGridBase(canvas, GRID_SQUARE_ROW, columnCount,
                rowHeight, columnWidth, gridMarginX, gridMarginY);
    }
}
