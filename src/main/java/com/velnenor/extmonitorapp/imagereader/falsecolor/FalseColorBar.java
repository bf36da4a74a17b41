/*
 * Draws the false-color legend: percent labels through BaseBar, a short tick line beside each
 * label, and a vertical color strip whose pixels come from native code. drawPercent takes a
 * destination rect, a settings-or-monitor flag and a mode. It loads sizes and paints, builds the
 * percent list and hands off to the base class. The onDrawPercent override then lays out the
 * ticks, the outline and the strip to the right of the label area. The strip is a one-pixel-wide
 * bitmap that is refilled on each draw: the mode's color table is sent to the native decoder,
 * which fills the bitmap, and the bitmap is then stretched into place.
 */
package com.velnenor.extmonitorapp.imagereader.falsecolor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.imagereader.BaseBar;
import com.velnenor.extmonitorapp.imagereader.LevelUtil;
import com.velnenor.extmonitorapp.imagereader.falsecolor.settings.ColorInfo;
import com.velnenor.extmonitorapp.imagereader.falsecolor.settings.FalseColorPreferences;
import com.velnenor.extmonitorapp.jni.JniImageDecoder;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.List;

public class FalseColorBar extends BaseBar {
    private static final String TAG = FalseColorBar.class.getSimpleName();
    private Context mContext;
    private Bitmap mColorBarBitmap;
    private Rect mColorBarBitmapRect = new Rect();
    private Rect mColorBarRect = new Rect();
    private int mLineWidth;
    private int mLineLength;
    private int mLineOffset;
    private int mColorBarWidth;
    private int mColorBarRectStroke;
    private Paint mLinePaint = new Paint();
    private Paint mColorBarBitmapPaint = new Paint();
    private Paint mColorBarRectPaint = new Paint();
    private List<Percent> mPercentList;
    private Preferences.KeyEnum.FalseColorMode mFalseColorMode;

    public FalseColorBar(Context c) {
        super(c);
        Resources r = c.getResources();
        createPercentTextPaint(c, r.getDimensionPixelSize(R.dimen.false_color_percent_font_size));
        mContext = c;
        // One pixel wide and LevelUtil.LEVEL_SIZE tall. The native fill writes the colors into it
        // and drawColorBar stretches it to the strip's size, so a single column is enough for a
        // vertical bar.
        mColorBarBitmap = Bitmap.createBitmap(1, LevelUtil.LEVEL_SIZE, Bitmap.Config.ARGB_8888);
        // Filtering smooths the large upscale of the single column instead of leaving hard steps
        // between rows.
        mColorBarBitmapPaint.setFilterBitmap(true);
    }

    /**
     * Sizes and colors are reloaded on every draw because isSettings arrives with each call, so
     * one instance can switch between the settings resources and the monitor resources.
     */
    private void setSize(Context context, boolean isSettings) {
        Resources r = context.getResources();
        mLineWidth = isSettings?r.getDimensionPixelSize(R.dimen.settings_false_color_percent_line_width)
                :r.getDimensionPixelSize(R.dimen.false_color_percent_line_width);
        mLineLength = isSettings?r.getDimensionPixelSize(R.dimen.settings_false_color_percent_line_length)
                :r.getDimensionPixelSize(R.dimen.false_color_percent_line_length);
        mLineOffset = isSettings?r.getDimensionPixelSize(R.dimen.settings_false_color_percent_line_offset)
                :r.getDimensionPixelSize(R.dimen.false_color_percent_line_offset);
        mColorBarWidth = isSettings?r.getDimensionPixelSize(R.dimen.settings_false_color_percent_color_bar_width)
                :r.getDimensionPixelSize(R.dimen.false_color_percent_color_bar_width);
        int lineStrokeWidth = isSettings?r.getDimensionPixelSize(R.dimen.settings_false_color_percent_color_bar_rect_stroke)
                :r.getDimensionPixelSize(R.dimen.false_color_percent_color_bar_rect_stroke);
        mColorBarRectStroke = isSettings?r.getDimensionPixelSize(R.dimen.settings_false_color_percent_color_bar_rect_stroke)
                :r.getDimensionPixelSize(R.dimen.false_color_percent_color_bar_rect_stroke);
        int textColor = isSettings?context.getColor(R.color.settings_false_color_percent_text)
                :context.getColor(R.color.monitor_text_color_primary);
        int lineColor = isSettings?context.getColor(R.color.settings_false_color_line_color)
                :context.getColor(R.color.false_color_line_color);
        int rectColor = isSettings?context.getColor(R.color.settings_false_color_bar_rect_color)
                :context.getColor(R.color.false_color_bar_rect_color);
        getPercentTextPaint().setColor(textColor);
        mLinePaint.setColor(lineColor);
        mLinePaint.setStrokeWidth(lineStrokeWidth);
        mColorBarRectPaint.setColor(rectColor);
        mColorBarRectPaint.setStyle(Paint.Style.STROKE);
        mColorBarRectPaint.setStrokeWidth(mColorBarRectStroke);
    }

    /**
     * The mode must be stored before the base draw runs, because drawColorBarBitmap reads it
     * during onDrawPercent. The percent list is kept in a field so that drawLines can iterate it.
     */
    public void drawPercent(Canvas canvas, Rect dstRect, boolean isSettings,Preferences.KeyEnum.FalseColorMode falseColorMode) {
        mFalseColorMode = falseColorMode;
        setSize(mContext, isSettings);
        mPercentList = getPercentList(dstRect, LevelUtil.Range.LIMITED_10);
        drawPercent(canvas, dstRect, mPercentList, false);
    }

