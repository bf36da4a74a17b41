package com.velnenor.extmonitorapp.zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.velnenor.extmonitorapp.util.LogUtil;

/**
 * TextureView showing the whole camera image inside the zoom indicator. It is measured to the
 * preview's aspect ratio like {@link com.velnenor.extmonitorapp.AutoFitSurfaceView}, and the
 * indicator controller scales and moves it onto the indicator.
 */
public class ZoomTextureView extends TextureView {

    private static final String TAG = ZoomTextureView.class.getSimpleName();

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public ZoomTextureView(Context context) {
        this(context, null);
    }

    public ZoomTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Zero in either dimension turns ratio fitting off.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Keeps the ratio inside the offered box, as AutoFitSurfaceView does.
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }

    /**
     * Determine whether the view layout matches the aspect ratio.
     *
     * @return true if stable, false otherwise
     */
    public boolean isLayoutFixed() {
        // The view has not been laid out yet.
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }

        float ratio1 = (float) mRatioWidth / mRatioHeight;
        float ratio2 = (float) getWidth() / getHeight();
        // Smaller ratio over larger; above 0.99 allows for integer rounding.
        float accuracy = (ratio1 < ratio2) ? ratio1 / ratio2 : ratio2 / ratio1;
        LogUtil.d(TAG, ".isLayoutFixed ratio1=" + ratio1 + " ratio2=" + ratio2 + " accuracy=" + accuracy);
        return accuracy > 0.99;
    }
}
