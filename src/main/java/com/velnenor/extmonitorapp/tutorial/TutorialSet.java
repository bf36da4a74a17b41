/*
 * A singleton enum that picks an ordered list of tutorial types for the device's capabilities and
 * tracks which ones are done as bits in one preference int. getInstance must run before the other
 * methods, since it fills the preferences, context and list fields; later calls keep the first
 * choice. getTutorialList filters the list by those bits, isCompleted compares the stored bits
 * with the union of the set's flags, and setCompleted writes that union.
 */
package com.velnenor.extmonitorapp.tutorial;

import android.content.Context;

import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.DeviceProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Manage features and pages of tutorial.
 */
public enum TutorialSet {
    INSTANCE;

    private static final String TAG = "TutorialSet";

    private Preferences mPrefs = null;
    private Context mContext = null;

    /** This list also indicates order of tutorial. **/
    private static final List<TutorialType> TUTORIAL_SET_UVC = Arrays.asList(
            TutorialType.OVERVIEW_UVC,
            TutorialType.STREAMING,
            TutorialType.HOW_TO_CONNECT_UVC
    );

    /**
     * This set differs from TUTORIAL_SET_UVC only in its overview page.
     */
    private static final List<TutorialType> TUTORIAL_SET_UVC_23_1H = Arrays.asList(
            TutorialType.OVERVIEW_UVC_23_1H,
            TutorialType.STREAMING,
            TutorialType.HOW_TO_CONNECT_UVC
    );

    /** This list also indicates order of tutorial. **/
    private static final List<TutorialType> TUTORIAL_SET_UVC_HDMI = Arrays.asList(
            TutorialType.OVERVIEW_UVC_HDMI,
            TutorialType.STREAMING,
            TutorialType.CONTROL,
            TutorialType.HOW_TO_CONNECT_UVC_HDMI
    );

    /** This list also indicates order of tutorial. **/
    private static final List<TutorialType> TUTORIAL_SET_HDMI = Arrays.asList(
            TutorialType.OVERVIEW_UVC_HDMI,
            TutorialType.STREAMING,
            TutorialType.CONTROL,
            TutorialType.HOW_TO_CONNECT_HDMI
   );


    private List<TutorialType> mTutorialSet = null;

    public static TutorialSet getInstance(Context context) {
        // Each field is filled only while it is null, so the first caller's values stay. The
        // application context is kept, not the context that was passed in.
        if (INSTANCE.mPrefs == null) {
            INSTANCE.mPrefs = Preferences.getInstance(context);
        }
        if (INSTANCE.mContext == null) {
            INSTANCE.mContext = context.getApplicationContext();
        }
        if (INSTANCE.mTutorialSet == null) {
            // A device with both UVC and HDMI gets the four-page combined set ahead of the
            // HDMI-only check. UVC sets are used only when neither applies.
            if (DeviceProperty.isUvcAndHdmiAvailable(INSTANCE.mPrefs)) {
                INSTANCE.mTutorialSet = TUTORIAL_SET_UVC_HDMI;
            } else if (DeviceProperty.isHdmiAvailable(INSTANCE.mPrefs)) {
                INSTANCE.mTutorialSet = TUTORIAL_SET_HDMI;
            } else {
                final boolean supportUvc23_1h = DeviceProperty.isDevice23hOrLater();
                if (supportUvc23_1h) {
                    INSTANCE.mTutorialSet = TUTORIAL_SET_UVC_23_1H;
                } else {
                    INSTANCE.mTutorialSet = TUTORIAL_SET_UVC;
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Get list of TutorialType with done condition.
     * @param onlyNotDone If true, returning list includes only not done tutorials.
     * @return List of TutorialType
     */
    public List<TutorialType> getTutorialList(boolean onlyNotDone) {
        final List<TutorialType> tutorialList = new ArrayList<>();
        // A type is skipped when its flag shares any bit with the stored flags. For example, a
        // flag of 2 with stored flags of 3 gives 2, which is not zero, so the type is treated as
        // viewed.
        final int doneFlags = mPrefs.getInt(Preferences.KeyInt.TUTORIAL_DONE_FLAGS);
        for (TutorialType t : mTutorialSet) {
            if (onlyNotDone && ((t.getDoneFlag() & doneFlags) != 0)) {
                // viewed
                continue;
            }
            tutorialList.add(t);
        }
        return tutorialList;
    }

    public boolean isCompleted() {
        int doneFlags = 0;

        for (TutorialType t: mTutorialSet) {
            doneFlags |= t.getDoneFlag();
        }

        // The XOR is zero only when the stored value equals the union exactly. For example, a
        // union of 7 with a stored value of 15 gives 8, so bits outside this set also make the
        // result false.
        return (mPrefs.getInt(Preferences.KeyInt.TUTORIAL_DONE_FLAGS) ^ doneFlags) == 0; // TRUE if all bits are 0
    }

    public void setCompleted() {
        int doneFlags = 0;

        for (TutorialType t: mTutorialSet) {
            doneFlags |= t.getDoneFlag();
        }

        // This overwrites the stored int with this set's union, dropping any other bits that were
        // stored before.
        mPrefs.putInt(Preferences.KeyInt.TUTORIAL_DONE_FLAGS, doneFlags);
    }
}
