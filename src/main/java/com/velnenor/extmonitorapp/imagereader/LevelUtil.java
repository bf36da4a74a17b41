/*
 * Converts percent marks of a level meter into 8-bit levels. Limited range puts 0 percent at level
 * 16, with 100 percent spanning 219 steps; full range spans 0 to 255. Each Range holds the marks
 * for one scale, and getLevels maps them through percentToLevel.
 */
package com.velnenor.extmonitorapp.imagereader;

import com.velnenor.extmonitorapp.util.LogUtil;

/**
 * {@code LevelUtil} is an utility about Level Meter.
 */
public class LevelUtil {
    private static final String TAG = LevelUtil.class.getSimpleName();

    public static final int LEVEL_MAX = 255;
    public static final int LEVEL_SIZE = 256;

    public static final int LIMITED_PERCENT_LEVEL_0 = 16;
    public static final int LIMITED_PERCENT_LEVEL_SIZE = 219;

    public static final int FULL_PERCENT_LEVEL_0 = 0;
    public static final int FULL_PERCENT_LEVEL_SIZE = 255;

    // Supported level range
    public enum Range {
        LIMITED_10(true, new int[]{-7, 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 109}),
        LIMITED_20(true, new int[]{-7, 0, 20, 40, 60, 80, 100, 109}),
        FULL_10(false, new int[]{0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100}),
        FULL_20(false, new int[]{0, 20, 40, 60, 80, 100});

        public final boolean isLimited;
        public final int[] percentArray;

        Range(boolean isLimited, int[] percentArray) {
            this.isLimited = isLimited;
            this.percentArray = percentArray;
        }
    }

    /**
     * Return levels from "supported level range" & "Limited or Full".
     *
     * @return levels
     */
    public static int[] getLevels(Range range) {
        int[] percentArray = range.percentArray;
        // One level per mark, in the same order as percentArray.
        int[] levels = new int[percentArray.length];
        for (int i = 0; i < percentArray.length; i++) {
            levels[i] = percentToLevel(percentArray[i], range.isLimited);
        }
        return levels;
    }

    /**
     * Return level from "percent" & "Limited or Full".
     *
     * @return level
     */
    public static int percentToLevel(int percent, boolean isLimited) {
        int baseLevel = isLimited ? LIMITED_PERCENT_LEVEL_0 : FULL_PERCENT_LEVEL_0;
        int baseSize = isLimited ? LIMITED_PERCENT_LEVEL_SIZE : FULL_PERCENT_LEVEL_SIZE;

        // Rounds the magnitude up and then restores the sign, so negatives round away from zero.
        // In limited range, -7 gives ceil(15.33)=16, then -16+16=0, and 109 gives
        // ceil(238.71)=239, then 255. In full range, 50 gives ceil(127.5)=128.
        int level = (int) Math.ceil(baseSize / 100f * Math.abs(percent));
        if (percent < 0) {
            level *= -1;
        }
        level += baseLevel;
        LogUtil.d(TAG, "percentToLevel percent=" + percent + " level=" + level);
        return level;
    }
}
