/*
 * Lays out the percent scale label beside or over the waveform and hands the painting to a
 * WaveFormBar. setPercentBarTotalWidth fixes the label column width, which WaveFormView reads to
 * place a SMALL waveform. The layout overload of drawPercent then derives the label and background
 * rectangles from the first waveform rectangle and invalidates, and onDraw paints them. Nothing is
 * drawn until that layout call.
 */
package com.velnenor.extmonitorapp.imagereader.waveform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.imagereader.LevelUtil;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;

import java.util.List;

public class WaveformBarView extends View {

    private static final String TAG = WaveformBarView.class.getSimpleName();
    private Context mContext;
    private Rect mPercentRect;
    private Rect mPercentBackgroundRect;
    private WaveFormBar mWaveFormBar;

    private int mPercentBarWidth;
    private int mPercentBarMarginStart;
    private int mPercentBarMarginEnd;
    /**
     * Label text width plus both margins; WaveFormView shifts a SMALL waveform right by exactly
     * this much.
     */
    private int mPercentBarTotalWidth;

    private int mPercentColor;
    private int mWaveformWidth;
    private boolean mIsPercentInsideWaveform;

    public WaveformBarView(final Context context) {
        this(context, null);
        initialize(context);
    }

    public WaveformBarView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        initialize(context);
    }

    public WaveformBarView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }
    private void initialize(final Context context) {
        mContext = context;
        Resources resources = mContext.getResources();

        mPercentBarMarginStart = resources.getDimensionPixelSize(R.dimen.waveform_percent_bar_margin_start);
        mPercentBarMarginEnd = resources.getDimensionPixelSize(R.dimen.waveform_percent_bar_margin_end);

        mPercentColor = context.getColor(R.color.waveform_color_percent_text);
    }

    /**
     * Called through the main-thread handler in WaveFormView; it stores the layout and invalidates
     * so that onDraw repaints with it.
     */
    void drawPercent(final WaveFormBar waveFormBar, final KeyEnum.WaveFormMode mode, final List<Rect> rectList) {
        mWaveFormBar = waveFormBar;
        mPercentRect = getPercentRect(mode, rectList.get(0));
        mPercentBackgroundRect = getPercentBackgroundRect(mode, rectList.get(0));
        // Total width across all slots; for example, three 300-pixel parade slots give 900. The
        // slots are equal, so the first one's width stands for all.
        mWaveformWidth = rectList.get(0).width() * rectList.size();
        // Only a LARGE waveform has the label drawn over it; a SMALL one has it in the column to
        // its left.
        mIsPercentInsideWaveform = mode.waveFormSize == KeyEnum.WaveFormMode.WaveFormSize.LARGE;
        invalidate();
    }

    void setPercentBarTotalWidth(final WaveFormBar waveFormBar) {
        // The column width is measured from the text for the LIMITED_20 range.
        mPercentBarWidth = waveFormBar.getPercentTextWidth(LevelUtil.Range.LIMITED_20);
        mPercentBarTotalWidth = mPercentBarWidth + mPercentBarMarginStart + mPercentBarMarginEnd;
    }

    int getPercentBarTotalWidth() {
        return mPercentBarTotalWidth;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        drawPercent(canvas);
    }

    void drawPercent(final Canvas canvas) {
        // Null until the first layout call, so draws before it paint nothing.
        if (mPercentRect != null) {
            mWaveFormBar.drawPercent(canvas, mPercentColor,
                mPercentRect, mPercentBackgroundRect, mWaveformWidth, mIsPercentInsideWaveform);
        }
    }

    private Rect getPercentRect(final KeyEnum.WaveFormMode mode,
                                final Rect displayRect) {

        Rect percentBackgroundRect = getPercentBackgroundRect(mode, displayRect);

        Rect rect = new Rect();

        int left = displayRect.left;
        int top = displayRect.top;
        int bottom = displayRect.bottom;

        // The text sits one start margin inside its background. With the display at x=100 and
        // 10-pixel margins around a 40-pixel text, a SMALL background spans 40..100 with the text
        // at 50..90, while LARGE puts the text at 110..150 over the waveform.
        if(mode.waveFormSize == KeyEnum.WaveFormMode.WaveFormSize.SMALL) {
            rect.left = percentBackgroundRect.left + mPercentBarMarginStart;
            rect.top = top;
            rect.right = rect.left + mPercentBarWidth;
            rect.bottom = bottom;
        } else if(mode.waveFormSize == KeyEnum.WaveFormMode.WaveFormSize.LARGE) {
            rect.left = left + mPercentBarMarginStart;
            rect.top = top;
            rect.right = rect.left + mPercentBarWidth;
            rect.bottom = bottom;
        }
        return rect;
    }

    private Rect getPercentBackgroundRect(final KeyEnum.WaveFormMode mode, final Rect displayRect) {
        Rect rect = new Rect();

        int left = displayRect.left;
        int top = displayRect.top;
        int bottom = displayRect.bottom;

        if(mode.waveFormSize == KeyEnum.WaveFormMode.WaveFormSize.SMALL) {
            // A SMALL background ends exactly at the waveform's left edge, filling the gap that
            // WaveFormView left for it.
            rect.left = left - mPercentBarTotalWidth;
            rect.top = top;
            rect.right = rect.left + mPercentBarTotalWidth;
            rect.bottom = bottom;
        } else if(mode.waveFormSize == KeyEnum.WaveFormMode.WaveFormSize.LARGE) {
            rect.left = left;
            rect.top = top;
            rect.right = rect.left + mPercentBarTotalWidth;
            rect.bottom = bottom;
        }
        return rect;
    }
}
