/*
 * Stores the user-data version history as a JSON array string under KeyString.VERSION_HISTORY,
 * using the one enum constant as a singleton that holds Preferences. Example: the list [1, 2, 60]
 * is stored as [1,2,60] and read back as the same integers.
 */
package com.velnenor.extmonitorapp.migration;

import android.content.Context;

import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * This stores the version of the user data.
 */
enum Version {
    INSTANCE;

    static final int VERSION_1_0 = 1;

    static final int VERSION_2_0 = 2;

    static final int VERSION_3_0 = 3;

    /**
     * These constants must keep increasing, since the upgrade chain compares them with <.
     */
    static final int VERSION_3_1 = 40;

    static final int VERSION_4_0 = 50;

    static final int VERSION_5_0 = 60;

    /**
     * The current version of the user data.
     */
    static final int CURRENT_VERSION = VERSION_5_0;

    private Preferences mPrefs;

    /**
     * Preferences is bound on the first call only; later contexts are ignored.
     */
    static Version getInstance(Context context) {
        if (INSTANCE.mPrefs == null) {
            INSTANCE.mPrefs = Preferences.getInstance(context);
        }
        return INSTANCE;
    }

    List<Integer> getVersionHistory() {
        List<Integer> list = new ArrayList<>();
        String json = mPrefs.getString(KeyString.VERSION_HISTORY);
        if (!json.equals("")) {
            try {
                JSONArray ar = new JSONArray(json);
                for (int i = 0; i < ar.length(); i++) {
                    list.add(Integer.valueOf(ar.getString(i)));
                }
            } catch (Exception e) {
                // no-op
            }
        }
        return list;
    }

    void putVersionHistory(List<Integer> versionHistory) {
        JSONArray versionArray = new JSONArray();
        for (int i = 0; i < versionHistory.size(); i++) versionArray.put(versionHistory.get(i));
        String record = versionArray.toString();
        mPrefs.putString(KeyString.VERSION_HISTORY, record);
    }

}
