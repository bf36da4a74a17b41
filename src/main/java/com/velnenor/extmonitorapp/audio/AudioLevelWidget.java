/*
 * Draws a two-channel level meter of sixteen segments per channel from dBFS values reported
 * through onReportAudioLevel. Each report raises the stored level of each channel to the loudest
 * value seen since the last redraw and posts a redraw to the main thread. The first report after a
 * redraw clears the stored levels, so each redraw shows the loudest value among the reports that
 * came in since the one before. A redraw turns each level into a segment count through the
 * threshold table and keeps a peak segment lit for 500 ms, after which it falls one segment every
 * 100 ms.
 */
package com.velnenor.extmonitorapp.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnenor.extmonitorapp.R;

import java.util.ArrayList;

public class AudioLevelWidget extends FrameLayout
        implements AudioLevelCalculator.AudioRecorderListener {
    public static final String TAG = AudioLevelWidget.class.getSimpleName();

    public static final int AUDIO_LEVEL_METER_NUMBER = 2;
    public static final int AUDIO_LEVEL_MIN_DBFS = -96;
    public static final int AUDIO_LEVEL_MAX_DBFS = 0;
    public static final int AUDIO_LEVEL_RANGE_DBFS
            = AUDIO_LEVEL_MAX_DBFS - AUDIO_LEVEL_MIN_DBFS;
    private static final long AUDIO_LEVEL_PEAK_HOLD_DURATION_MILLIS = 500;
    private static final long AUDIO_LEVEL_PEAK_ATTENUATION_PERIOD_MILLIS = 100;
    /**
     * One entry per segment: entry i is the lowest dBFS that lights segment i + 1, so the table
     * length must match the sixteen gauges in each list.
     */
    private static final int[] AUDIO_LEVEL_THRESHOLD =
            {
                    AUDIO_LEVEL_MIN_DBFS,
                    -63,
                    -45,
                    -38,
                    -34,
                    -30,
                    -27,
                    -24,
                    -21,
                    -18,
                    -15,
                    -12,
                    -9,
                    -6,
                    -3,
                    -1,
            };

    /**
     * Segment number, from 1 to 16, that is held as the peak on each meter; 0 lights no peak
     * segment.
     */
    private int[] mPeakNum = {0, 0};
    /**
     * Uptime in milliseconds at which the current peak hold, or the next one-segment fall, ends.
     */
    private long[] mPeakDisplayEndTime = {0, 0};
    private ArrayList<View> mLevelGaugeList1 = new ArrayList<>();
    private ArrayList<View> mLevelGaugeList2 = new ArrayList<>();
    private int[] mAudioLevel =
            {
                AUDIO_LEVEL_MIN_DBFS,
                AUDIO_LEVEL_MIN_DBFS
            };

    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set after each redraw; the next report then clears the stored levels before it folds in new
     * ones.
     */
    private boolean mIsUpdated = false;

    /**
     * Constructor
     *
     * @param ctx     Context
     * @param attrs AttributeSet
     */
    public AudioLevelWidget(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        LayoutInflater.from(ctx).inflate(R.layout.widget_audio_level, this);
    }

    public AudioLevelWidget(Context ctx) {
        // LayoutInflater calls onFinishInflate only on views it inflates from XML, so an instance
        // built in code calls it here to fill the gauge lists and apply styles.
        this(ctx, null);
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Index 0 of each list is the bottom segment; the redraw numbers segments from 1 in list
        // order, which must match the threshold table.
        mLevelGaugeList1.add(findViewById(R.id.audio_level_gauge1));
        mLevelGaugeList1.add(findViewById(R.id.audio_level_gauge2));
        mLevelGaugeList1.add(findViewById(R.id.audio_level_gauge3));
        mLevelGaugeList1.add(findViewById(R.id.audio_level_gauge4));
        mLevelGaugeList1.add(findViewById(R.id.audio_level_gauge5));
        mLevelGaugeList1.add(findViewById(R.id.audio_level_gauge6));
        mLevelGaugeList1.add(findViewById(R.id.audio_level_gauge7));
        mLevelGaugeList1.add(findViewById(R.id.audio_level_gauge8));
        mLevelGaugeList1.add(findViewById(R.id.audio_level_gauge9));
        mLevelGaugeList1.add(findViewById(R.id.audio_level_gauge10));
        mLevelGaugeList1.add(findViewById(R.id.audio_level_gauge11));
        mLevelGaugeList1.add(findViewById(R.id.audio_level_gauge12));
        mLevelGaugeList1.add(findViewById(R.id.audio_level_gauge13));
        mLevelGaugeList1.add(findViewById(R.id.audio_level_gauge14));
        mLevelGaugeList1.add(findViewById(R.id.audio_level_gauge15));
        mLevelGaugeList1.add(findViewById(R.id.audio_level_gauge16));
        mLevelGaugeList2.add(findViewById(R.id.audio_level_2_gauge1));
        mLevelGaugeList2.add(findViewById(R.id.audio_level_2_gauge2));
        mLevelGaugeList2.add(findViewById(R.id.audio_level_2_gauge3));
        mLevelGaugeList2.add(findViewById(R.id.audio_level_2_gauge4));
        mLevelGaugeList2.add(findViewById(R.id.audio_level_2_gauge5));
        mLevelGaugeList2.add(findViewById(R.id.audio_level_2_gauge6));
        mLevelGaugeList2.add(findViewById(R.id.audio_level_2_gauge7));
        mLevelGaugeList2.add(findViewById(R.id.audio_level_2_gauge8));
        mLevelGaugeList2.add(findViewById(R.id.audio_level_2_gauge9));
        mLevelGaugeList2.add(findViewById(R.id.audio_level_2_gauge10));
        mLevelGaugeList2.add(findViewById(R.id.audio_level_2_gauge11));
        mLevelGaugeList2.add(findViewById(R.id.audio_level_2_gauge12));
        mLevelGaugeList2.add(findViewById(R.id.audio_level_2_gauge13));
        mLevelGaugeList2.add(findViewById(R.id.audio_level_2_gauge14));
        mLevelGaugeList2.add(findViewById(R.id.audio_level_2_gauge15));
        mLevelGaugeList2.add(findViewById(R.id.audio_level_2_gauge16));
        updateDisplayStyle(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Update audio level gauge.
     */
    public void updateAudioLevelGauge() {
        ArrayList<ArrayList<View>> levelGaugeLists = new ArrayList<>();
        levelGaugeLists.add(mLevelGaugeList1);
        levelGaugeLists.add(mLevelGaugeList2);

        for (int i = 0; i < AUDIO_LEVEL_METER_NUMBER; i++) {
            int number = 1;
            ArrayList<View> levelGaugeList = levelGaugeLists.get(i);
            int displayLevel = this.calcAudioGaugeLevel(mAudioLevel[i]);
            long now = SystemClock.uptimeMillis();
            // Using >= means a level equal to the held peak restarts the 500 ms hold.
            if (displayLevel >= mPeakNum[i]) {
                mPeakNum[i] = displayLevel;
                mPeakDisplayEndTime[i] = now + AUDIO_LEVEL_PEAK_HOLD_DURATION_MILLIS;
            } else if (now > mPeakDisplayEndTime[i]) {
                // This branch runs only while the current level is below the peak, so the peak
                // falls one segment at a time and never drops below the current level or 0.
                mPeakNum[i]--;
                mPeakDisplayEndTime[i] = now + AUDIO_LEVEL_PEAK_ATTENUATION_PERIOD_MILLIS;
            }
            for (View levelGauge : levelGaugeList) {
                // A segment is lit when it is within the current level or is the held peak, giving
                // a bar with one lit segment floating above it while the peak decays.
                if (number <= displayLevel || number == mPeakNum[i]) {
                    levelGauge.setActivated(true);
                } else {
                    levelGauge.setActivated(false);
                }
                number++;
            }
        }
        mIsUpdated = true;
    }

    /**
     * Calculate audio gauge level.
     *
     * @param audioLevel Audio level
     * @return Gauge level
     */
    private int calcAudioGaugeLevel(int audioLevel) {
        int displayLevel = 0;
        // Levels at or below AUDIO_LEVEL_MIN_DBFS show no gauge.
        if (audioLevel <= AUDIO_LEVEL_MIN_DBFS) {
            return displayLevel;
        }
        // Find the highest threshold in AUDIO_LEVEL_THRESHOLD reached by the audio level.
        for (int i = (AUDIO_LEVEL_THRESHOLD.length - 1); i >= 0; i--) {
            if (audioLevel >= AUDIO_LEVEL_THRESHOLD[i]) {
                displayLevel = i + 1;
                break;
            }
        }
        return displayLevel;
    }

    @Override
    public void onReportAudioLevel(int[] level) {
        if (mIsUpdated) {
            resetAudioLevel();
        }
        // Extra channels beyond the two meters are ignored, and only a louder value replaces the
        // stored one, so quieter reports between redraws are kept out.
        for (int i = 0;  i < level.length && i < AUDIO_LEVEL_METER_NUMBER; i++) {
            if (level[i] > mAudioLevel[i]) {
                mAudioLevel[i] = level[i];
            }
        }

        // A mono report fills only channel 0, so the second meter copies the first.
        if (level.length < AUDIO_LEVEL_METER_NUMBER) {
            mAudioLevel[1] = mAudioLevel[0];
        }
        // Each report posts its own redraw; reports that come in before a redraw runs only raise
        // the stored levels.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateAudioLevelGauge();
            }
        });
    }

    public void initAudioLevelGauge() {
        // After the reset both levels sit at the minimum, so the redraw below turns every segment
        // off and restarts both peaks at 0.
        resetAudioLevel();
        mPeakNum[0] = 0;
        mPeakNum[1] = 0;
        mPeakDisplayEndTime[0] = 0;
        mPeakDisplayEndTime[1] = 0;
        updateAudioLevelGauge();
    }

    /**
     * Update audio level display style
     *
     * @param isPrimary whether is primary or not
     */
    private void updateDisplayStyle(boolean isPrimary) {
        setTextStyle(isPrimary);
        // The top segment of each meter takes the max style and segments 12 to 15 take the large
        // style; the rest keep the layout's own background.
        setMaxGaugeStyle(
                R.id.audio_level_gauge16,
                R.id.audio_level_2_gauge16);
        setLargeGaugeStyle(
                R.id.audio_level_gauge12,
                R.id.audio_level_gauge13,
                R.id.audio_level_gauge14,
                R.id.audio_level_gauge15,
                R.id.audio_level_2_gauge12,
                R.id.audio_level_2_gauge13,
                R.id.audio_level_2_gauge14,
                R.id.audio_level_2_gauge15);
    }

    /**
     * Set the text style for display
     *
     * @param isPrimary whether is primary or not
     */
    private void setTextStyle(boolean isPrimary) {
        int colorId;
        if (isPrimary) {
            colorId = R.color.monitor_text_color_primary;
        } else {
            colorId = R.color.audio_level_gauge_normal_off_color;
        }
        TextView text1st = (TextView) findViewById(R.id.audio_level_text_1st);
        text1st.setTextColor(getContext().getColorStateList(colorId));
        TextView text2nd = (TextView) findViewById(R.id.audio_level_text_2nd);
        text2nd.setTextColor(getContext().getColorStateList(colorId));
    }

    /**
     * Set the max gauge style
     *
     * @param maxLevelIds View IDs of max level
     */
    private void setMaxGaugeStyle(int... maxLevelIds) {
        for (int maxLevelId : maxLevelIds) {
            // Each gauge ID names a container, and the background is set on its child with ID
            // gauge.
            View gauge = findViewById(maxLevelId).findViewById(R.id.gauge);
            gauge.setBackgroundResource(R.drawable.audio_level_gauge_max);
        }
    }

    /**
     * Set the large style of gauge image
     *
     * @param largeLevelIds View IDs of large level
     */
    private void setLargeGaugeStyle(int... largeLevelIds) {
        for (int largeLevelId : largeLevelIds) {
            View gauge = findViewById(largeLevelId).findViewById(R.id.gauge);
            gauge.setBackgroundResource(R.drawable.audio_level_gauge_large);
        }
    }

    /**
     * Restores both channels to the floor value so the next reports build a fresh maximum, and
     * clears the flag so later reports keep adding to it until the next redraw.
     */
    private void resetAudioLevel() {
        mAudioLevel[0] = AUDIO_LEVEL_MIN_DBFS;
        mAudioLevel[1] = AUDIO_LEVEL_MIN_DBFS;
        mIsUpdated = false;
    }
}