    @Override
    protected void onDrawPercent(Canvas canvas, Rect percentRect) {
        // Ticks are placed from the unshifted rect. The offset below moves the caller's rect
        // itself, so the color strip starts mLineWidth past the label area.
        drawLines(canvas, percentRect);
        percentRect.offset(mLineWidth, 0);
        Rect colorBarRect = getColorBarRect(percentRect);
        // The outline is drawn first and the bitmap goes over the same rect, so the bitmap covers
        // the inner half of the stroke and only the outer part shows as a border.
        drawColorBarRect(canvas, colorBarRect);
        drawColorBar(canvas, colorBarRect);
    }

    private void drawLines(Canvas canvas, Rect rect) {
        int left;
        int right;
        float y;
        for (Percent percent : mPercentList) {
            // Worked example: linePosition.x 10, label width 60, offset 4 and length 8 give a tick
            // from x=74 to x=82 at that label's y.
            left = percent.linePosition.x + rect.width() + mLineOffset;
            right = left + mLineLength;
            y = percent.linePosition.y;
            canvas.drawLine(left, y, right, y, mLinePaint);
        }
    }

    protected void drawColorBar(Canvas canvas, Rect colorBarRect) {
        // The source is the whole bar bitmap, so the full level range maps onto the destination
        // height.
        mColorBarBitmapRect.left = 0;
        mColorBarBitmapRect.top = 0;
        mColorBarBitmapRect.right = mColorBarBitmap.getWidth();
        mColorBarBitmapRect.bottom = mColorBarBitmap.getHeight();
        // The bitmap is regenerated on every draw, so a changed color table for the current mode
        // shows without recreating the bitmap.
        drawColorBarBitmap(mColorBarBitmap);
        canvas.drawBitmap(mColorBarBitmap, mColorBarBitmapRect, colorBarRect,
                mColorBarBitmapPaint);
    }

    private Rect getColorBarRect(Rect canvasRect) {
        mColorBarRect.set(canvasRect);
        // The strip keeps the label area's top and bottom and sits directly right of it at a fixed
        // width. The shared field is returned, so later steps change this same rect.
        mColorBarRect.left = canvasRect.right;
        mColorBarRect.right = mColorBarRect.left + mColorBarWidth;
        return mColorBarRect;
    }

    private void drawColorBarRect(Canvas canvas, Rect colorBarRect) {
        // Shrinks the shared rect by one pixel at each end. drawColorBar then draws the bitmap
        // into this shrunken rect as well.
        colorBarRect.top += 1;
        colorBarRect.bottom -= 1;
        canvas.drawRect(colorBarRect, mColorBarRectPaint);
    }

    private void drawColorBarBitmap(Bitmap bitmap) {
        // Sends this mode's table first so that the following fill call uses its colors.
        JniImageDecoder.setFalseColor(getCustomizedColorBarForNative(mContext,mFalseColorMode));
        JniImageDecoder.getBitmapFalseColorBar(bitmap);
        LogUtil.d(TAG, new String[]{"drawColorBarBitmap  bitmap.getWidth="+bitmap.getWidth()+"  bitmap.getHeight="+bitmap.getHeight()});
    }
    /**
     * Builds the native color table with one row per saved ColorInfo: start level, end level, then
     * red, green and blue. Example: from 50, to 70, color 0xFFFF8000 gives {percentToLevel(50),
     * percentToLevel(70), 255, 128, 0}. char serves as an unsigned 16-bit carrier, and the color
     * components stay within 0–255.
     */
    public char[][] getCustomizedColorBarForNative(Context context,Preferences.KeyEnum.FalseColorMode falseColorMode) {
        FalseColorPreferences prefs =
                new FalseColorPreferences(context,falseColorMode);
        List<ColorInfo> colorInfoList = prefs.getColorInfoList();
        int size = colorInfoList.size();
        LogUtil.d(TAG, new String[]{".getCustomizedColorBarForNative size="+size});
        char[][] falseColorBar;
        // An empty list still yields one row, black from level 0 to 0, so the decoder is given a
        // table with at least one entry.
        if (size == 0) {
            falseColorBar = new char[1][5];
            falseColorBar[0][0] = (char)0;
            falseColorBar[0][1] = (char)0;
            falseColorBar[0][2] = (char)Color.red(Color.BLACK);
            falseColorBar[0][3] = (char)Color.green(Color.BLACK);
            falseColorBar[0][4] = (char)Color.blue(Color.BLACK);
        } else {
            falseColorBar = new char[size][5];
            ColorInfo cur;
            char from;
            char to;
            int color;
            for (int i = 0; i < size; i++) {
                cur = colorInfoList.get(i);
                color = cur.color;
                from = (char)LevelUtil.percentToLevel(cur.from, true);
                to = (char)LevelUtil.percentToLevel(cur.to, true);
                falseColorBar[i][0] = from;
                falseColorBar[i][1] = to;
                falseColorBar[i][2] = (char)Color.red(color);
                falseColorBar[i][3] = (char)Color.green(color);
                falseColorBar[i][4] = (char)Color.blue(color);
            }
        }
        return falseColorBar;
    }
}
