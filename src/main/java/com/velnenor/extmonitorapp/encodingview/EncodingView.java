/*
 * Draws a coloured frame around the screen and overlays an info panel while streaming or
 * recording. setDrawBounds must supply the preview area first. setViewMode then rebuilds the
 * panel, colours the frame paint and requests a redraw, and onDraw strokes the frame when the
 * mode's isEncodingRectDraw flag is set. The setters for the mute icon, elapsed time, bitrate and
 * file format write into the panel's views, and do nothing until a non-OFF mode has created them.
 */
package com.velnenor.extmonitorapp.encodingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.util.DisplayUtil;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.zoom.ZoomController;

import java.util.Locale;

/**
 * The View of Encoding View
 */
public class EncodingView extends RelativeLayout {
    private final static String TAG = "EncodingView";

    /** Flag that changes Rect Views state. */
    private EncodingViewController.EncodingViewMode mEncodingViewMode = EncodingViewController.EncodingViewMode.OFF;
    /**
     * Preview area from setDrawBounds; it positions the info panel, and while it is null onDraw
     * draws nothing.
     */
    private RectF mDrawBounds;
    /**
     * Area the frame is drawn around, defaulting to the full real display size in the constructor.
     */
    private RectF mScaledImageBounds;

    private static final int ROUND_MAX = 30;
    private static final int ROUND_MIN = 0;
    private static final int ROUND_STEP = 10;

    /**
     * Divisors used by getTimeCode to split milliseconds into hours, minutes and seconds.
     */
    private static final int MILLI = 1000;
    private static final int DIV_HOUR = 3600;
    private static final int DIV_MIN = 60;

    /**
     * MEGA is 1,000,000, the divisor from bits per second to megabits.
     */
    private static final double KILO = 1000.0;
    private static final double MEGA = KILO * 1000.0;

    /** Context of this view */
    private Context mContext;

    /** The paint of encoding rect. */
    private final Paint mEncodingRectPaint = new Paint();
    /** The rect bounds of encoding rect. */
    private RectF mEncodingRectBounds = new RectF();
    /** The color of streaming. */
    private int mStreamingColor;
    /** The color of recording. */
    private int mRecordingColor;
    /** The stroke of rect. */
    private int mRectStroke;

    /** The views of encoding info **/
    private ImageView mMuteStatusView;
    private TextView mEncodingTimeTextView;
    private TextView mBitrateTextView;
    private TextView mFileFormatTextView;

    /**
     * Reads colours and stroke width from resources once; they are reused for every mode change
     * and draw.
     */
    public EncodingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // A ViewGroup skips onDraw by default; clearing this flag lets the frame be drawn.
        setWillNotDraw(false);
        mStreamingColor = mContext.getColor(R.color.encoding_view_streaming_color);
        mRecordingColor = mContext.getColor(R.color.encoding_view_recording_color);
        mRectStroke= getResources().getDimensionPixelSize(R.dimen.encoding_rect_frame_stroke_width);

