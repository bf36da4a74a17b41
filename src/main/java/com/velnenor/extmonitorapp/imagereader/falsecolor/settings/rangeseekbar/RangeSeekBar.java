/*
 * Draws a grey track, the selected part in a color, two thumbs and their values above them, and
 * lets the user drag either thumb. The selection is kept as two fractions of the absolute range,
 * so setRangeValues rescales the selected values rather than keeping them: 50 selected in 0..100
 * becomes 100 in 0..200. Values become fractions when set and turn back into T when drawn or
 * reported, and each conversion clamps to the range. setRangeValues must come before the
 * setSelected methods, which read the absolute range. A touch picks a thumb on ACTION_DOWN and
 * moves it until UP or CANCEL, calling the listener only when a rounded value changes.
 */
package com.velnenor.extmonitorapp.imagereader.falsecolor.settings.rangeseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar with two thumbs selecting a range between an absolute minimum and maximum. Values
 * set by code do not call the listener; only the user's drags do.
 *
 * @param <T> the number type of the values, e.g. Integer.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private static final float THUMB_RADIUS_DP = 8f;
    /**
     * Half width of the grab area around a thumb center; it also insets the track from each side
     * and sets the room above and below the track.
     */
    private static final float THUMB_TOUCH_RADIUS_DP = 24f;
    private static final float LINE_HEIGHT_DP = 2f;
    private static final float TEXT_SIZE_DP = 12f;
    private static final float TEXT_MARGIN_DP = 4f;
    /**
     * Used for the whole track, and for the selection, thumbs and text when they are disabled.
     */
    private static final int DISABLED_COLOR = Color.GRAY;

    private enum Thumb {
        MIN,
        MAX
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private final float mThumbTouchRadius;
    private final float mLineHeight;
    private final float mTextMargin;
    /**
     * The theme's primary text color, white when the theme has none.
     */
    private final int mTextColor;

    private T mAbsoluteMinValue;
    private T mAbsoluteMaxValue;
    /**
     * Selected values as fractions of the absolute range, 0 to 1, min never above max.
     */
    private double mNormalizedMinValue = 0d;
    private double mNormalizedMaxValue = 1d;

    private int mColor = Color.WHITE;
    private boolean mIsKnobDisabled;
    /**
     * Set on ACTION_DOWN only when a thumb is in reach and cleared on UP or CANCEL; moves are
     * ignored while it is null.
     */
    private Thumb mPressedThumb;
    private OnRangeSeekBarChangeListener<T> mListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = THUMB_RADIUS_DP * density;
        mThumbTouchRadius = THUMB_TOUCH_RADIUS_DP * density;
        mLineHeight = LINE_HEIGHT_DP * density;
        mTextMargin = TEXT_MARGIN_DP * density;
        mPaint.setTextSize(TEXT_SIZE_DP * density);
        mPaint.setTextAlign(Paint.Align.CENTER);

        TypedArray typedArray = context.obtainStyledAttributes(
                new int[]{android.R.attr.textColorPrimary});
        mTextColor = typedArray.getColor(0, Color.WHITE);
        typedArray.recycle();
    }

    public void setRangeValues(T minValue, T maxValue) {
        mAbsoluteMinValue = minValue;
        mAbsoluteMaxValue = maxValue;
        invalidate();
    }

    public void setSelectedMinValue(T value) {
        // Never above the current max, so raising both ends needs max first: in 0..100 with 10..30
        // selected, setting min to 50 first leaves it at 30.
        mNormalizedMinValue = Math.min(valueToNormalized(value), mNormalizedMaxValue);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Never below the current min; lowering both ends needs min first.
        mNormalizedMaxValue = Math.max(valueToNormalized(value), mNormalizedMinValue);
        invalidate();
    }

    private T getSelectedMinValue() {
        return normalizedToValue(mNormalizedMinValue);
    }

    private T getSelectedMaxValue() {
        return normalizedToValue(mNormalizedMaxValue);
    }

    /**
     * Selects the whole range again.
     */
    public void resetSelectedValues() {
        mNormalizedMinValue = 0d;
        mNormalizedMaxValue = 1d;
        invalidate();
    }

    /**
     * @param color ARGB color of the selected range and the thumbs.
     */
    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    /**
     * @param isDisabled true to grey out the thumbs and ignore touches on them.
     */
    public void setKnobDisable(boolean isDisabled) {
        mIsKnobDisabled = isDisabled;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    private double valueToNormalized(T value) {
        double min = mAbsoluteMinValue.doubleValue();
        double max = mAbsoluteMaxValue.doubleValue();
        // A zero-width range maps every value to 0 instead of dividing by zero.
        if (max == min) {
            return 0d;
        }
        // Example: 50 in -7..109 gives 57 / 116 = 0.491.
        double normalized = (value.doubleValue() - min) / (max - min);
        // Out-of-range values clamp, e.g. 200 in 0..100 gives 1.
        return Math.max(0d, Math.min(1d, normalized));
    }

    /**
     * Integer ranges are rounded to whole numbers; other types come back as Double.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        double min = mAbsoluteMinValue.doubleValue();
        // Example: 0.491 in -7..109 gives -7 + 0.491 * 116 = 49.96, which an Integer range rounds
        // to 50.
        double value = min + normalized * (mAbsoluteMaxValue.doubleValue() - min);
        if (mAbsoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        }
        return (T) Double.valueOf(value);
    }

    private float normalizedToScreen(double normalized) {
        // The track is inset by the touch radius on both sides so a thumb's touch area stays
        // inside the view; e.g. a 300 px view, no padding and a 24 px radius map 0.5 to 24 + 0.5 *
        // 252 = 150.
        float padding = getPaddingLeft() + mThumbTouchRadius;
        float width = getWidth() - padding - getPaddingRight() - mThumbTouchRadius;
        return (float) (padding + normalized * width);
    }

    private double screenToNormalized(float x) {
        float padding = getPaddingLeft() + mThumbTouchRadius;
        float width = getWidth() - padding - getPaddingRight() - mThumbTouchRadius;
        // Before layout the width is 0 or less, and every x maps to 0.
        if (width <= 0) {
            return 0d;
        }
        // Touches beyond either end of the track clamp to 0 or 1.
        return Math.max(0d, Math.min(1d, (x - padding) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Room for the value text above the thumbs and for a thumb touch area below it.
        int height = (int) (mPaint.getTextSize() + mTextMargin + 2 * mThumbTouchRadius)
                + getPaddingTop() + getPaddingBottom();
        // The width is whatever the parent offers; the height is the text, its margin and twice
        // the touch radius, fitted to the height spec.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setRangeValues has run.
        if (mAbsoluteMinValue == null || mAbsoluteMaxValue == null) {
            return;
        }
        // Track center: below the text line and its margin, plus one touch radius.
        float centerY = getPaddingTop() + mPaint.getTextSize() + mTextMargin + mThumbTouchRadius;
        float minX = normalizedToScreen(mNormalizedMinValue);
        float maxX = normalizedToScreen(mNormalizedMaxValue);
        // Thumbs grey out when either the view or just the knobs are disabled, while the selected
        // track and the text grey out only with the view.
        boolean isActive = isEnabled() && !mIsKnobDisabled;

        // Whole range in grey, then the selected part in the color.
        mPaint.setColor(DISABLED_COLOR);
        canvas.drawRect(normalizedToScreen(0d), centerY - mLineHeight / 2,
                normalizedToScreen(1d), centerY + mLineHeight / 2, mPaint);
        mPaint.setColor(isEnabled() ? mColor : DISABLED_COLOR);
        canvas.drawRect(minX, centerY - mLineHeight / 2, maxX, centerY + mLineHeight / 2, mPaint);

        mPaint.setColor(isActive ? mColor : DISABLED_COLOR);
        canvas.drawCircle(minX, centerY, mThumbRadius, mPaint);
        canvas.drawCircle(maxX, centerY, mThumbRadius, mPaint);

        // Text baseline at the top of the touch area, so the values sit just above the thumbs.
        float textY = centerY - mThumbTouchRadius;
        mPaint.setColor(isEnabled() ? mTextColor : DISABLED_COLOR);
        // Values are drawn after conversion back to T, so an Integer range shows whole numbers.
        canvas.drawText(String.valueOf(getSelectedMinValue()), minX, textY, mPaint);
        canvas.drawText(String.valueOf(getSelectedMaxValue()), maxX, textY, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mIsKnobDisabled || mAbsoluteMinValue == null) {
            // Returning false leaves the whole gesture to other views.
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressedThumb = findThumb(x);
                if (mPressedThumb == null) {
                    // No thumb within reach: returning false means this view gets no more events
                    // of this gesture.
                    return false;
                }
                setPressed(true);
                // Keeps a scrolling parent, such as a list, from taking the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb != null) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPressedThumb != null) {
                    // The lift position counts too, so a lift at a new x still moves the thumb and
                    // may call the listener.
                    moveThumb(x);
                    mPressedThumb = null;
                }
                setPressed(false);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                // Other actions, such as a second pointer, are consumed and ignored.
                return true;
        }
    }

    /**
     * The thumb within touch distance of x, the nearer one if both are. When the thumbs overlap,
     * a touch right of them takes the max thumb and a touch left of them the min thumb.
     */
    private Thumb findThumb(float x) {
        float minDistance = Math.abs(x - normalizedToScreen(mNormalizedMinValue));
        float maxDistance = Math.abs(x - normalizedToScreen(mNormalizedMaxValue));
        boolean isMinInRange = minDistance <= mThumbTouchRadius;
        boolean isMaxInRange = maxDistance <= mThumbTouchRadius;
        if (isMinInRange && isMaxInRange) {
            // Equal distances happen when the thumbs overlap or x lies midway between them; then x
            // right of the max thumb takes MAX and anything else MIN: with both at 100 px, 110
            // takes MAX and 90 takes MIN.
            if (minDistance == maxDistance) {
                return x > normalizedToScreen(mNormalizedMaxValue) ? Thumb.MAX : Thumb.MIN;
            }
            // Otherwise the nearer thumb wins.
            return minDistance < maxDistance ? Thumb.MIN : Thumb.MAX;
        } else if (isMinInRange) {
            return Thumb.MIN;
        } else if (isMaxInRange) {
            return Thumb.MAX;
        }
        return null;
    }

    /**
     * Moves the pressed thumb, never past the other one, and tells the listener when a selected
     * value changes.
     */
    private void moveThumb(float x) {
        // Values before the move, already rounded to T, to compare against afterwards.
        T oldMin = getSelectedMinValue();
        T oldMax = getSelectedMaxValue();
        double normalized = screenToNormalized(x);
        if (mPressedThumb == Thumb.MIN) {
            // The thumb stops at the other one; dragging min past max leaves it at max's position.
            mNormalizedMinValue = Math.min(normalized, mNormalizedMaxValue);
        } else {
            mNormalizedMaxValue = Math.max(normalized, mNormalizedMinValue);
        }
        invalidate();

        T newMin = getSelectedMinValue();
        T newMax = getSelectedMaxValue();
        // Compares rounded values, so a drag within one integer step does not call the listener;
        // e.g. 0..10 over a 200 px track needs about 20 px per step.
        if (mListener != null && (!newMin.equals(oldMin) || !newMax.equals(oldMax))) {
            mListener.onRangeSeekBarValuesChanged(this, newMin, newMax);
        }
    }
}
