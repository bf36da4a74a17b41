/*
 * Defines the six monitor assists (grid lines, frame line, waveform, false color, zebra, peaking).
 * Each constant bundles string resource ids for its title and accessibility texts, the preference
 * keys holding its mode for display 1 and display 2, optional settings keys, its off value and all
 * its mode values. getPrefKey and getSettingsKey read the DISP_MODE preference on every call and
 * pick the key for the current display, so their result follows that preference. getVisibleValues
 * filters the constants, in declaration order, to those the list view has a controller for.
 */
package com.velnenor.extmonitorapp.monitorassistlist;

import android.content.Context;

import com.velnenor.extmonitorapp.MonitorProApplication;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;

import java.util.ArrayList;
import java.util.List;

public enum MonitorAssist {
    GRID_LINES(
            R.string.monitor_strings_settings_grid_lines_title_txt,
            R.string.monitor_strings_accessibility_grid_line_display_txt,
            R.string.monitor_strings_accessibility_grid_line_hide_txt,
            R.string.monitor_strings_accessibility_grid_line_settings_txt,
            KeyEnum.GRID_LINES_MODE,
            KeyEnum.GRID_LINES_MODE2,
            KeyEnum.GRID_LINES_MODE_SETTINGS,
            KeyEnum.GRID_LINES_MODE_SETTINGS2,
            KeyEnum.GridLinesMode.OFF,
            KeyEnum.GridLinesMode.values()),

    FRAME_LINE(
            R.string.monitor_strings_settings_frame_lines_title_txt,
            R.string.monitor_strings_accessibility_frame_line_display_txt,
            R.string.monitor_strings_accessibility_frame_line_hide_txt,
            R.string.monitor_strings_accessibility_frame_line_settings_txt,
            KeyEnum.FRAME_LINE_MODE,
            KeyEnum.FRAME_LINE_MODE2,
            KeyEnum.FRAME_LINE_MODE_SETTINGS,
            KeyEnum.FRAME_LINE_MODE_SETTINGS2,
            KeyEnum.FrameLineMode.OFF,
            KeyEnum.FrameLineMode.values()),

    WAVE_FORM(
            R.string.monitor_strings_settings_wave_form_title_txt,
            R.string.monitor_strings_accessibility_wave_form_display_txt,
            R.string.monitor_strings_accessibility_wave_form_hide_txt,
            R.string.monitor_strings_accessibility_wave_form_settings_txt,
            KeyEnum.WAVE_FORM_MODE,
            KeyEnum.WAVE_FORM_MODE2,
            KeyEnum.WAVE_FORM_MODE_SETTINGS,
            KeyEnum.WAVE_FORM_MODE_SETTINGS2,
            KeyEnum.WaveFormMode.OFF,
            KeyEnum.WaveFormMode.values()),

    FALSE_COLOR(
            R.string.monitor_strings_monitor_false_color_title_txt,
            R.string.monitor_strings_accessibility_false_color_display_txt,
            R.string.monitor_strings_accessibility_false_color_hide_txt,
            R.string.monitor_strings_accessibility_false_color_settings_txt,
            KeyEnum.FALSE_COLOR_MODE,
            KeyEnum.FALSE_COLOR_MODE2,
            KeyEnum.FALSE_COLOR_MODE_SETTINGS,
            KeyEnum.FALSE_COLOR_MODE_SETTINGS2,
            KeyEnum.FalseColorMode.OFF,
            KeyEnum.FalseColorMode.values()),

    /**
     * Zebra and peaking pass null settings keys, so getSettingsKey returns null for them whatever
     * the display mode.
     */
    ZEBRA(
            R.string.monitor_strings_settings_zebra_title_txt,
            R.string.monitor_strings_accessibility_zebra_display_txt,
            R.string.monitor_strings_accessibility_zebra_hide_txt,
            R.string.monitor_strings_accessibility_zebra_settings_txt,
            KeyEnum.ZEBRA_MODE,
            KeyEnum.ZEBRA_MODE2,
            null,
            null,
            KeyEnum.ZebraMode.OFF,
            KeyEnum.ZebraMode.values()),

