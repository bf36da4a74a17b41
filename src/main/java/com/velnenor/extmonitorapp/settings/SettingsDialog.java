/*
 * Shows single-choice dialogs and category-list AlertDialogs for the peaking settings, and keeps
 * at most one dialog open through a single shared instance. open maps a Category to the preference
 * key for the current display mode, lists the category's enum values and preselects the stored
 * one. On a pick it writes the chosen enum to Preferences, informs the listener and closes.
 * openCategoryTop lists the categories of a CategoryTop and, when its dialog is dismissed, reports
 * the picked Category, or null if none was picked.
 */
package com.velnenor.extmonitorapp.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.view.Window;
import android.view.WindowManager;

import com.velnenor.extmonitorapp.MonitorProApplication;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.DispMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings Dialog
 *
 */
public final class SettingsDialog {
    private static SettingsDialog sInstance;
    private final Preferences mPreferences;
    /**
     * The dialog currently shown, if any; close dismisses it and sets this to null.
     */
    private AlertDialog mDialog;
    /**
     * Set by a click in the category dialog and read by its dismiss listener; it is reset to null
     * when that dialog opens, so a dismiss without a click reports null.
     */
    private Category mClickedCategory; // for flat dialog

    /**
     * instance singleton
     */
    public static SettingsDialog getInstance(Context activityContext) {
        // The first call creates the instance, and the context of any later call is ignored.
        if (null == sInstance) {
            sInstance = new SettingsDialog(activityContext);
        }
        return sInstance;
    }

    private SettingsDialog(Context activityContext) {
        mPreferences = Preferences.getInstance(activityContext);
    }

    /**
     * open dialog
     *
     * @param c one of Category
     * @param l SettingsDialogListener
     */
    public void open(Context caller, Category c, SettingsDialogListener l) {
        // The key is chosen from the display mode at call time, so the same Category reads and
        // writes a different preference in each mode.
        open(caller, c.getKey(), c.mTitleStringId, c.mValues, l);
    }

