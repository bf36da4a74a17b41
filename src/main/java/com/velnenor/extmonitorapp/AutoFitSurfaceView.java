/*
 * A SurfaceView that sizes itself to a requested width:height ratio and can cover its picture with
 * a flat foreground color. setAspectRatio stores the ratio and requests layout, onMeasure fits the
 * largest box of that ratio inside the size the parent offers, and isLayoutFixed compares the
 * laid-out size with the ratio to tell whether layout has settled. The dark and black cover
 * methods do nothing while the single-color preview preference is on, so they leave any foreground
 * in place, such as the gray set by setColorPreviewForDebug.
 */
package com.velnenor.extmonitorapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LogUtil;

public class AutoFitSurfaceView extends SurfaceView {

    private static final String TAG = AutoFitSurfaceView.class.getSimpleName();

    private Preferences mPref;
    /**
     * Built once from color resources and reused each time a cover is switched on.
     */
    private ColorDrawable mForegroundDarkDrawable; // Dark
    private ColorDrawable mForegroundBlackDrawable;

    /**
     * Requested ratio terms; a 0 in either makes onMeasure take the parent's sizes unchanged.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitSurfaceView(Context context) {
        this(context, null);
        initialize(context);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initialize(context);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        mPref = Preferences.getInstance(context);

        mForegroundDarkDrawable = new ColorDrawable(context.getColor(R.color.surface_view_foreground_dark_color));
        mForegroundBlackDrawable = new ColorDrawable(context.getColor(android.R.color.black));
    }

    /**
     * Only the proportion matters, so 16,9 and 32,18 measure the same; zero is accepted and turns
     * fitting off.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    /**
     * True puts the dark cover on and false removes any foreground, unless the single-color
     * preference blocks the change.
     */
    public void setDarkPreview(boolean isDark) {
        if (mPref.getBoolean(Preferences.KeyBoolean.ENABLE_PREVIEW_SINGLE_COLOR)) {
            return;
        }

        if (isDark) {
            setForeground(mForegroundDarkDrawable);
        } else {
            setForeground(null);
        }
    }

    public void setBlackPreview(boolean isBlack) {
        if (mPref.getBoolean(Preferences.KeyBoolean.ENABLE_PREVIEW_SINGLE_COLOR)) {
            return;
        }

        if (isBlack) {
            setForeground(mForegroundBlackDrawable);
        } else {
            setForeground(null);
        }
    }

    public void setColorPreviewForDebug() {
        int grayScalePercent = mPref.getInt(Preferences.KeyInt.PREVIEW_SINGLE_COLOR);
        // Maps a percent to one 0-255 channel with the fraction dropped: 50 gives 12750/100 =
        // 127.5, stored as 127; 100 gives 255.
        int grayScaleColor = (int) ((grayScalePercent * 255) / 100f);
        int grayScaleDarkColor = Color.rgb(grayScaleColor, grayScaleColor, grayScaleColor);
        LogUtil.i(TAG, "setColorPreviewForDebug percent=" + grayScalePercent + " color=" +
                grayScaleColor + " grayScaleColor=" + Integer.toHexString(grayScaleDarkColor));
        setColorPreview(grayScaleDarkColor);
    }

    private void setColorPreview(int color) {
        setForeground(new ColorDrawable(color));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LogUtil.d(TAG, ".onMeasure width=" + width + " height=" + height +
                " widthMeasureSpec=" + widthMeasureSpec + " heightMeasureSpec=" + heightMeasureSpec);

        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Width limits when the ratio-scaled height is wider than the width offered. With 4:3
            // in 1000x1000, 1000*4/3 = 1333 > 1000, so the view becomes 1000x750; in 1000x600,
            // 600*4/3 = 800 < 1000, so it becomes 800x600.
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);

            }
        }
    }

    /**
     * Determine whether the view layout is stable or not.
     *
     * @return true if stable, false otherwise
     */
    public boolean isLayoutFixed() {
        // Not laid out yet, so there is no size to compare.
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }

        float ratio1 = (float) mRatioWidth / mRatioHeight;
        float ratio2 = (float) getWidth() / getHeight();
        // Smaller ratio over larger gives a score in (0, 1], where 1 is an exact match. For
        // example, 16:9 (1.7778) against 1920x1088 (1.7647) scores 0.9926, which passes the 0.99
        // test, so small pixel rounding still counts as fixed.
        float accuracy = (ratio1 < ratio2) ? ratio1 / ratio2 : ratio2 / ratio1;
        LogUtil.d(TAG, ".isLayoutFixed ratio1=" + ratio1 + " ratio2=" + ratio2 + " accuracy=" + accuracy);
        if (accuracy > 0.99) {
            return true;
        }

        return false;
    }
}
