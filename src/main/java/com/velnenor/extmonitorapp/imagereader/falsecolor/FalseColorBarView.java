/*
 * A custom View that positions the false-color legend over the image and hands the actual drawing
 * to a FalseColorBar. drawPercent stores the bar, image rect, mode and widths, then calls
 * invalidate. onDraw works out where the label column goes and, on the monitor, paints a
 * background box first. The monitor layout uses fixed margins and a fixed bar height measured from
 * the image's top-left corner. The settings layout instead stretches the column to the image
 * rect's height and draws no background. The legend's total width is the label text width plus the
 * tick line width plus the color strip width.
 */
package com.velnenor.extmonitorapp.imagereader.falsecolor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.imagereader.LevelUtil;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LogUtil;

public class FalseColorBarView extends View {
    private static final String TAG = FalseColorBarView.class.getSimpleName();
    private Paint mPercentBarBackgroundPaint = new Paint();
    private int mPercentBarMarginStart;
    private int mPercentBarMarginEnd;
    private int mLineWidth;
    private int mColorBarWidth;
    private int mPercentBarHeight;
    private int mPercentBarBackgroundMarginLeft;
    private int mPercentBarBackgroundMarginTop;
    private int mPercentBarBackgroundHeightTopBottom;
    private Rect mPercentBackgroundRect;
    private int mPercentBarWidth;
    private int mTotalWidth;
    private FalseColorBar mFalseColorBar;
    private boolean mIsSettings;
    private Rect mImageRect = new Rect();
    private Preferences.KeyEnum.FalseColorMode mFalseColorMode;
    private Context mContext;

