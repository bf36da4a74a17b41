/*
 * Keeps the app's settings in one SharedPreferences file, reached through the single instance that
 * getInstance() creates. Each value kind has its own key enum whose constants carry their default,
 * and every getter falls back to that default when the key was never written. Setters write with
 * apply(), so a read right after a write already sees the new value. resetSettings() clears stored
 * keys except those in NOT_SETTINGS. The value enums nested in KeyEnum turn a stored choice into a
 * label for the UI or a number for the camera or encoder.
 */
package com.velnenor.extmonitorapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.Size;

import com.velnenor.extmonitorapp.device.SomcCameraMetadataEnums;
import com.velnenor.extmonitorapp.util.DeviceProperty;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Typed access to the app's SharedPreferences. Each key is stored under its enum name; enum
 * values are stored as the name of the constant and int arrays as comma separated text.
 */
public class Preferences {
    private static final String TAG = "Preferences";

    /**
     * Created on the first getInstance() call and shared from then on; no code here sets it back
     * to null.
     */
    private static Preferences sInstance;

    /**
     * Appended to the package name, which gives the same file name that the platform's default
     * shared preferences use.
     */
    private static final String PREFERENCES_NAME_SUFFIX = "_preferences";

    /**
     * Values are joined with no spaces, because getIntArray() hands each item straight to
     * Integer.parseInt, which rejects an item such as " 2".
     */
    private static final String INT_ARRAY_SEPARATOR = ",";

    /**
     * State that resetSettings() keeps: consents and "don't show again" ticks, tutorial and
     * migration state, version history, the YouTube sign-in, the last recording's thumbnail and
     * the last control connection state.
     */
    private static final List<String> NOT_SETTINGS = Arrays.asList(
            KeyBoolean.CTA_CAMERA_MIC_CONFIRMED.name(), KeyBoolean.CTA_NETWORK_CONFIRMED.name(),
            KeyBoolean.NOTES_ON_USE_VER2_CONFIRMED.name(), KeyBoolean.PRIVACY_POLICY_VER2_CONFIRMED.name(),
            KeyBoolean.DISABLE_HOW_TO_USE_CONTROL_MODE.name(),
            KeyBoolean.DISABLE_STILL_IMAGE_STORE_DESTINATION.name(),
            KeyBoolean.SHOULD_SHOW_TUTORIAL.name(), KeyInt.TUTORIAL_DONE_FLAGS.name(),
            KeyString.VERSION_HISTORY.name(), KeyString.YOUTUBE_ACCOUNT.name(),
            KeyString.YOUTUBE_AUTHORIZATION.name(), KeyString.RECORDING_THUMB_URI.name(),
            KeyEnum.LATEST_CONTROL_STATE.name());

    /**
     * Every typed accessor stores under the key constant's name(), so renaming a constant leaves
     * its old value behind under the old name, and the renamed key reads as its default.
     */
    private final SharedPreferences mSharedPreferences;

    /**
     * Private, so getInstance() is the only way to get an instance.
     */
    private Preferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(
                context.getPackageName() + PREFERENCES_NAME_SUFFIX, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so two threads calling at once still get one instance; the context is only
     * used on the first call and ignored afterwards.
     */
    public static synchronized Preferences getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context is passed on, so the long-lived instance holds no
            // reference to an Activity.
            sInstance = new Preferences(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Raw access, used by the user data migration to move values between key names.
     */
    public SharedPreferences getSharedPreferences() {
        // Writes made through this object bypass the typed checks, for example putEnum()'s test
        // that the value is an allowed constant.
        return mSharedPreferences;
    }

    /**
     * Each setter logs and then writes with apply(), which updates the in-memory map at once and
     * writes the file to disk later.
     */
    public void putBoolean(KeyBoolean key, boolean value) {
        LogUtil.d(TAG, ".putBoolean: key=" + key.name() + " value=" + value);
        mSharedPreferences.edit().putBoolean(key.name(), value).apply();
    }

    public boolean getBoolean(KeyBoolean key) {
        // The default comes from the key constant, so a key never written reads, for example,
        // ENABLE_USB_PEMISSION_DIALOG as true.
        return mSharedPreferences.getBoolean(key.name(), key.getDefaultValue());
    }

    public void putInt(KeyInt key, int value) {
        LogUtil.d(TAG, ".putInt: key=" + key.name() + " value=" + value);
        mSharedPreferences.edit().putInt(key.name(), value).apply();
    }

    public int getInt(KeyInt key) {
        return mSharedPreferences.getInt(key.name(), key.getDefaultValue());
    }

    public void putFloat(KeyFloat key, float value) {
        LogUtil.d(TAG, ".putFloat: key=" + key.name() + " value=" + value);
        mSharedPreferences.edit().putFloat(key.name(), value).apply();
    }

    public float getFloat(KeyFloat key) {
        return mSharedPreferences.getFloat(key.name(), key.getDefaultValue());
    }

    /**
     * A null value removes the key, so it reads back as the default.
     */
    public void putString(KeyString key, String value) {
        // Unlike the other setters, the value is left out of the log; string keys hold stream
        // keys, URLs and authorization text.
        LogUtil.d(TAG, ".putString: key=" + key.name());
        mSharedPreferences.edit().putString(key.name(), value).apply();
    }

    /**
     * Never null: a key that was never written reads as its default.
     */
    public String getString(KeyString key) {
        return mSharedPreferences.getString(key.name(), key.getDefaultValue());
    }

    public void putEnum(KeyEnum key, Enum<?> value) {
        LogUtil.d(TAG, ".putEnum: key=" + key.name() + " value=" + value);
        // Compares by identity with the key's allowed constants, so a constant of another enum
        // type never matches even if its name does.
        for (Enum<?> item : key.enumArray) {
            if (item == value) {
                // The constant's name is stored, not its ordinal, so reordering constants keeps
                // stored choices while renaming one loses it.
                mSharedPreferences.edit().putString(key.name(), value.name()).apply();
                return;
            }
        }
        // Nothing is written, so the stored value stays. This happens, for example, when
        // FrameLineMode.OFF is passed for GRID_LINES_MODE, and for a null value, which equals none
        // of the allowed constants.
        LogUtil.w(TAG, ".putEnum value=" + value + " is not correct! key=" + key.name());
    }

    /**
     * Never null: an unset key, or a stored name that matches no allowed constant, gives the
     * key's default.
     */
    public Enum getEnum(KeyEnum key) {
        // Null marks a key that was never written, so it goes straight to the default.
        String nameValue = mSharedPreferences.getString(key.name(), null);
        if (nameValue != null) {
            for (Enum<?> item : key.enumArray) {
                // A stored "GRID_NINE" under GRID_LINES_MODE returns GridLinesMode.GRID_NINE; the
                // result is raw Enum, so callers cast it to the key's enum type.
                if (item.name().equals(nameValue)) {
                    return item;
                }
            }
        }
        return key.getDefaultValue();
    }

    public void putIntArray(KeyIntArray key, int[] value) {
        // Example: {0, -7, 2} is written as "0,-7,2", and an empty array is written as "".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length; i++) {
            if (i > 0) {
                builder.append(INT_ARRAY_SEPARATOR);
            }
            builder.append(value[i]);
        }
        LogUtil.d(TAG, ".putIntArray: key=" + key.name() + " value=" + builder);
        mSharedPreferences.edit().putString(key.name(), builder.toString()).apply();
    }

    /**
     * An empty array stays empty; a key that was never written reads as a copy of its default.
     */
    public int[] getIntArray(KeyIntArray key) {
        // Null and empty text mean different things here: null is a key never written, while "" is
        // an array stored with no items.
        String text = mSharedPreferences.getString(key.name(), null);
        if (text == null) {
            return key.getDefaultValue();
        }
        // Returns early because "".split(",") gives one empty item, which Integer.parseInt would
        // reject.
        if (text.isEmpty()) {
            return new int[0];
        }
        // "0,-7,2" splits into three items and gives {0, -7, 2}; an item that is not an integer
        // makes parseInt throw NumberFormatException out of this method.
        String[] items = text.split(INT_ARRAY_SEPARATOR);
        int[] result = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = Integer.parseInt(items[i]);
        }
        return result;
    }