        // Set default bounds to show encoding rectangle
        Point scaledImageSize = DisplayUtil.getDisplayRealSize(context);
        mScaledImageBounds = new RectF(0, 0, scaledImageSize.x, scaledImageSize.y);
    }

    public void setDrawBounds(RectF previewArea) {
        LogUtil.v(TAG, "setDrawBounds(): previewArea=" + previewArea);
        // Copied so that later changes to the caller's rect do not move the panel.
        mDrawBounds = new RectF(previewArea);
    }

    /**
     * Set the mode that reflects change of streaming and recording to Rect View
     * @param mode EncodingViewMode
     */
    public void setViewMode(EncodingViewController.EncodingViewMode mode) {
        // Drops the previous info panel so switching modes never stacks panels; for OFF nothing is
        // added back.
        removeAllViews();
        mEncodingViewMode = mode;
        if (mode == EncodingViewController.EncodingViewMode.OFF) {
            /* do nothing */
        } else {
            // For RECORDING_CONTROL this leaves the paint as the previous mode set it.
            setEncodingRectColor(mEncodingRectPaint, mode);
            addEncodingInfoView(mode);
        }
        // Redraws so the frame appears or disappears with the new mode.
        invalidate();
    }

    private void setEncodingRectColor(Paint paint, EncodingViewController.EncodingViewMode mode){
        if (mode == EncodingViewController.EncodingViewMode.STREAMING) {
            paint.setColor(mStreamingColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mRectStroke);
        }else if (mode == EncodingViewController.EncodingViewMode.RECORDING) {
            paint.setColor(mRecordingColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mRectStroke);
        }
    }

    /**
     * Add EncodingView of Layout XML, and set visibility
     */
    private void addEncodingInfoView(EncodingViewController.EncodingViewMode mode) {
        // A fresh panel is inflated on each mode change, and the field references below are
        // replaced with its views.
        View view = View.inflate(mContext, R.layout.encoding_info_view, null);
        setEncodingModeBackgroundColor((RelativeLayout)view.findViewById(R.id.encoding_mode_group), mode);
        setEncodingModeText((TextView)view.findViewById(R.id.encoding_mode), mode);
        mMuteStatusView = (ImageView)view.findViewById(R.id.streaming_mute_status);
        mEncodingTimeTextView = (TextView)view.findViewById(R.id.encoding_time);
        mBitrateTextView = (TextView)view.findViewById(R.id.streaming_bitrate);
        mFileFormatTextView = (TextView)view.findViewById(R.id.file_format);

        // Streaming shows mute and bitrate, recording shows file format, and RECORDING_CONTROL
        // hides all three.
        if(mode == EncodingViewController.EncodingViewMode.STREAMING){
            mMuteStatusView.setVisibility(VISIBLE);
            mBitrateTextView.setVisibility(VISIBLE);
            mFileFormatTextView.setVisibility(GONE);
        }else if(mode == EncodingViewController.EncodingViewMode.RECORDING){
            mMuteStatusView.setVisibility(GONE);
            mBitrateTextView.setVisibility(GONE);
            mFileFormatTextView.setVisibility(VISIBLE);
        }else if(mode == EncodingViewController.EncodingViewMode.RECORDING_CONTROL){
            mMuteStatusView.setVisibility(GONE);
            mBitrateTextView.setVisibility(GONE);
            mFileFormatTextView.setVisibility(GONE);
        }

        // Requires setDrawBounds to have run; the panel's top-left is pinned to the preview area's
        // corner by margins, truncated to whole pixels.
        int left = (int) mDrawBounds.left;
        int top = (int) mDrawBounds.top;
        final LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(left, top, 0, 0);
        addView(view, params);
    }

    /**
     * Set background color of encoding mode.
     * @param encodingModeGroup
     * @param mode
     */
    private void setEncodingModeBackgroundColor(RelativeLayout encodingModeGroup, EncodingViewController.EncodingViewMode mode){
        // Assumes the layout gives this group a GradientDrawable background; its fill takes the
        // streaming or recording colour.
        GradientDrawable gradientDrawable = (GradientDrawable)encodingModeGroup.getBackground();

        if (mode == EncodingViewController.EncodingViewMode.STREAMING) {
            gradientDrawable.setColor(mStreamingColor);
        }else if(mode == EncodingViewController.EncodingViewMode.RECORDING || mode == EncodingViewController.EncodingViewMode.RECORDING_CONTROL){
            gradientDrawable.setColor(mRecordingColor);
        }
    }

    /**
     * Set text to encoding mode field.
     * @param encodingModeTextView
     * @param mode
     */
    private void setEncodingModeText(TextView encodingModeTextView, EncodingViewController.EncodingViewMode mode){
        if (mode == EncodingViewController.EncodingViewMode.STREAMING) {
            encodingModeTextView.setText(R.string.monitor_strings_streaming_mode_streaming_txt);
        }else if(mode == EncodingViewController.EncodingViewMode.RECORDING || mode == EncodingViewController.EncodingViewMode.RECORDING_CONTROL){
            // Only the recording modes set white text; streaming keeps the layout's text colour.
            encodingModeTextView.setTextColor(Color.WHITE);
            encodingModeTextView.setText(R.string.monitor_strings_remote_control_rec_txt);
        }
    }

    /**
     * Set Mute icon.
     * @param muted
     */
    public void setMuteIcon(boolean muted){
        // Null until a non-OFF mode has inflated the panel.
        if(mMuteStatusView == null){
            return;
        }
        if(muted){
            mMuteStatusView.setImageResource(R.drawable.somc_monitor_audio_mute_status_on_icn);
        }else{
            mMuteStatusView.setImageResource(R.drawable.somc_monitor_audio_mute_status_off_icn);
        }
    }

    /**
     * Set encoding time to TextView from elapsed time (milli second).
     * @param time
     */
    public void setEncodingTimeText(long time){
        if(mEncodingTimeTextView == null){
            return;
        }
        mEncodingTimeTextView.setText(getTimeCode(time));
    }

    /**
     * Set format of encoding file format.
     * @param text
     */
    public void setEncodeFileFormatText(String text){
        if(mFileFormatTextView == null){
            return;
        }
        mFileFormatTextView.setText(text);
    }

    /**
     * Get time string from elapsed time (milli second).
     * @param time
     * @return
     */
    public String getTimeCode(long time){
        // Example: 3,723,000 ms gives 3723 s, which is hour 1, minute 2, second 3; hours do not
        // wrap at 24, and sub-second parts are dropped.
        long allSecond = time / MILLI;

        long hour = allSecond / DIV_HOUR;
        int minute = (int) (allSecond % DIV_HOUR) / DIV_MIN;
        int second = (int) (allSecond % DIV_HOUR) % DIV_MIN;

        // The resource pattern must hold three integer placeholders, in the order hour, minute,
        // second.
        return String.format(Locale.US, getContext().getString(R.string.monitor_strings_encoding_time_txt), hour, minute, second);
    }

    /**
     * Set bitrate to text view.
     * @param bps
     */
    public void setBitrateText(long bps){
        if(mBitrateTextView == null){
            return;
        }
        mBitrateTextView.setText(getBpsString(bps));
    }

    private String getBpsString(long bps){
        // Converts bits per second to megabits: 12,500,000 gives 12.5, formatted by the resource
        // pattern with US digits.
        return String.format(Locale.US, mContext.getString(R.string.monitor_strings_streaming_mbps_txt), bps / MEGA);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtil.v(TAG, "onDraw()");
        if(mDrawBounds != null){
            LogUtil.v(TAG, "mDrawBounds=" + mDrawBounds);

            // Falls back to the preview area if no frame bounds were set.
            if (mScaledImageBounds == null) {
                mScaledImageBounds = mDrawBounds;
            }

            if (mEncodingViewMode.isEncodingRectDraw) onDrawEncodingRectView(canvas);
        }
    }

    /**
     * draw encoding rectangle
     * @param canvas
     */
    private void onDrawEncodingRectView(Canvas canvas) {
        // Copied fresh on each draw so that the inset below does not build up across frames.
        mEncodingRectBounds.set(mScaledImageBounds);
        // Strokes are centred on the path, so shrinking by half the stroke keeps the frame on
        // screen: with an 8 px stroke, each edge moves in 4 px.
        setStrokeInside(mEncodingRectBounds, mRectStroke);

        // Strokes the same rect four times, at radii 0, 10, 20 and 30, all with the mode's paint.
        for (int i = ROUND_MIN; i <= ROUND_MAX; i += ROUND_STEP) {
            canvas.drawRoundRect(mEncodingRectBounds, i, i, mEncodingRectPaint);
        }
    }

    /**
     * Ensure the encoding rect will be inside of its bounds when its stroke is thick
     * @param rect
     * @param strokeWidth
     */
    private void setStrokeInside(RectF rect, float strokeWidth) {
        strokeWidth /= 2;
        rect.top += strokeWidth;
        rect.bottom -= strokeWidth;
        rect.left += strokeWidth;
        rect.right -= strokeWidth;
    }

    public void zoom(ZoomController.ZoomInfo zoomInfo){

    }
}
