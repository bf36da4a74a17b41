/*
 * Upgrades stored preferences from the last recorded user-data version to Version.CURRENT_VERSION,
 * and keeps the list of versions the data has passed through. The constructor reads that list once
 * from Version and seeds it for installs that have data but no list. migrate() then runs the
 * upgrade chain from the last entry, appends the current version and writes the whole list back
 * through Version. Each upgrade step edits Preferences directly, either by renaming string keys or
 * by copying a mode into its settings key.
 */
package com.velnenor.extmonitorapp.migration;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyBoolean;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyInt;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.List;

public class UserDataMigrator {

    private static final String TAG = UserDataMigrator.class.getSimpleName();

    private static UserDataMigrator sInstance;

    private final Context mContext;

    private final Preferences mPrefs;

    private final Version mVersion;

    private final List<Integer> mVersionHistory;

    /**
     * Lazily creates the one instance; the context given on the first call is the one kept for all
     * later calls.
     */
    public static synchronized UserDataMigrator getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserDataMigrator(context);
        }
        return sInstance;
    }

    private UserDataMigrator(Context context) {
        mContext = context;
        mPrefs = Preferences.getInstance(context);
        mVersion = Version.getInstance(context);
        // A new mutable list built by Version; this class appends to it and later stores it again.
        mVersionHistory = mVersion.getVersionHistory();
        LogUtil.v(TAG, "current version history=" + mVersionHistory);
        addPreviousVersionIfNecessary();
    }

    /**
     * A fresh install ends with the history [60] only. Since isMigrationDone needs more than one
     * entry, later calls pass the early return, but addCurrentVersionIfNecessary adds nothing, so
     * the same list is written again.
     */
    public void migrate() {
        if (isMigrationDone()) {
            LogUtil.v(TAG, "no need to migrate, current version history=" + mVersionHistory);
            return;
        }
        addCurrentVersionIfNecessary();
        mVersion.putVersionHistory(mVersionHistory);
        LogUtil.v(TAG, "new version history=" + mVersionHistory);
    }

    private boolean isMigrationDone() {
        return mVersionHistory.size() > 1 &&
                mVersionHistory.get(mVersionHistory.size() - 1) == Version.CURRENT_VERSION;
    }

    private void addCurrentVersionIfNecessary() {
        // If the current version is already listed, nothing changes. Otherwise the upgrade starts
        // from the last entry, and an empty list gets only the current version with no upgrade
        // steps.
        if (!mVersionHistory.contains(Version.CURRENT_VERSION)) {
            if (mVersionHistory.size() > 0) {
                int lastIndex = mVersionHistory.size() - 1;
                onUpgrade(mVersionHistory.get(lastIndex), Version.CURRENT_VERSION);
            }
            mVersionHistory.add(Version.CURRENT_VERSION);
        }
    }

    /**
     * An empty history with the tutorial flag false is read as existing data from before history
     * tracking. It is given entries 1 and 2, so onUpgrade starts after VERSION_2_0. An empty
     * history with the flag true stays empty and is treated as a fresh install.
     */
    private void addPreviousVersionIfNecessary() {
        if (!mVersionHistory.isEmpty()) {
            LogUtil.v(TAG, "addPreviousVersionIfNecessary mVersionHistory " + mVersionHistory +
                    " is already set, No need to add previous version.");
        } else if (mPrefs.getBoolean(KeyBoolean.SHOULD_SHOW_TUTORIAL)) {
            LogUtil.d(TAG, "addPreviousVersionIfNecessary SHOULD_SHOW_TUTORIAL is still true, " +
                    "No need to add previous version.");
        } else {
            mVersionHistory.add(Version.VERSION_1_0);
            mVersionHistory.add(Version.VERSION_2_0);
        }
    }

    /**
     * Steps run in ascending order, each guarded by the version reached so far. Example: from 2,
     * the steps for 3, 40, 50 and 60 run and version ends at 60; from 50, only the step for 60
     * runs. Any newVersion other than VERSION_5_0 throws.
     */
    private void onUpgrade(int previousVersion, int newVersion) {
        int version = previousVersion;
        if (version < Version.VERSION_2_0) {
            upgradeToVersion2();
            version = Version.VERSION_2_0;
        }
        if (version < Version.VERSION_3_0) {
            upgradeToVersion3();
            version = Version.VERSION_3_0;
        }
        if (version < Version.VERSION_3_1) {
            upgradeToVersion40();
            version = Version.VERSION_3_1;
        }
        if (version < Version.VERSION_4_0) {
            upgradeToVersion50();
            version = Version.VERSION_4_0;
        }
        if (version < Version.VERSION_5_0) {
            upgradeToVersion60();
            version = Version.VERSION_5_0;
        }
        if (version != newVersion) {
            throw new IllegalStateException("error upgrading the user data to version " +
                    newVersion);
        }
    }

    private void upgradeToVersion2() {
        LogUtil.i(TAG, "upgradeToVersion2");
    }

    private void upgradeToVersion3() {
        LogUtil.i(TAG, "upgradeToVersion3");
        if (!mPrefs.getBoolean(KeyBoolean.SHOULD_SHOW_TUTORIAL)) {
            // SHOULD_SHOW_TUTORIAL is false: mark the tutorial steps as done
            // so that they are not displayed again.
            mPrefs.putInt(KeyInt.TUTORIAL_DONE_FLAGS, 0x0003);
            mPrefs.putBoolean(KeyBoolean.SHOULD_SHOW_TUTORIAL, true);
        }
    }

    private void upgradeToVersion40() {
        LogUtil.i(TAG, "upgradeToVersion40");
    }

    private void upgradeToVersion50() {
        LogUtil.i(TAG, "upgradeToVersion50");
    }

    /**
     * Renames seven stored string keys to their new enum key names, then records the current grid
     * line, frame line and waveform modes as their settings values.
     */
    private void upgradeToVersion60() {
        LogUtil.i(TAG, "upgradeToVersion60");
        updateKeyForStringValue("PREVIOS_LAUNCH_MODE",
                KeyEnum.PREVIOUS_LAUNCH_MODE.name());
        updateKeyForStringValue("VIDEO_RESOLUTION",
                KeyEnum.STREAMING_VIDEO_RESOLUTION.name());
        updateKeyForStringValue("VIDEO_FPS",
                KeyEnum.STREAMING_VIDEO_FPS.name());
        updateKeyForStringValue("VIDEO_QUALITY",
                KeyEnum.STREAMING_VIDEO_QUALITY.name());
        updateKeyForStringValue("AUDIO_BITRATE",
                KeyEnum.STREAMING_AUDIO_BITRATE.name());
        updateKeyForStringValue("AUDIO_SAMPLE_RATE",
                KeyEnum.STREAMING_AUDIO_SAMPLE_RATE.name());
        updateKeyForStringValue("AUDIO_CHANNEL",
                KeyEnum.STREAMING_AUDIO_CHANNEL.name());

        migrateMonitorAssistSettings(
                KeyEnum.GRID_LINES_MODE,
                KeyEnum.GRID_LINES_MODE_SETTINGS,
                KeyEnum.GridLinesMode.OFF);
        migrateMonitorAssistSettings(
                KeyEnum.FRAME_LINE_MODE,
                KeyEnum.FRAME_LINE_MODE_SETTINGS,
                KeyEnum.FrameLineMode.OFF);
        migrateMonitorAssistSettings(
                KeyEnum.WAVE_FORM_MODE,
                KeyEnum.WAVE_FORM_MODE_SETTINGS,
                KeyEnum.WaveFormMode.OFF);
    }

    /**
     * apply() updates the in-memory preferences at once, so the read-back sees the copied value,
     * and the old key is removed only after that value is confirmed. A missing old key leaves both
     * keys untouched.
     */
    private void updateKeyForStringValue(String oldKey, String newKey) {
        SharedPreferences prefs = Preferences.getInstance(mContext).getSharedPreferences();
        String oldValue = prefs.getString(oldKey, null);
        if (oldValue == null) {
            LogUtil.w(TAG, oldKey + "'s value is null");
            return;
        }
        prefs.edit().putString(newKey, oldValue).apply();
        String newValue = prefs.getString(newKey,null);
        if (newValue != null) prefs.edit().remove(oldKey).apply();
        LogUtil.i(TAG, oldKey + "[" + oldValue + "] -> " + newKey + "[" + newValue + "]");
    }

    /**
     * Enum constants are compared by identity. An off mode writes nothing, so the settings key
     * keeps its existing value.
     */
    private void migrateMonitorAssistSettings(KeyEnum modeKey, KeyEnum settingsKey, Enum<?> offMode) {
        Preferences prefs = Preferences.getInstance(mContext);
        Enum<?> mode = prefs.getEnum(modeKey);
        if (mode != offMode) {
            prefs.putEnum(settingsKey, mode);
            LogUtil.i(TAG, "migrateMonitorAssistSettings settingsKey=" + settingsKey.name()
                    + " mode=" + mode.name());
        }
    }
}