    public FalseColorBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public FalseColorBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initialize(context);
    }

    public FalseColorBarView(Context context) {
        this(context, null);
        initialize(context);
    }

    private void initialize(Context context) {
        mContext = context;
    }

    /**
     * The bar height and background values are loaded only for the monitor layout. The settings
     * layout derives its height in getPercentBackgroundRectInSettings instead.
     */
    private void setSize(Context context, Rect dstRect, boolean isSettings) {
        Resources r = context.getResources();
        mPercentBarMarginStart = isSettings?r.getDimensionPixelSize(R.dimen.settings_false_color_percent_bar_margin_start)
                :r.getDimensionPixelSize(R.dimen.false_color_percent_bar_margin_start);
        mPercentBarMarginEnd = isSettings?r.getDimensionPixelSize(R.dimen.settings_false_color_percent_bar_margin_end)
                :r.getDimensionPixelSize(R.dimen.false_color_percent_bar_margin_end);
        mLineWidth = isSettings?r.getDimensionPixelSize(R.dimen.settings_false_color_percent_line_width)
                :r.getDimensionPixelSize(R.dimen.false_color_percent_line_width);
        mColorBarWidth = isSettings?r.getDimensionPixelSize(R.dimen.settings_false_color_percent_color_bar_width)
                :r.getDimensionPixelSize(R.dimen.false_color_percent_color_bar_width);
        if(!isSettings){
            mPercentBarHeight = r.getDimensionPixelSize(R.dimen.false_color_percent_bar_height);
            mPercentBarBackgroundMarginLeft = r.getDimensionPixelSize(R.dimen.false_color_percent_bar_background_margin_left);
            mPercentBarBackgroundMarginTop = r.getDimensionPixelSize(R.dimen.false_color_percent_bar_background_margin_top);
            mPercentBarBackgroundHeightTopBottom = r.getDimensionPixelSize(R.dimen.false_color_percent_bar_background_height_top_bottom);
            mPercentBarBackgroundPaint.setColor(context.getColor(R.color.false_color_bar_background));
        }
    }

    /**
     * Nothing is drawn until this has run: while mImageRect is empty, onDraw returns early, so the
     * FalseColorBar field is never touched before it is set.
     */
    public void drawPercent(FalseColorBar falseColorBar, Rect dstRect, boolean isSettings, Preferences.KeyEnum.FalseColorMode falseColorMode) {
        setSize(mContext, dstRect, isSettings);
        mFalseColorBar = falseColorBar;
        mIsSettings = isSettings;
        mImageRect.set(dstRect);
        mFalseColorMode = falseColorMode;
        // This is the label column width for the 10% step range; the ticks and the strip are added
        // beside it.
        mPercentBarWidth = falseColorBar.getPercentTextWidth(LevelUtil.Range.LIMITED_10);
        mTotalWidth = mPercentBarWidth + mLineWidth + mColorBarWidth;
        // Schedules onDraw, where the layout is computed from the stored fields.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPercent(canvas);
    }

    private void drawPercent(Canvas canvas) {
        // The rect stays empty until drawPercent has run, so frames before that draw nothing.
        if (mImageRect.isEmpty()) {
            return;
        }
        mPercentBackgroundRect = mIsSettings?getPercentBackgroundRectInSettings():getPercentBackgroundRect();
        LogUtil.d(TAG, new String[]{"drawPercent  mPercentBackgroundRect="+ mPercentBackgroundRect});
        if(!mIsSettings){
            // The background goes down first so the legend is drawn on top of it.
            drawBackground(canvas);
        }
        mFalseColorBar.drawPercent(canvas, mPercentBackgroundRect, mIsSettings, mFalseColorMode);
    }

    private void drawBackground(Canvas canvas) {
        RectF backgroundRect = getBackgroundRect();
        canvas.drawRect(backgroundRect, mPercentBarBackgroundPaint);
    }

    private RectF getBackgroundRect() {
        // Worked example: marginStart 8, total 90 and marginEnd 8 give width 106. Bar height 300
        // with 12 above and below gives height 324. With the image at (100,50) and margins 16 and
        // 16, the box spans (116,66)–(222,390).
        int width = mPercentBarMarginStart + mTotalWidth + mPercentBarMarginEnd;
        int height = mPercentBarHeight + mPercentBarBackgroundHeightTopBottom * 2;
        RectF backgroundRect = new RectF();
        int left = mImageRect.left + mPercentBarBackgroundMarginLeft;
        int top = mImageRect.top + mPercentBarBackgroundMarginTop;
        backgroundRect.left = left;
        backgroundRect.top = top;
        backgroundRect.right = backgroundRect.left + width;
        backgroundRect.bottom = backgroundRect.top + height;
        return backgroundRect;
    }

    private Rect getPercentBackgroundRect() {
        Rect backgroundDstRect = new Rect();
        RectF backgroundRect = getBackgroundRect();
        // The column is inset by marginStart and the top/bottom padding. Continuing the example
        // with a label width of 60, this is (124,78)–(184,378). FalseColorBar then draws the ticks
        // and the strip to its right up to x=214, leaving marginEnd 8 inside the box.
        int left = (int) (backgroundRect.left + mPercentBarMarginStart);
        int top = (int) (backgroundRect.top + mPercentBarBackgroundHeightTopBottom);
        backgroundDstRect.left = left;
        backgroundDstRect.top = top;
        backgroundDstRect.right = backgroundDstRect.left + mPercentBarWidth;
        backgroundDstRect.bottom = backgroundDstRect.top + mPercentBarHeight;
        return backgroundDstRect;
    }
    private Rect getPercentBackgroundRectInSettings() {
        // In the settings layout, the label column spans the image rect's height minus the top and
        // bottom margins, which are read from resources on each draw.
        int marginTop = mContext.getResources().getDimensionPixelSize(R.dimen.settings_false_color_percent_bar_margin_top);
        int marginBottom = mContext.getResources().getDimensionPixelSize(R.dimen.settings_false_color_percent_bar_margin_bottom);
        int percentBarHeight = mImageRect.height() - marginTop - marginBottom;
        Rect backgroundDstRect = new Rect();
        int left = mImageRect.left + mPercentBarMarginStart;
        int top = mImageRect.top + marginTop;
        LogUtil.d(TAG, new String[]{"getPercentBackgroundRectInSettings  mImageRect="
                + mImageRect+"  mTotalWidth="+mTotalWidth+"  mPercentBarWidth="+mPercentBarWidth+"  percentBarHeight="+percentBarHeight});
        backgroundDstRect.left = left;
        backgroundDstRect.top = top;
        backgroundDstRect.right = backgroundDstRect.left + mPercentBarWidth;
        backgroundDstRect.bottom = backgroundDstRect.top + percentBarHeight;
        return backgroundDstRect;
    }
}
