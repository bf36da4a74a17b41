package com.velnenor.extmonitorapp.imagereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * bar base class<br>
 * draw percent<br>
 */
public class BaseBar {
    /**
     * Tag for the LogUtil debug logs in this class.
     */
    private static final String TAG = "BaseBar";

    /**
     * percent string and position
     */
    public static final class Percent {
        /** percent string */
        public String percent;
        /** percent text position for canvas */
        public Point position;
        /** line position for canvas */
        public Point linePosition;
    }

    /**
     * Also used to measure text in getPercentList and getPercentTextWidth, so
     * createPercentTextPaint must run first or the text is measured with the Paint defaults.
     */
    private Paint mTextPaint = new Paint();
    /**
     * Shares the text size with mTextPaint so the stroke traces the same glyphs as the fill.
     */
    private Paint mTextOutLinePaint = new Paint();

    public BaseBar(Context context) {
    }

    /**
     * create percent text paint<br>
     * for {@link #drawPercent(Canvas, Rect, List, boolean)} <br>
     *
     * @param context required for getting color and dimension
     * @param textSize percent text size
     */
    protected void createPercentTextPaint(Context context, int textSize) {
        // create percent paint
        mTextPaint.setColor(context.getColor(R.color.monitor_text_color_primary));
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);

        mTextOutLinePaint.setColor(context.getColor(R.color.monitor_text_outline_color));
        mTextOutLinePaint.setStyle(Paint.Style.STROKE);
        // Round joins keep a wide stroke from forming spikes at sharp glyph corners.
        mTextOutLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mTextOutLinePaint.setTextSize(textSize);
        mTextOutLinePaint.setStrokeWidth(context.getResources()
                .getDimensionPixelSize(R.dimen.monitor_text_outline_stroke_width));
        // Radius 3 with zero offset gives an even halo around the outline; the fill paint has no
        // shadow.
        mTextOutLinePaint.setShadowLayer(3, 0, 0, context.getResources()
                .getColor(R.color.monitor_text_outline_shadow_color, null));
        mTextOutLinePaint.setAntiAlias(true);
    }

    /**
     * get percent text paint
     * @return percent text paint
     */
    protected Paint getPercentTextPaint() {
        return mTextPaint;
    }

    private boolean mEnableOutline;

    /**
     * draw percent<br>
     * if is set paint of subclass override {@link #onDrawPercent(Canvas, Rect)}<br>
     *
     * @param canvas canvas to draw
     * @param backgroundRect background rect to show percent
     * @param percentList list to set percent string and position
     * @param enableOutline whether to display percent text with outline
     */
    public void drawPercent(Canvas canvas, Rect backgroundRect, List<Percent> percentList, boolean enableOutline) {
        // The outline choice comes from each call; nothing carries over between draws.
        mEnableOutline = enableOutline;
        for (Percent percent : percentList) {
            if (mEnableOutline) {
                // Outline is drawn first at the same point so the fill covers its inner half and
                // only the rim shows.
                canvas.drawText(percent.percent, percent.position.x, percent.position.y, mTextOutLinePaint);
            }
            canvas.drawText(percent.percent, percent.position.x, percent.position.y, mTextPaint);
        }

        // The subclass hook runs after all labels, so whatever it draws lies on top of them.
        onDrawPercent(canvas, backgroundRect);
    }

    /**
     * override if want to draw to subclass of BaseBar<br>
     * method called at the end of drawPercent<br>
     *
     * @param canvas canvas to draw
     * @param backgroundRect background rect to show percent
     */
    protected void onDrawPercent(Canvas canvas, Rect backgroundRect) {
    }

    /**
     * for debug function<br>
     * set percent text rect with red line<br>
     *
     * @param canvas canvas to draw
     * @param percent to draw rect
     */
    private void drawTextRectForDebug(Canvas canvas, Percent percent) {
        // Text bounds are relative to the baseline origin, so offsetting by the text position
        // gives the painted area in canvas coordinates.
        Rect bounds = new Rect();
        getPercentTextPaint().getTextBounds(percent.percent, 0, percent.percent.length(), bounds);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        Rect textRect = new Rect();
        textRect.set(bounds);
        textRect.offset(percent.position.x, percent.position.y);
        canvas.drawRect(textRect, paint);
    }

    /**
     * get percent list<br>
     * required for drawing percent, using in {@link #drawPercent(Canvas, Rect, List, boolean)}<br>
     *
     * @param backgroundRect background rect, used for calculating position of percent
     * @param range for drawing percent
     * @return percent list
     */
    public List<Percent> getPercentList(Rect backgroundRect, LevelUtil.Range range) {
        List<Percent> percentList = new ArrayList<>();
        // A square rect counts as vertical; only a strictly wider rect is horizontal.
        boolean isVertical = backgroundRect.width() > backgroundRect.height() ? false : true;
        int[] levelPosition;
        if (isVertical) {
            levelPosition = getWaveLevelPositions(range, backgroundRect.height(), isVertical);
        } else {
            levelPosition = getWaveLevelPositions(range, backgroundRect.width(), isVertical);
        }

        for (int i = 0; i < levelPosition.length; i++) {
            Percent percent = new Percent();
            // Indexed by the same i as the level positions, so percentArray needs at least as many
            // entries as getLevels returns for this range.
            percent.percent = Integer.toString(range.percentArray[i]);

            int linePosX;
            int linePosY;
            if (isVertical) {
                linePosX = backgroundRect.left;
                // Vertical: the line starts at the left edge at the level's y. Horizontal: it
                // starts at the top edge at the level's x.
                linePosY = backgroundRect.top + levelPosition[i];
                percent.position = getTextPosition(percent.percent, linePosX, linePosY, backgroundRect, mTextPaint);
            } else {
                linePosX = backgroundRect.left + levelPosition[i];
                linePosY = backgroundRect.top;
                percent.position = getTextPosition(percent.percent, linePosX, linePosY, backgroundRect, mTextPaint);
            }
            percent.linePosition = new Point(linePosX, linePosY);

            percentList.add(percent);
        }

        return percentList;
    }

    /**
     * get position of waveform level for canvas to draw<br>
     *
     * @param range level range
     * @param backgroundSize background height or width to calculate
     * @param isVertical flag of wave orientation
     * @return a level position array
     */
    private int[] getWaveLevelPositions(LevelUtil.Range range, int backgroundSize, boolean isVertical) {
        // Levels are 8-bit (0..255) spread over 256 steps. Example: height 512 gives ratio 2.0,
        // and vertical level 128 maps to (256 - 128) * 2 = 256.
        int levels[] = LevelUtil.getLevels(range);

        float zoomRatio = (float) backgroundSize / LevelUtil.LEVEL_SIZE;
        int[] positions = new int[levels.length];
        if (isVertical) {
            for (int i = 0; i < positions.length; i++) {
                int level = levels[i];
                // Higher levels sit nearer the top. Level 0 would map to backgroundSize, one past
                // the last row, and is pinned to the last row. Level 255 is pinned one row below
                // the top edge.
                if (level == LevelUtil.LEVEL_MAX) {
                    positions[i] = 1; // check if level is out of range
                } else if (level == 0) {
                    positions[i] = backgroundSize - 1; // check if level is out of range
                } else {
                    positions[i] = (int) ((LevelUtil.LEVEL_SIZE - level) * zoomRatio);
                }
            }
        } else {
            for (int i = 0; i < positions.length; i++) {
                // Horizontal runs left to right with no pinning. Example: width 256 puts level 0
                // at x 0 and level 255 at x 255.
                positions[i] = (int) (levels[i] * zoomRatio);
            }
        }
        return positions;
    }

    /**
     * get text position<br>
     * @param string text string
     * @param baseX base x position
     * @param baseY base y position
     * @param backgroundRect background rect
     * @param paint paint to measure the text
     * @return text point
     */
    private static Point getTextPosition(String string, int baseX, int baseY, Rect backgroundRect, Paint paint) {
        Point textPoint = new Point();
        Rect textBounds = new Rect();

        // Uses the same orientation rule as getPercentList.
        boolean isVertical = backgroundRect.width() > backgroundRect.height() ? false : true;

        paint.getTextBounds(string, 0, string.length(), textBounds);

        int textWidth = textBounds.width();
        int textHeight = textBounds.height();
        if (isVertical) {
            // Vertical: centred across the rect width, with the baseline dropped by half the text
            // height so the text sits centred on the line. Example: width 40, text 20 gives x =
            // baseX + 10.
            textPoint.x = (int) ((backgroundRect.width() - textWidth) / 2.0f) + baseX;
            textPoint.y = (int) (textHeight / 2.0f) + baseY;
        } else {
            // Horizontal: starts half a text width right of the line, with the baseline on the
            // rect's bottom edge (baseY is the top).
            textPoint.x = (int) (textWidth / 2.0f) + baseX;
            textPoint.y = backgroundRect.height() + baseY;
        }

        //for debug
        LogUtil.d(TAG, ".getTextPosition string=" + string + " backgroundRect=" + backgroundRect + " textBounds.width=" + textBounds.width() + " textBounds.height=" + textBounds.height() + " textBounds=" + textBounds + " x=" + baseX + " y=" + baseY + " textPoint.x=" + textPoint.x + " textPoint.y=" + textPoint.y);

        return textPoint;
    }

    /**
     * get width needed to show the percent text<br>
     *
     * @param range range holding the percent values
     * @return percent text area width
     */
    public int getPercentTextWidth(LevelUtil.Range range) {
        Rect textBounds = new Rect();

        // If drawing wave form vertical, need width of percent text
        int[] percentArray = range.percentArray;
        // Stays 0 when percentArray is empty.
        int percentTextAreaWidth = 0;
        for (int percent : percentArray) {
            String string = String.valueOf(percent);
            // calc size of each percent
            getPercentTextPaint().getTextBounds(string, 0, string.length(), textBounds);

            if (percentTextAreaWidth < textBounds.left + textBounds.right) {
                percentTextAreaWidth = textBounds.left + textBounds.right;
            }

            //for debug
            LogUtil.d(TAG, ".getPercentTextWidth string=" + string + " textBounds.left=" + textBounds.left + " textBounds.right=" + textBounds.right + " maxWidth=" + percentTextAreaWidth);
        }

        return percentTextAreaWidth;
    }
}