    /**
     * close dialog
     */
    public void close() {
        // Works when no dialog is open; dismissing a dialog also runs the dismiss listener it was
        // built with.
        if (mDialog != null
                && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    private void open(Context caller, Enum<?> preferenceKey,
            int titlestringId, Enum[] values, SettingsDialogListener l) {
        // Ordinals of the listed values, used to map dialog positions to enum ordinals and back.
        List<Integer> indexList = getIndexList(values);

        // The ordinal of the stored value is passed as checkedItem, to be turned into the
        // preselected position.
        open(caller, preferenceKey, titlestringId, getItemTextArray(values),
                indexList, mPreferences.getEnum((KeyEnum) preferenceKey).ordinal(), l);
    }

    private void open(Context caller, Enum<?> preferenceKey,
            int titlestringId, String[] items, List<Integer> indexList, int checkedItem,
            SettingsDialogListener listener) {
        // A null item array shows nothing and leaves any open dialog in place.
        if (null == items) {
            return;
        }
        if (null != indexList) {
            // position of the current value in the list, or the first item if not found
            int checkedIdx = 0;
            for (int idx = 0; idx < indexList.size(); idx++) {
                // Example: with indexList [0, 1, 2] and stored ordinal 2, checkedItem becomes
                // position 2, and an ordinal missing from the list gives position 0.
                if (checkedItem == indexList.get(idx)) {
                    checkedIdx = idx;
                    break;
                }
            }
            checkedItem = checkedIdx;
        }
        // Dismisses any earlier dialog first, and that dialog's own dismiss listener then runs.
        close();
        mDialog = new AlertDialog.Builder(caller).setTitle(titlestringId)
                .setSingleChoiceItems(items, checkedItem, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Turns the clicked position back into an enum ordinal that indexes the
                        // key's enum array; for example, position 1 with indexList [0, 1, 2]
                        // stores getEnumArray()[1].
                        int i = indexList != null ? indexList.get(which) : which;
                        if (preferenceKey != null) {
                            KeyEnum k = (KeyEnum) preferenceKey;
                            mPreferences.putEnum(k, k.getEnumArray()[i]);
                        }
                        if (listener != null) {
                            // The listener receives the position, not the ordinal, and is called
                            // before close, so onDismiss for this dialog comes after onClick.
                            listener.onClick(dialog, which);
                        }
                        close();
                    }
                })
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onDismiss(dialog);
                        }
                    }
                })
                .create();

        Window window = mDialog.getWindow();
        if (window != null) {
            // The flag keeps the dialog window from taking key input focus.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        mDialog.show();
    }

    private List<Integer> getIndexList(Enum[] values) {
        List<Integer> indexList = new ArrayList<Integer>();
        // For an array from an enum's values() this list is simply 0 to n-1.
        for (int i = 0; i < values.length; i++) {
            indexList.add(values[i].ordinal());
        }
        return indexList;
    }

    private String[] getItemTextArray(Enum[] values) {
        String[] items = new String[values.length];
        for (int i = 0; i < items.length; i++) {
            // Value labels come from each enum's toString, not from a string resource.
            items[i] = values[i].toString();
        }
        return items;
    }

    /**
     * open category dialog
     *
     * @param c CategoryTop
     * @param l SettingsCategoryDialogListener
     */
    public void openCategoryTop(Context caller, CategoryTop c, SettingsCategoryDialogListener l) {
        openCategoryTop(caller, c.mTitleStringId, c.categories, l);
    }

    private void openCategoryTop(Context caller, int titlestringId, Category[] categories,
            SettingsCategoryDialogListener l) {
        openCategoryTop(caller, titlestringId, getItemTextArray(caller, categories), categories, l);
    }

    private void openCategoryTop(Context caller, int titlestringId, String[] items,
            final Category[] categories, final SettingsCategoryDialogListener l) {
        if (null == items) {
            return;
        }
        close();
        mClickedCategory = null;
        mDialog = new AlertDialog.Builder(caller).setTitle(titlestringId)
                .setItems(items, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Recorded before close so that the dismiss listener, which runs after
                        // close, can report it.
                        mClickedCategory = categories[which];
                        close();
                    }
                })
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (l != null) {
                            l.onDismissWithClick(dialog, mClickedCategory);
                        }
                    }
                })
                .create();

        Window window = mDialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        mDialog.show();
    }

    private String[] getItemTextArray(Context c, Category[] categories) {
        String[] items = new String[categories.length];
        for (int i = 0; i < items.length; i++) {
            // Category labels come from their title string resources, unlike the value labels.
            items[i] = c.getString(categories[i].mTitleStringId);
        }
        return items;
    }

    /**
     * @hide
     */
    public static interface SettingsDialogListener {
        /**
         * onClick of listener
         */
        public void onClick(DialogInterface dialog, int which);

        /**
         * onDismiss of listener
         */
        public void onDismiss(DialogInterface dialog);
    }

    /**
     * @hide
     */
    public static interface SettingsCategoryDialogListener {
        /**
         * onDismissWithClick of listener
         */
        public void onDismissWithClick(DialogInterface dialog, Category category);
    }

    /**
     * @hide
     */
    public static enum CategoryTop {
        /**
         * PEAKING_COLOR and LEVEL
         */
        PEAKING(new Category[] {
                Category.PEAKING_COLOR,
                Category.PEAKING_LEVEL,
        }, R.string.monitor_strings_settings_peaking_title_txt),
        ;
        /**
         * Categories offered by the category dialog, in display order.
         */
        private final Category[] categories;
        private final int mTitleStringId;

        CategoryTop(Category[] categories, int resId) {
            this.categories = categories;
            mTitleStringId = resId;
        }
    }

    /**
     * @hide
     */
    public static enum Category {
        /**
         * color
         */
        PEAKING_COLOR(KeyEnum.PEAKING_COLOR, KeyEnum.PEAKING_COLOR2, KeyEnum.PeakingMode.Color
                .values(), R.string.monitor_strings_settings_peaking_color_title_txt),

        /**
         * level
         */
        PEAKING_LEVEL(KeyEnum.PEAKING_LEVEL, KeyEnum.PEAKING_LEVEL2, KeyEnum.PeakingMode.Level
                .values(), R.string.monitor_strings_settings_peaking_level_title_txt),
        ;
        /**
         * Preference key used in display mode DISP1; mPreferenceKey2 is used in DISP2.
         */
        private final Preferences.KeyEnum mPreferenceKey1;
        private final Preferences.KeyEnum mPreferenceKey2;
        private final Enum[] mValues;
        private final int mTitleStringId;

        Category(Preferences.KeyEnum k1, Preferences.KeyEnum k2,
                Enum[] values, int resId) {
            mPreferenceKey1 = k1;
            mPreferenceKey2 = k2;
            mValues = values;
            mTitleStringId = resId;
        }

        private Preferences.KeyEnum getKey() {
            // Any display mode other than DISP1 or DISP2 yields null.
            switch (getDispMode()) {
                case DISP1:
                    return mPreferenceKey1;
                case DISP2:
                    return mPreferenceKey2;
                default:
                    return null;
            }
        }

        private Preferences.KeyEnum.DispMode getDispMode() {
            // Reads the mode again on each call through the application context, so the result
            // follows changes to DISP_MODE.
            return (DispMode) Preferences.getInstance(
                    MonitorProApplication.getAppContext()).getEnum(
                    Preferences.KeyEnum.DISP_MODE);
        }
    }
}