    /**
     * Removes the stored value, so the key reads as its default again.
     */
    public void resetSetting(KeyEnum key) {
        // Only enum keys can be reset one at a time; keys of other kinds are cleared through
        // resetSettings().
        LogUtil.d(TAG, ".resetSetting: key=" + key.name());
        mSharedPreferences.edit().remove(key.name()).apply();
    }

    /**
     * A value's constant name as a label: "WIFI_AND_MOBILE" reads "Wifi and mobile".
     */
    private static String label(Enum<?> value) {
        // Example: "HEADPHONE_ONLY" gives "Headphone only". The first character is kept as it is,
        // and the rest is lower-cased with Locale.US so the label does not change with the device
        // language.
        return value.name().charAt(0) + value.name().substring(1).toLowerCase(Locale.US).replace('_', ' ');
    }

    /**
     * Removes every stored setting, so it reads as its default again. NOT_SETTINGS are kept.
     */
    public void resetSettings() {
        LogUtil.i(TAG, ".resetSettings");
        // One editor collects every removal, so all of them are applied together by the single
        // apply() at the end.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Walks the keys actually stored rather than the key enums, so stored keys that no enum
        // here declares are removed too unless NOT_SETTINGS lists them.
        for (String key : mSharedPreferences.getAll().keySet()) {
            if (!NOT_SETTINGS.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * Stores the mode. When it differs from the stored one, the stored one is kept as
     * PREVIOUS_LAUNCH_MODE, so that "return to previous mode" can go back to it.
     */
    public synchronized void setLaunchMode(KeyEnum.LaunchMode mode) {
        // Reads Monitor when LAUNCH_MODE was never stored. Example: a first call with Streaming
        // stores PREVIOUS_LAUNCH_MODE as Monitor and LAUNCH_MODE as Streaming.
        Enum<?> current = getEnum(KeyEnum.LAUNCH_MODE);
        // Calling again with the mode already stored leaves PREVIOUS_LAUNCH_MODE as it was, so it
        // still names the mode before the last change.
        if (current != mode) {
            putEnum(KeyEnum.PREVIOUS_LAUNCH_MODE, current);
        }
        putEnum(KeyEnum.LAUNCH_MODE, mode);
    }

    /**
     * Implemented by every key enum, so each key carries its own default for the getters to fall
     * back on.
     */
    public interface Key<T> {
        /**
         * Get default value.
         */
        T getDefaultValue();
    }

    /**
     * Boolean keys; all default to false except the two noted below.
     */
    public enum KeyBoolean implements Key<Boolean> {
        CTA_CAMERA_MIC_CONFIRMED(false),
        CTA_NETWORK_CONFIRMED(false),
        DISABLE_GRID_LINES_WHILE_ZOOM(false),
        DISABLE_HOW_TO_USE_CONTROL_MODE(false),
        DISABLE_LOW_POWER_MODE(false),
        DISABLE_OPTIONAL_SURFACE(false),
        DISABLE_STILL_IMAGE_STORE_DESTINATION(false),
        ENABLE_BACK_CAMERA(false),
        ENABLE_CENTER_MARKER_WHILE_ZOOM(false),
        ENABLE_COLOR_SPACE_AND_HDR_MODE_SETTING(false),
        ENABLE_DUMMY_CONTROL_MODE(false),
        ENABLE_FPS_LOG(false),
        ENABLE_FRAME_LINE_WHILE_ZOOM(false),
        ENABLE_MIRRORING(false),
        ENABLE_MONITOR_ASSIST_TOGGLE(false),
        ENABLE_MUTE(false),
        ENABLE_PEAKING_UI(false),
        ENABLE_PREVIEW_SINGLE_COLOR(false),
        ENABLE_SCREEN_LOCK(false),
        ENABLE_TEST_MODE(false),
        ENABLE_USB3_UAC(false),
        // false grants the USB permission without asking the user
        ENABLE_USB_PEMISSION_DIALOG(true),
        ENABLE_VIRTUAL_REMAIN_SIZE(false),
        ENABLE_ZOOM_DEBUG_VIEW(false),
        ENABLE_ZOOM_INDICATOR_CUSTOMIZATION(false),
        ENDURANCE_MODE(false),
        FORCE_CTA_ENABLE(false),
        NOTES_ON_USE_VER2_CONFIRMED(false),
        ORIENTATION_REVERSE(false),
        OVERLAY_VISIBILITY(false),
        PRIVACY_POLICY_VER2_CONFIRMED(false),
        // true on a fresh install; the migration tells old installs apart by a false value
        SHOULD_SHOW_TUTORIAL(true),
        SHOW_DEBUG_TOAST(false),
        ZOOM_INDICATOR_TIMEOUT(false),
        ;

        private final boolean defaultValue;

        KeyBoolean(boolean defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public Boolean getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * The ranges in the comments are kept by the callers, not here: putInt stores any int.
     */
    public enum KeyInt implements Key<Integer> {
        // 1 to 100
        BRIGHTNESS_VALUE(100),
        // also the maximum of the debug slider
        MAX_VIDEO_FILE_SIZE_IN_GB(4),
        // also the maximum of the debug slider
        MAX_VIDEO_RECORDING_DURATION_IN_MIN(30),
        // grey level in percent
        PREVIEW_SINGLE_COLOR(0),
        STREAMING_FPS(0),
        // bit flags of the finished tutorial pages
        TUTORIAL_DONE_FLAGS(0),
        VIDEO_ENCODE_RESOLUTION_HEIGHT(0),
        VIDEO_ENCODE_RESOLUTION_WIDTH(0),
        // MB, 0 to 1000
        VIRTUAL_REMAIN_SIZE(0),
        // percent, -7 to 109; *2 keys are for DISP2
        ZEBRA_SCALE_MAX(109),
        ZEBRA_SCALE_MAX2(109),
        ZEBRA_SCALE_MIN(100),
        ZEBRA_SCALE_MIN2(100),
        // 100 to 300
        ZOOM_INDICATOR_SCALE_MAX_PERCENT(250),
        // 1 to 10
        ZOOM_SCALE_MAX(4),
        ;

        private final int defaultValue;

        KeyInt(int defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public Integer getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * ZOOM_SCALE and ZOOM_INDICATOR_SCALE default to 1; every other float key defaults to 0.
     */
    public enum KeyFloat implements Key<Float> {
        ZOOM_INDICATOR_LAST_DEFAULT_LEFT(0f),
        ZOOM_INDICATOR_LAST_DEFAULT_TOP(0f),
        ZOOM_INDICATOR_LAST_IMAGE_HEIGHT(0f),
        ZOOM_INDICATOR_LAST_IMAGE_WIDTH(0f),
        ZOOM_INDICATOR_SCALE(1f),
        ZOOM_INDICATOR_TRANSLATION_X(0f),
        ZOOM_INDICATOR_TRANSLATION_Y(0f),
        ZOOM_LAST_IMAGE_HEIGHT(0f),
        ZOOM_LAST_IMAGE_WIDTH(0f),
        ZOOM_SCALE(1f),
        ZOOM_TRANSLATION_X(0f),
        ZOOM_TRANSLATION_Y(0f),
        ;

        private final float defaultValue;

        KeyFloat(float defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public Float getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * Every default is the empty string, so getString() returns "" rather than null for a key
     * never written.
     */
    public enum KeyString implements Key<String> {
        RECORDING_THUMB_URI(""),
        RTMP_STREAM_KEY(""),
        RTMP_URL(""),
        VERSION_HISTORY(""),
        YOUTUBE_ACCOUNT(""),
        YOUTUBE_AUTHORIZATION(""),
        YOUTUBE_LIVE_EVENT(""),
        YOUTUBE_LIVE_EVENT_KEY(""),
        YOUTUBE_LIVE_EVENT_STREAM_ID(""),
        YOUTUBE_LIVE_EVENT_URL(""),
        ;

        private final String defaultValue;

        KeyString(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public String getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * Each false colour table is a list of groups of four ints: position, from percent, to
     * percent and ARGB colour, the defaults' colours being colours of the palette.
     */
    public enum KeyIntArray implements Key<int[]> {
        /**
         * Three groups of four ints, twelve in all, with the percent ranges -7 to 2, 45 to 55 and
         * 100 to 109.
         */
        FALSE_COLOR_ON(new int[] {
                0, -7, 2, 0xFFAA00FF,
                1, 45, 55, 0xFF00FF00,
                2, 100, 109, 0xFFFF0000,
        }),
        ;

        /**
         * The constant's own array; it is only handed out as a clone, so callers cannot change it.
         */
        private final int[] defaultValue;

        KeyIntArray(int[] defaultValue) {
            this.defaultValue = defaultValue;
        }

        /**
         * Returns a copy, so callers cannot change the default.
         */
        @Override
        public int[] getDefaultValue() {
            return defaultValue.clone();
        }
    }

    /**
     * Each key pairs its default constant with the allowed constants, the values() of one value
     * enum; putEnum() and getEnum() accept only constants from that array.
     */
    public enum KeyEnum implements Key<Enum> {
        ASPECT_RATIO(Aspect.RATIO_AUTO, Aspect.values()),
        AUDIO_OUTPUT(AudioOutput.HEADPHONE_ONLY, AudioOutput.values()),
        COLOR_SPACE_AND_HDR_MODE(ColorSpaceAndHdrMode.AUTO, ColorSpaceAndHdrMode.values()),
        CONNECTION_PRIORITY(ConnectionPriority.HDMI, ConnectionPriority.values()),
        DISP_MODE(DispMode.DISP1, DispMode.values()),
        /**
         * Each *_MODE key defaults to OFF, while its *_MODE_SETTINGS partner defaults to a
         * constant other than OFF.
         */
        FALSE_COLOR_MODE(FalseColorMode.OFF, FalseColorMode.values()),
        FALSE_COLOR_MODE2(FalseColorMode.OFF, FalseColorMode.values()),
        FALSE_COLOR_MODE_SETTINGS(FalseColorMode.ON, FalseColorMode.values()),
        FALSE_COLOR_MODE_SETTINGS2(FalseColorMode.ON, FalseColorMode.values()),
        FRAME_LINE_MODE(FrameLineMode.OFF, FrameLineMode.values()),
        FRAME_LINE_MODE2(FrameLineMode.OFF, FrameLineMode.values()),
        FRAME_LINE_MODE_SETTINGS(FrameLineMode.RATIO_2_35_1, FrameLineMode.values()),
        FRAME_LINE_MODE_SETTINGS2(FrameLineMode.RATIO_2_35_1, FrameLineMode.values()),
        GRID_LINES_MODE(GridLinesMode.OFF, GridLinesMode.values()),
        GRID_LINES_MODE2(GridLinesMode.OFF, GridLinesMode.values()),
        GRID_LINES_MODE_SETTINGS(GridLinesMode.GRID_NINE, GridLinesMode.values()),
        GRID_LINES_MODE_SETTINGS2(GridLinesMode.GRID_NINE, GridLinesMode.values()),
        HDMI_CAPABILITY_DEBUG(HdmiCapabilityDebug.AUTO, HdmiCapabilityDebug.values()),
        LATEST_CONTROL_STATE(LatestControlState.NOT_CONNECT, LatestControlState.values()),
        LAUNCH_MODE(LaunchMode.Monitor, LaunchMode.values()),
        NETWORK_USAGE(NetworkUsage.WIFI_ONLY, NetworkUsage.values()),
        PEAKING_COLOR(PeakingMode.Color.WHITE, PeakingMode.Color.values()),
        PEAKING_COLOR2(PeakingMode.Color.WHITE, PeakingMode.Color.values()),
        PEAKING_LEVEL(PeakingMode.Level.HIGH, PeakingMode.Level.values()),
        PEAKING_LEVEL2(PeakingMode.Level.HIGH, PeakingMode.Level.values()),
        PEAKING_MODE(PeakingMode.OFF, PeakingMode.values()),
        PEAKING_MODE2(PeakingMode.OFF, PeakingMode.values()),
        PREVIEW_FPS(PreviewFps.UP_TO_60, PreviewFps.values()),
        PREVIEW_SIZE(PreviewSize.UP_TO_4K, PreviewSize.values()),
        // only written by setLaunchMode
        PREVIOUS_LAUNCH_MODE(LaunchMode.Monitor, LaunchMode.values()),
        // must default to PREVIEW_SIZE's default, or the first layout counts as a change
        PREV_PREVIEW_SIZE(PreviewSize.UP_TO_4K, PreviewSize.values()),
        RECORDING_AUDIO_BITRATE(AudioBitrate._128, AudioBitrate.values()),
        RECORDING_AUDIO_CHANNEL(AudioChannel.STEREO, AudioChannel.values()),
        RECORDING_AUDIO_SAMPLE_RATE(AudioSampleRate._48000, AudioSampleRate.values()),
        RECORDING_VIDEO_FILE_FORMAT(VideoFileFormat.H264, VideoFileFormat.values()),
        RECORDING_VIDEO_FPS(RecordingVideoFps.ORIGINAL, RecordingVideoFps.values()),
        RECORDING_VIDEO_RESOLUTION(RecordingVideoResolution._3840_2160, RecordingVideoResolution.values()),
        STREAMING_ACCOUNT(StreamingAccount.CustomRTMP, StreamingAccount.values()),
        STREAMING_AUDIO_BITRATE(AudioBitrate._128, AudioBitrate.values()),
        STREAMING_AUDIO_CHANNEL(AudioChannel.STEREO, AudioChannel.values()),
        STREAMING_AUDIO_SAMPLE_RATE(AudioSampleRate._48000, AudioSampleRate.values()),
        STREAMING_VIDEO_FPS(StreamingVideoFps._30, StreamingVideoFps.values()),
        STREAMING_VIDEO_QUALITY(StreamingVideoQuality.MIDDLE, StreamingVideoQuality.values()),
        STREAMING_VIDEO_RESOLUTION(StreamingVideoResolution._1920_1080, StreamingVideoResolution.values()),
        UVC_CAPABILITY_DEBUG(UvcCapabilityDebug.AUTO, UvcCapabilityDebug.values()),
        WAVE_FORM_MODE(WaveFormMode.OFF, WaveFormMode.values()),
        WAVE_FORM_MODE2(WaveFormMode.OFF, WaveFormMode.values()),
        WAVE_FORM_MODE_SETTINGS(WaveFormMode.Y_LARGE, WaveFormMode.values()),
        WAVE_FORM_MODE_SETTINGS2(WaveFormMode.Y_LARGE, WaveFormMode.values()),
        ZEBRA_MODE(ZebraMode.OFF, ZebraMode.values()),
        ZEBRA_MODE2(ZebraMode.OFF, ZebraMode.values()),
        ZOOM_DOUBLE_TAP_SCALE(ZoomDoubleTapScale.X2, ZoomDoubleTapScale.values()),
        ZOOM_PREVIEW_MIN_SIZE(ZoomPreviewMinSize._1280_720, ZoomPreviewMinSize.values()),
        ZOOM_PREVIEW_MODE(ZoomPreviewMode.OFF, ZoomPreviewMode.values()),
        ;

        private final Enum<?> defaultValue;
        /**
         * The values() array of the value enum, searched by putEnum() and getEnum(); it leaves the
         * class only through the clone in getEnumArray().
         */
        private final Enum<?>[] enumArray;

        KeyEnum(Enum<?> defaultValue, Enum<?>[] enumArray) {
            this.defaultValue = defaultValue;
            this.enumArray = enumArray;

            // check if defaultValue is contained by EnumArray or not
            boolean contain = false;
            // Identity comparison is enough, because each enum constant exists only once.
            for (Enum<?> e : enumArray) {
                if (defaultValue == e) {
                    contain = true;
                    break;
                }
            }

            // A default outside the array, such as ASPECT_RATIO(FrameLineMode.OFF,
            // Aspect.values()), throws while KeyEnum is initialized, so the error shows on the
            // first use of any key.
            if (!contain) {
                throw new IllegalArgumentException("different enum is set!"
                        + " defaultValue=" + defaultValue + " key=" + name());
            }
        }

        @Override
        public Enum getDefaultValue() {
            return defaultValue;
        }

        /**
         * Returns a copy of the value enum's values(), so callers cannot change the allowed
         * constants. Positions are the constants' ordinals.
         */
        public Enum<?>[] getEnumArray() {
            return enumArray.clone();
        }

        /**
         * A monitor assist value that cycles through a list of modes instead of switching one
         * mode on and off.
         */
        public interface ToggleMode {
            /**
             * A plain instanceof test, so it is true only for constants of enums that implement
             * this interface.
             */
            static boolean isToggleMode(Enum<?> value) {
                return value instanceof ToggleMode;
            }

            /**
             * Given the current value and the list to cycle through, returns the value to switch
             * to next.
             */
            Enum<?> getNextMode(Enum<?> current, Enum<?>[] toggleValues);

            Enum<?>[] getToggleValues();
        }

        /**
         * A frame rate choice. getValues() lists every rate from high to low; a rate that the
         * camera lacks falls back to the next lower one.
         */
        public interface Fps {
            int getFps();

            default int[] getValues() {
                // A new array on each call, so a caller may change it; it lists the same rates,
                // high to low, as the PreviewFps constants.
                return new int[] {60, 50, 30, 25, 24, 15, 13};
            }
        }

        /**
         * The stored LAUNCH_MODE; setLaunchMode() also keeps the previous one in
         * PREVIOUS_LAUNCH_MODE.
         */
        public enum LaunchMode {
            Monitor,
            Streaming,
            Control,
            ;

            /**
             * Control needs a camera connected over HDMI.
             */
            public boolean isAvailable(Context context) {
                if (this == Control) {
                    // Reads the instance through getInstance(), so it needs only a context.
                    return DeviceProperty.isHdmiAvailable(Preferences.getInstance(context));
                }
                // Monitor and Streaming are always available.
                return true;
            }
        }

        /**
         * Declaration order is the tab order.
         */
        public enum DispMode {
            DISP1,
            DISP2,
            OFF,
            ;

            /**
             * toString() is not overridden, so this returns the constant name, for example
             * "DISP2".
             */
            public String toA11yString() {
                return toString();
            }
        }

        public enum GridLinesMode {
            OFF,
            GRID_NINE,
            GRID_SQUARE,
            GRID_DIAG_SQUARE,
            ;

            @Override
            public String toString() {
                // The three grids get fixed labels; OFF goes through label() and reads "Off".
                switch (this) {
                    case GRID_NINE:
                        return "3x3 grid";
                    case GRID_SQUARE:
                        return "Square grid";
                    case GRID_DIAG_SQUARE:
                        return "4x4 grid with diagonals";
                    default:
                        return label(this);
                }
            }
        }

        /**
         * OFF, or the aspect ratio of the framed area.
         */
        public enum FrameLineMode {
            /**
             * OFF's ratio is 0, which FrameLineView.setFrameRatio() treats as drawing nothing,
             * because its onDraw() returns early for ratios of 0 or below.
             */
            OFF(0f),
            RATIO_2_35_1(2.35f),
            RATIO_1_85_1(1.85f),
            /**
             * About 1.333, so on a 1920x1080 image the frame is 1440 px wide and as high as the
             * image.
             */
            RATIO_4_3(4f / 3f),
            RATIO_1_1(1f);

            /** Width to height of the frame; 0 for OFF. */
            public final float ratio;

            FrameLineMode(float ratio) {
                this.ratio = ratio;
            }

            /**
             * The ratio as the constant names it: RATIO_2_35_1 reads "2.35:1".
             */
            @Override
            public String toString() {
                if (this == OFF) {
                    return label(this);
                }
                // "RATIO_1_85_1" becomes "1_85_1", and "RATIO_4_3" becomes "4_3".
                String ratio = name().substring("RATIO_".length());
                // The last underscore splits the two sides: at index 4 in "1_85_1", at index 1 in
                // "4_3".
                int colon = ratio.lastIndexOf('_');
                // Underscores before the split become dots, so these give "1.85:1" and "4:3".
                return ratio.substring(0, colon).replace('_', '.') + ":" + ratio.substring(colon + 1);
            }
        }

        public enum WaveFormMode {
            /**
             * OFF has no kind and no size; toString() checks for OFF before it reads either field.
             */
            OFF(null, null),
            Y_LARGE(WaveFormKind.Y, WaveFormSize.LARGE),
            Y_SMALL(WaveFormKind.Y, WaveFormSize.SMALL),
            RGB_PARADE_LARGE(WaveFormKind.RGB_PARADE, WaveFormSize.LARGE),
            RGB_PARADE_SMALL(WaveFormKind.RGB_PARADE, WaveFormSize.SMALL),
            RGB_OVERLAY_LARGE(WaveFormKind.RGB_OVERLAY, WaveFormSize.LARGE),
            RGB_OVERLAY_SMALL(WaveFormKind.RGB_OVERLAY, WaveFormSize.SMALL),
            ;

            public final WaveFormKind waveFormKind;
            public final WaveFormSize waveFormSize;
            /**
             * RGB parade draws one bitmap per colour, the others one bitmap.
             */
            public final int bitmapNum;

            WaveFormMode(WaveFormKind waveFormKind, WaveFormSize waveFormSize) {
                this.waveFormKind = waveFormKind;
                this.waveFormSize = waveFormSize;
                // A null kind, as for OFF, is not RGB_PARADE, so OFF gets 1.
                this.bitmapNum = (waveFormKind == WaveFormKind.RGB_PARADE) ? 3 : 1;
            }

            /**
             * Kind and size, e.g. "RGB parade, small".
             */
            @Override
            public String toString() {
                if (this == OFF) {
                    return label(this);
                }
                // RGB_PARADE becomes "RGB parade" and RGB_OVERLAY becomes "RGB overlay"; Y stays
                // "Y".
                String kind = (waveFormKind == WaveFormKind.Y) ? "Y"
                        : "RGB " + waveFormKind.name().substring("RGB_".length()).toLowerCase(Locale.US);
                // Example: Y_LARGE reads "Y, large".
                return kind + ", " + waveFormSize.name().toLowerCase(Locale.US);
            }

            public enum WaveFormKind {
                Y,
                RGB_PARADE,
                RGB_OVERLAY,
            }

            public enum WaveFormSize {
                LARGE,
                SMALL,
            }
        }

        /**
         * OFF must stay the first constant: the settings spinner leaves it out and shifts the
         * ordinals by one.
         */
        public enum FalseColorMode {
            /**
             * Both constants name the same table key, so the table stored while OFF is the one
             * used once ON is chosen.
             */
            OFF(KeyIntArray.FALSE_COLOR_ON),
            ON(KeyIntArray.FALSE_COLOR_ON),
            ;

            /**
             * The key of this mode's colour table; OFF keeps the table that is sent before a mode is on.
             */
            public final KeyIntArray keyIntArray;

            FalseColorMode(KeyIntArray keyIntArray) {
                this.keyIntArray = keyIntArray;
            }

            /**
             * The inverse of name().
             */
            public static FalseColorMode getFalseColorMode(String name) {
                // Enum.valueOf throws IllegalArgumentException for a name that matches no
                // constant, and NullPointerException for null.
                return valueOf(name);
            }
        }

        /**
         * Exactly two constants: toggling without a settings key switches between them.
         */
        public enum ZebraMode {
            OFF,
            ON,
        }

        /**
         * Exactly two constants: toggling without a settings key switches between them.
         */
        public enum PeakingMode {
            /**
             * OFF and ON map to vendor peaking modes; ON uses the white mode, while Color gives
             * one mode per colour.
             */
            OFF(SomcCameraMetadataEnums.SONYMOBILE_STATISTICS_PEAKING_MODE_OFF),
            ON(SomcCameraMetadataEnums.SONYMOBILE_STATISTICS_PEAKING_MODE_ON_WHITE),
            ;

            private final int vendorMode;

            PeakingMode(int vendorMode) {
                this.vendorMode = vendorMode;
            }

            public int getVendorMode() {
                return vendorMode;
            }

            /**
             * The peaking colour stored under PEAKING_COLOR and PEAKING_COLOR2, each carrying its
             * own vendor mode value.
             */
            public enum Color {
                WHITE(SomcCameraMetadataEnums.SONYMOBILE_STATISTICS_PEAKING_MODE_ON_WHITE),
                RED(SomcCameraMetadataEnums.SONYMOBILE_STATISTICS_PEAKING_MODE_ON_RED),
                YELLOW(SomcCameraMetadataEnums.SONYMOBILE_STATISTICS_PEAKING_MODE_ON_YELLOW),
                BLUE(SomcCameraMetadataEnums.SONYMOBILE_STATISTICS_PEAKING_MODE_ON_BLUE),
                ;

                private final int vendorMode;

                Color(int vendorMode) {
                    this.vendorMode = vendorMode;
                }

                public int getVendorMode() {
                    return vendorMode;
                }
            }

            /**
             * Peaking strength, each level carrying its vendor level value.
             */
            public enum Level {
                HIGH(SomcCameraMetadataEnums.SONYMOBILE_STATISTICS_PEAKING_LEVEL_HIGH),
                MID(SomcCameraMetadataEnums.SONYMOBILE_STATISTICS_PEAKING_LEVEL_MID),
                LOW(SomcCameraMetadataEnums.SONYMOBILE_STATISTICS_PEAKING_LEVEL_LOW),
                ;

                private final int vendorLevel;

                Level(int vendorLevel) {
                    this.vendorLevel = vendorLevel;
                }

                public int getVendorLevel() {
                    return vendorLevel;
                }
            }
        }

        public enum ZoomPreviewMode {
            OFF,
            ON,
        }

        /**
         * In RATIO_AUTO the other constants are tried in declaration order.
         */
        public enum Aspect {
            /**
             * RATIO_AUTO has no ratio of its own, so code reading ratio must check for null first.
             */
            RATIO_AUTO(null),
            RATIO_16_9(new Point(16, 9)),
            RATIO_4_3(new Point(4, 3)),
            ;

            /**
             * x:y of the video size; null for RATIO_AUTO.
             */
            public final Point ratio;

            Aspect(Point ratio) {
                this.ratio = ratio;
            }
        }

        /**
         * The size's height is the ceiling of the preview height.
         */
        public enum PreviewSize {
            /**
             * Declared from the largest ceiling to the smallest.
             */
            UP_TO_4K(new Size(3840, 2160)),
            UP_TO_FHD(new Size(1920, 1080)),
            UP_TO_HD(new Size(1280, 720)),
            ;

            public final Size size;

            PreviewSize(Size size) {
                this.size = size;
            }

            @Override
            public String toString() {
                // "UP_TO_4K" reads "Up to 4K" and "UP_TO_FHD" reads "Up to FHD".
                return name().replace("UP_TO_", "Up to ");
            }
        }

        public enum ZoomPreviewMinSize {
            /**
             * The smallest preview size used while zooming.
             */
            _1280_720(new Size(1280, 720)),
            _1920_1080(new Size(1920, 1080)),
            ;

            public final Size size;

            ZoomPreviewMinSize(Size size) {
                this.size = size;
            }
        }

        public enum RecordingVideoResolution {
            _3840_2160(new Size(3840, 2160)),
            _1920_1080(new Size(1920, 1080)),
            ;

            public final Size size;

            RecordingVideoResolution(Size size) {
                this.size = size;
            }

            @Override
            public String toString() {
                // Size.toString() gives width, an "x" and height, so _3840_2160 reads "3840x2160".
                return size.toString();
            }
        }

        public enum StreamingVideoResolution {
            _3840_2160(new Size(3840, 2160)),
            _1920_1080(new Size(1920, 1080)),
            _1280_720(new Size(1280, 720)),
            ;

            public final Size size;

            StreamingVideoResolution(Size size) {
                this.size = size;
            }

            @Override
            public String toString() {
                return size.toString();
            }
        }

        public enum PreviewFps implements Fps {
            /**
             * Each rate is a ceiling; a rate the camera lacks falls back through Fps.getValues().
             */
            UP_TO_60(60),
            UP_TO_50(50),
            UP_TO_30(30),
            UP_TO_25(25),
            UP_TO_24(24),
            UP_TO_15(15),
            UP_TO_13(13),
            ;

            private final int fps;

            PreviewFps(int fps) {
                this.fps = fps;
            }

            @Override
            public int getFps() {
                return fps;
            }

            @Override
            public String toString() {
                // UP_TO_60 reads "Up to 60 fps".
                return "Up to " + fps + " fps";
            }
        }

        public enum StreamingVideoFps implements Fps {
            _60(60),
            _30(30),
            ;

            private final int fps;

            StreamingVideoFps(int fps) {
                this.fps = fps;
            }

            @Override
            public int getFps() {
                return fps;
            }

            @Override
            public String toString() {
                // _30 reads "30 fps".
                return fps + " fps";
            }
        }

        /**
         * ORIGINAL records at the preview frame rate; its rate is in no list.
         */
        public enum RecordingVideoFps implements Fps {
            /**
             * The 0 stands for no fixed rate, so code that reads getFps() must treat 0 as
             * ORIGINAL.
             */
            ORIGINAL(0),
            _60(60),
            _30(30),
            ;

            private final int fps;

            RecordingVideoFps(int fps) {
                this.fps = fps;
            }

            @Override
            public int getFps() {
                return fps;
            }
        }

        /**
         * Bitrates in kbps for 4K, FHD and smaller video up to 30 fps; higher rates get half as
         * much again.
         */
        public enum StreamingVideoQuality {
            LOW(20000, 4500, 2500),
            MIDDLE(30000, 6000, 4000),
            HIGH(40000, 9000, 6000),
            ;

            private final int bitrate4k;
            private final int bitrateFhd;
            private final int bitrateHd;

            StreamingVideoQuality(int bitrate4k, int bitrateFhd, int bitrateHd) {
                this.bitrate4k = bitrate4k;
                this.bitrateFhd = bitrateFhd;
                this.bitrateHd = bitrateHd;
            }

            /**
             * @return bitrate in kbps
             */
            public int getBitrate(Size size, int fps) {
                int bitrate;
                // Chooses by height alone: 2160 or more gives the 4K rate, 1080 to 2159 the FHD
                // rate, and anything lower, for example 720, the HD rate.
                if (size.getHeight() >= 2160) {
                    bitrate = bitrate4k;
                } else if (size.getHeight() >= 1080) {
                    bitrate = bitrateFhd;
                } else {
                    bitrate = bitrateHd;
                }
                if (fps > 30) {
                    // Integer arithmetic that multiplies before dividing: MIDDLE at 1920x1080 and
                    // 60 fps gives 6000 * 3 / 2 = 9000, and HIGH at 3840x2160 and 60 fps gives
                    // 60000.
                    bitrate = bitrate * 3 / 2;
                }
                return bitrate;
            }

            @Override
            public String toString() {
                return label(this);
            }

            /**
             * Labels in the order of values(), each with its FHD 30 fps bitrate.
             */
            public static String[] valuesWithBitrate() {
                StreamingVideoQuality[] values = values();
                String[] labels = new String[values.length];
                for (int i = 0; i < values.length; i++) {
                    // Example: MIDDLE reads "Middle (6000 kbps)", using the FHD rate at 30 fps.
                    labels[i] = String.format(Locale.US, "%s (%d kbps)", values[i].toString(),
                            values[i].getBitrate(new Size(1920, 1080), 30));
                }
                return labels;
            }
        }

        public enum VideoFileFormat {
            H264,
            H265,
        }

        public enum AudioBitrate {
            /**
             * Constant names spell the bitrate; the field holds the same number in kbps.
             */
            _128(128),
            _192(192),
            _256(256),
            ;

            /**
             * kbps
             */
            public final int bitrate;

            AudioBitrate(int bitrate) {
                this.bitrate = bitrate;
            }

            @Override
            public String toString() {
                // _192 reads "192 kbps".
                return bitrate + " kbps";
            }
        }

        public enum AudioSampleRate {
            _44100(44100),
            _48000(48000),
            ;

            /**
             * Hz
             */
            public final int sampleRate;

            AudioSampleRate(int sampleRate) {
                this.sampleRate = sampleRate;
            }

            @Override
            public String toString() {
                // 44100 gives 44.1, shown as "44.1 kHz"; 48000 gives 48.0, and the "0.#" pattern
                // drops the zero decimal, giving "48 kHz".
                return new DecimalFormat("0.#").format(sampleRate / 1000.0) + " kHz";
            }
        }

        public enum AudioChannel {
            MONO,
            STEREO,
            ;

            @Override
            public String toString() {
                // STEREO reads "Stereo" and MONO reads "Mono".
                return label(this);
            }
        }

        public enum AudioOutput {
            OFF,
            HEADPHONE_ONLY,
            SPEAKER_OR_HEADPHONE,
            ;

            @Override
            public String toString() {
                // SPEAKER_OR_HEADPHONE reads "Speaker or headphone".
                return label(this);
            }
        }

        public enum NetworkUsage {
            WIFI_ONLY,
            WIFI_AND_MOBILE,
            ;

            @Override
            public String toString() {
                // label() gives "Wifi only", which this turns into "Wi-Fi only"; WIFI_AND_MOBILE
                // reads "Wi-Fi and mobile".
                return label(this).replace("Wifi", "Wi-Fi");
            }
        }

        public enum StreamingAccount {
            CustomRTMP,
            YouTube,
        }

        /**
         * Each mode's value is the platform data space sent to the camera; AUTO sends none.
         */
        public enum ColorSpaceAndHdrMode {
            /**
             * AUTO carries the UNKNOWN data space.
             */
            AUTO(SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_UNKNOWN),
            BT709_SDR(SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT709),
            BT709_HLG(SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT709_HLG),
            BT2020_SDR(SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020),
            BT2020_HDR10(SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_HDR10),
            BT2020_HLG(SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_HLG),
            BT2020_ITU_SDR(SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_ITU),
            BT2020_ITU_HDR10(SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_ITU_HDR10),
            BT2020_ITU_HLG(SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_ITU_HLG),
            ;

            private final int platformDataSpace;

            ColorSpaceAndHdrMode(int platformDataSpace) {
                this.platformDataSpace = platformDataSpace;
            }

            public int getPlatformDataSpace() {
                return platformDataSpace;
            }

            @Override
            public String toString() {
                // The two letters after "BT" are cut off so that a dot can go in: BT709_SDR reads
                // "BT.709 SDR" and BT2020_ITU_HDR10 reads "BT.2020 ITU HDR10".
                return this == AUTO ? "Auto" : "BT." + name().substring(2).replace('_', ' ');
            }
        }

        public enum ConnectionPriority {
            /**
             * Which connection to prefer; the default is HDMI.
             */
            HDMI,
            UVC,
        }

        /**
         * AUTO follows the device; the others force the answer for debugging.
         */
        public enum UvcCapabilityDebug {
            AUTO,
            AVAILABLE,
            UNAVAILABLE,
        }

        /**
         * The same three choices as UvcCapabilityDebug, applied to HDMI.
         */
        public enum HdmiCapabilityDebug {
            AUTO,
            AVAILABLE,
            UNAVAILABLE,
        }

        /**
         * CONNECT makes the control mode connect again at start.
         */
        public enum LatestControlState {
            /**
             * LATEST_CONTROL_STATE is listed in NOT_SETTINGS, so resetSettings() keeps this state.
             */
            CONNECT,
            NOT_CONNECT,
        }

        public enum ZoomDoubleTapScale {
            /**
             * Each constant holds the zoom factor its name spells, as a float.
             */
            X2(2f),
            X3(3f),
            X4(4f),
            ;

            public final float scale;

            ZoomDoubleTapScale(float scale) {
                this.scale = scale;
            }
        }

        public enum DataStorage {
            INTERNAL,
            SD_CARD,
        }
    }
}