    PEAKING(
            R.string.monitor_strings_settings_peaking_title_txt,
            R.string.monitor_strings_accessibility_peaking_display_txt,
            R.string.monitor_strings_accessibility_peaking_hide_txt,
            R.string.monitor_strings_accessibility_peaking_settings_txt,
            KeyEnum.PEAKING_MODE,
            KeyEnum.PEAKING_MODE2,
            null,
            null,
            KeyEnum.PeakingMode.OFF,
            KeyEnum.PeakingMode.values());

    /**
     * Mutable and shared app-wide, since each enum constant is a single instance; the adapter ANDs
     * it with the list view's enableMode() to decide whether a row can be used.
     */
    public boolean isAvailable = true;
    public final int stringId;
    public final int stringAccessibilityOffId;
    public final int stringAccessibilityOnId;
    public final int stringAccessibilitySettingsId;
    /**
     * The adapter compares the stored mode to this by identity: any other value counts as the
     * assist being on.
     */
    public final Enum offValue;
    public final Enum[] values;
    /**
     * Key 1 is used for display mode DISP1 and for OFF, key 2 for DISP2.
     */
    private final KeyEnum prefKey1;
    private final KeyEnum prefKey2;
    private final KeyEnum settingsKey1;
    private final KeyEnum settingsKey2;

    MonitorAssist(int stringId,
                  int stringAccessibilityOffId,
                  int stringAccessibilityOnId,
                  int stringAccessibilitySettingsId,
                  KeyEnum prefKey1,
                  KeyEnum prefKey2,
                  KeyEnum settingsKey1,
                  KeyEnum settingsKey2,
                  Enum offValue,
                  Enum[] values) {
        this.stringId = stringId;
        this.stringAccessibilityOffId = stringAccessibilityOffId;
        this.stringAccessibilityOnId = stringAccessibilityOnId;
        this.stringAccessibilitySettingsId = stringAccessibilitySettingsId;
        this.prefKey1 = prefKey1;
        this.prefKey2 = prefKey2;
        this.settingsKey1 = settingsKey1;
        this.settingsKey2 = settingsKey2;
        this.offValue = offValue;
        this.values = values;
    }

    @Override
    public String toString() {
        // Resolves the title through the application context on each call; the adapter uses this
        // text as the row title.
        return MonitorProApplication.getAppContext().getString(stringId);
    }

    /**
     * OFF falls back to the display-1 key so a mode can still be read; any DispMode not listed
     * yields null.
     */
    public KeyEnum getPrefKey() {
        switch (getDispMode()) {
            case DISP1:
                return prefKey1;
            case DISP2:
                return prefKey2;
            case OFF:
                return prefKey1;
            default:
                return null;
        }
    }

    /**
     * Unlike getPrefKey, OFF yields null here, as does any other unlisted display mode.
     */
    public KeyEnum getSettingsKey() {
        switch (getDispMode()) {
            case DISP1:
                return settingsKey1;
            case DISP2:
                return settingsKey2;
            default:
                return null;
        }
    }

    private KeyEnum.DispMode getDispMode() {
        Preferences pref = Preferences.getInstance(MonitorProApplication.getAppContext());
        // The cast requires the DISP_MODE preference to hold a KeyEnum.DispMode value.
        return (KeyEnum.DispMode) pref.getEnum(KeyEnum.DISP_MODE);
    }

    /**
     * Keeps only assists the list view has a controller for; for example, if only ZEBRA and
     * PEAKING have controllers, the result is [ZEBRA, PEAKING].
     */
    public static MonitorAssist[] getVisibleValues(Context context, MonitorAssistListView monitorAssistListView) {
        List<MonitorAssist> visibleValuesList = new ArrayList<>();

        for (MonitorAssist monitorAssist : values()) {
            if (monitorAssistListView.getController(monitorAssist) != null) {
                visibleValuesList.add(monitorAssist);
            }
        }

        // The target array is sized exactly to the list, so toArray fills it in place.
        return visibleValuesList.toArray(new MonitorAssist[visibleValuesList.size()]);
    }
}
