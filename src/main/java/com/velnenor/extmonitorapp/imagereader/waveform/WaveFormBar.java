/*
 * Draws the percent scale of the waveform display, with a dotted horizontal guide line at each
 * level. drawPercent records where the lines start and how long they are, trims the outer two
 * levels from the LIMITED_20 percent list and keeps a copy in mPercentList. It then hands the
 * trimmed list to the base class drawPercent. onDrawPercent uses that stored state to draw the
 * lines. Each line is stroked twice, first with an outline stamp and then with a smaller fill
 * stamp, and the outermost remaining lines use a different dot pattern from the inner ones.
 */
package com.velnenor.extmonitorapp.imagereader.waveform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Rect;
import android.graphics.RectF;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.imagereader.BaseBar;
import com.velnenor.extmonitorapp.imagereader.LevelUtil;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class WaveFormBar extends BaseBar {

    private static final String TAG = WaveFormBar.class.getSimpleName();

    private List<BaseBar.Percent> mPercentList;
    private final Paint mPercentBackgroundPaint = new Paint();
    private int mLineStartX;
    private int mLineWidth;
    private List<Paint> mLinePaintList1;
    /**
     * Both lists hold an [outline, fill] pair and differ only in dot width and interval. List 1 is
     * for the first and last lines, and list 2 is for the others.
     */
    private List<Paint> mLinePaintList2;

    public WaveFormBar(Context context) {
        super(context);
        createPercentTextPaint(context, context.getResources().getDimensionPixelSize(R.dimen.waveform_percent_font_size));
        // Used only on the non-overlap path of drawPercent, to fill the label background
        // rectangle.
        mPercentBackgroundPaint.setColor(context.getColor(R.color.waveform_background));
        mPercentBackgroundPaint.setStyle(Paint.Style.FILL);
        setLinePaint(context);
    }

    private void setLinePaint(Context context) {
        int lineHeight = context.getResources().getDimensionPixelSize(R.dimen.waveform_line_height);
        int lineOutlineRadius = context.getResources().getDimensionPixelSize(R.dimen.waveform_line_outline_radius);
        int lineColor = context.getColor(R.color.waveform_line_color);
        int lineOutlineColor = context.getColor(R.color.waveform_line_outline_color);
        int lineDotWidth1 = context.getResources().getDimensionPixelSize(R.dimen.waveform_line_dot_width_1);
        int lineDotInterval1 = context.getResources().getDimensionPixelSize(R.dimen.waveform_line_dot_interval_1);
        int lineDotWidth2 = context.getResources().getDimensionPixelSize(R.dimen.waveform_line_dot_width_2);
        int lineDotInterval2 = context.getResources().getDimensionPixelSize(R.dimen.waveform_line_dot_interval_2);

        mLinePaintList1 = getLinePaintList(lineColor, lineOutlineColor, lineHeight, lineOutlineRadius, lineDotWidth1,
                lineDotInterval1);
        mLinePaintList2 = getLinePaintList(lineColor, lineOutlineColor, lineHeight, lineOutlineRadius, lineDotWidth2,
                lineDotInterval2);
    }

    /**
     * Order matters: the outline paint comes first, so the fill stroked after it sits on top.
     */
    private List<Paint> getLinePaintList(int lineColor, int lineOutlineColor, int lineHeight, int lineOutlineRadius,
            int lineDotWidth, int lineDotInterval) {
        PathDashPathEffect effectOutline =
                getPathDashPathEffect(true, lineHeight, lineOutlineRadius, lineDotWidth, lineDotInterval);
        PathDashPathEffect effectLine =
                getPathDashPathEffect(false, lineHeight, lineOutlineRadius, lineDotWidth, lineDotInterval);

        List<Paint> list = new ArrayList<Paint>();
        Paint paintOutline = new Paint();
        paintOutline.setColor(lineOutlineColor);
        paintOutline.setPathEffect(effectOutline);
        list.add(paintOutline);
        Paint paintLine = new Paint();
        paintLine.setColor(lineColor);
        paintLine.setPathEffect(effectLine);
        list.add(paintLine);
        return list;
    }

    private PathDashPathEffect getPathDashPathEffect(boolean isDrawingOutline,
            int lineHeight, int lineOutlineRadius, int lineDotWidth, int lineDotInterval) {
        // The outline stamp is lineOutlineRadius larger on every side than the fill stamp. For
        // example, with dot width 4, radius 1 and height 2, the outline spans x 0..6 and y -1..3,
        // while the fill spans x 1..5 and y 0..2, so a one-pixel rim shows around each dot.
        RectF rect;
        if (isDrawingOutline) {
            rect = new RectF(0f, - lineOutlineRadius,
                    lineDotWidth + (float) lineOutlineRadius * 2, lineHeight + (float) lineOutlineRadius);
        } else {
            rect = new RectF((float) lineOutlineRadius, 0f, lineDotWidth + (float) lineOutlineRadius, lineHeight);
        }
        Path pathRect = new Path();
        pathRect.addRect(rect, Path.Direction.CW);
        // One stamp is placed every dot width plus gap along the line, starting at phase 0, and
        // MORPH bends the stamp to follow the path.
        int advance = lineDotWidth + lineDotInterval;
        PathDashPathEffect effect = new PathDashPathEffect(pathRect, advance, 0f,
                PathDashPathEffect.Style.MORPH);
        LogUtil.d(TAG, "getPathDashPathEffect "
                + " rect=" + rect
                + "  lineHeight=" + lineHeight
                + "  lineHeight=" + lineHeight
                + "  lineDotWidth=" + lineDotWidth
                + "  lineDotInterval=" + lineDotInterval);
        return effect;
    }

    public void drawPercent(Canvas canvas, int textColor, Rect rect, Rect backgroundRect,
            int percentAreaWidth, boolean isOverlap) {
        // Lines begin at the right edge of the label background. When isOverlap is set, the line
        // length is reduced by that background's width and no background is drawn.
        mLineStartX = backgroundRect.right;
        if (isOverlap) {
            mLineWidth = percentAreaWidth - backgroundRect.width();
        } else {
            mLineWidth = percentAreaWidth;
            this.drawPercentBackground(canvas, backgroundRect);
        }
        getPercentTextPaint().setColor(textColor);
        List<Percent> percentList;
        percentList = getPercentList(rect, LevelUtil.Range.LIMITED_20);
        // Drops the first and last levels, so the list must hold at least two entries.
        percentList.remove(0);
        percentList.remove(percentList.size() - 1);
        // Kept as a copy so that onDrawPercent draws the lines from this trimmed set.
        mPercentList = new ArrayList<>(percentList);
        drawPercent(canvas, rect, percentList, true);
    }

    protected void drawPercentBackground(Canvas canvas, Rect percentBackgroundRect) {
        canvas.drawRect(percentBackgroundRect, mPercentBackgroundPaint);
    }

    @Override
    protected void onDrawPercent(Canvas canvas, Rect rect) {
        drawLines(canvas);
    }

    /**
     * Reads mPercentList, mLineStartX and mLineWidth, which drawPercent sets; if it runs before
     * any drawPercent call, mPercentList is still null.
     */
    private void drawLines(Canvas canvas) {
        List<Paint> paintList;
        int size = mPercentList.size();
        int lineY;
        for (int i = 0; i < size; i++) {
            lineY = mPercentList.get(i).linePosition.y;
            // Only the outermost remaining levels use the first dot pattern.
            if (i == 0 || i == (size - 1)) {
                paintList = mLinePaintList1;
            } else {
                paintList = mLinePaintList2;
            }
            drawDotLine(canvas, mLineStartX, lineY, mLineStartX + mLineWidth, lineY, paintList);
        }
    }

    /**
     * Strokes the same segment once per paint, in list order.
     */
    private void drawDotLine(Canvas canvas, int startX, int startY, int stopX, int stopY, List<Paint> paintList) {
        for (Paint paint : paintList) {
            canvas.drawLine(startX, startY, stopX, stopY, paint);
        }
    }

}
