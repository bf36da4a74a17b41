/*
 * Shows a single-choice dialog for picking a monitor assist value and stores the choice in
 * preferences. One instance holds the preferences and at most one open dialog. The public open
 * drops the assist's off value, and also drops toggle-mode values while the toggle preference is
 * false. It then builds item texts and a list of the remaining ordinals, so that list positions
 * and stored ordinals can be converted in both directions. Picking an item writes the preferences,
 * calls the listener and closes the dialog, and every new dialog first closes the previous one.
 */
package com.velnenor.extmonitorapp.monitorassistlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class displays a dialog with monitor assist options.
 */
public final class MonitorAssistSettingsDialog {
    private static final String TAG = MonitorAssistSettingsDialog.class.getSimpleName();

    /**
     * Created on the first getInstance call; only that first context is used to get the
     * preferences.
     */
    private static MonitorAssistSettingsDialog sInstance = null;
    private final Preferences mPref;
    /**
     * The dialog last shown, or null after close.
     */
    private AlertDialog mDialog;

    /**
     * Returns the instance of this singleton class.
     *
     * @param context The context of the application.
     * @return The instance
     */
    public static MonitorAssistSettingsDialog getInstance(Context context) {
        // Later calls return the existing instance and ignore their context.
        if (sInstance == null) {
            sInstance = new MonitorAssistSettingsDialog(context);
        }
        return sInstance;
    }

    private MonitorAssistSettingsDialog(Context context) {
        mPref = Preferences.getInstance(context);
    }

    /**
     * Opens a dialog that lists monitor assist options.
     * @param context the context.
     * @param monitorAssist monitor assist enum instance.
     * @param enableSettingsButton display settings button.
     * @param settingsDialogListener is used for callbacks.
     */
    public void open(Context context, MonitorAssist monitorAssist, boolean enableSettingsButton, final SettingsDialogListener settingsDialogListener) {
        // The stored selection is read from the settings key later on, so without that key no
        // dialog is shown.
        if (monitorAssist.getSettingsKey() == null) {
            LogUtil.w(TAG, "open monitorAssist=" + monitorAssist.name() + " settingKey is null!");
            return;
        }
        Enum[] enumArray = monitorAssist.values;
        // For example, values {X, Y, Z} with off value X become {Y, Z}.
        enumArray = removeOffValues(enumArray, monitorAssist.offValue);

        // When the toggle preference is false, toggle-mode values are not offered either.
        if (!mPref.getBoolean(Preferences.KeyBoolean.ENABLE_MONITOR_ASSIST_TOGGLE)) {
            enumArray = removeToggleValues(enumArray);
        }

        open(context, monitorAssist.getPrefKey(), monitorAssist.getSettingsKey(),
                monitorAssist.stringId, enumArray, enableSettingsButton, settingsDialogListener);

    }

    /**
     * Removes the off value from the array of values. Returns the result in new array.
     * @param enumArray the values array.
     * @param offValue the value to find and remove from input list.
     * @return new array of remaining values.
     */
    private Enum[] removeOffValues(Enum[] enumArray, Enum offValue) {
        List<Enum> removeOffList = new ArrayList<>();
        for (Enum value : enumArray) {
            // Identity comparison is enough for enum constants, and every occurrence of the off
            // value is dropped.
            if (value != offValue) {
                removeOffList.add(value);
            }
        }
        return removeOffList.toArray(new Enum[removeOffList.size()]);
    }

    /**
     * Removes all values that are set to toggle mode. Returns the result in new array.
     * @param enumArray the values array.
     * @return new array of full cycle values.
     */
    private Enum[] removeToggleValues(Enum[] enumArray) {
        List<Enum> removeToggleList = new ArrayList<>();
        for (Enum value : enumArray) {
            if (!Preferences.KeyEnum.ToggleMode.isToggleMode(value)) {
                removeToggleList.add(value);
            }
        }
        return removeToggleList.toArray(new Enum[removeToggleList.size()]);
    }

    /**
     * Can be called when no dialog exists, and it clears mDialog even when the dialog is no longer
     * showing.
     */
    public void close() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    private void open(Context context, final Enum<?> preferenceKey, final
            Enum<?> settingsKey, int titleId, Enum[] enumArray, boolean
            enableSettingsButton, final SettingsDialogListener
            settingsDialogListener) {
        // Holds the ordinal of each remaining value, indexed by its position in the list.
        List<Integer> indexList = getIndexList(enumArray);
        // The settings key must be a Preferences.KeyEnum, because the preselected ordinal is the
        // ordinal of the value stored under it.
        open(context, preferenceKey, settingsKey,
                titleId, getItemTextArray(enumArray), indexList, enumArray,
                mPref.getEnum((Preferences.KeyEnum)settingsKey).ordinal(),
                enableSettingsButton, settingsDialogListener);
    }

    private void open(Context context, final Enum<?> preferenceKey, final
            Enum<?> settingsKey, int titleId, String[] items, final List<Integer>
            indexList, Enum[] enumArray, int defaultItem, boolean
            enableSettingsButton, final SettingsDialogListener
            settingsDialogListener) {
        if (items == null) {
            return;
        }

        int checkedItem;
        // For example, with ordinals [1, 2] and stored ordinal 2, checkedItem is 1. If the stored
        // ordinal was filtered out, checkedItem stays 0, the first item.
        if (indexList != null) {
            // Maps the stored ordinal to its position in the list.
            checkedItem = 0;
            for (int i = 0; i < indexList.size(); ++i) {
                if (defaultItem == indexList.get(i)) {
                    checkedItem = i;
                    break;
                }
            }
        } else {
            checkedItem = defaultItem;
        }

        // Dismisses any earlier dialog before mDialog is replaced.
        close();

        CheckedItemAdapter checkedItemAdapter = new CheckedItemAdapter(context,
                R.layout.select_dialog_singlechoice_material, R.id.text1, items,
                enumArray, checkedItem, enableSettingsButton, settingsDialogListener);
        mDialog = new AlertDialog.Builder(context).setTitle(titleId)
                .setSingleChoiceItems(checkedItemAdapter, checkedItem,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is a list position, so it is converted back to an ordinal. For
                        // example, which 1 with indexList [1, 2] gives index 2.
                        int index = (indexList != null) ? indexList.get(which) : which;
                        if (preferenceKey != null) {
                            final Preferences.KeyEnum prefKey = (Preferences.KeyEnum)preferenceKey;
                            // The ordinal indexes the preference key's own enum array, so its
                            // values must share ordinals with the monitor assist's values.
                            final Enum value = prefKey.getEnumArray()[index];
                            // A toggle-mode value is written only under the settings key, never
                            // under the preference key.
                            if (!Preferences.KeyEnum.ToggleMode.isToggleMode(value)) {
                                mPref.putEnum(prefKey, value);
                            }
                        }
                        if (settingsKey != null) {
                            final Preferences.KeyEnum prefKey = (Preferences.KeyEnum)settingsKey;
                            mPref.putEnum(prefKey, prefKey.getEnumArray()[index]);
                        }

                        if (settingsDialogListener != null) {
                            // The listener receives the list position, not the ordinal.
                            settingsDialogListener.onClick(dialog, which);
                        }
                        // Dismissing the dialog here also triggers the dismiss listener below, so
                        // onDismiss follows onClick.
                        close();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (settingsDialogListener != null) {
                            settingsDialogListener.onDismiss(dialog);
                        }
                    }
                })
                .create();

        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow != null) {
            // The dialog window does not take input focus, so key input stays with the window
            // behind it.
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        mDialog.show();
    }

    private List<Integer> getIndexList(Enum[] enumArray) {
        List<Integer> indexList = new ArrayList<>();

        for (int i = 0; i < enumArray.length; ++i) {
            indexList.add(enumArray[i].ordinal());
        }
        return indexList;
    }

    private String[] getItemTextArray(Enum[] enumArray) {
        String[] strings = new String[enumArray.length];
        for (int i = 0; i < enumArray.length; ++i) {
            strings[i] = enumArray[i].toString();
        }
        return strings;
    }

    /**
     * Marks the preselected row itself in getView and, when enabled, shows a settings button on
     * each row that reports that row's value.
     */
    private static class CheckedItemAdapter extends ArrayAdapter<CharSequence> {
        private int mDefaultItem;
        private boolean mEnableSettingsButton;
        private Enum[] mValues;
        private SettingsDialogListener mListener;

        public CheckedItemAdapter(Context context, int resource,
                int textViewResourceId, CharSequence[] strings, Enum[] values,
                int defaultItem, boolean enableSettingsButton,
                SettingsDialogListener settingsDialogListener) {
            super(context, resource, textViewResourceId, strings);
            mValues = values;
            mDefaultItem = defaultItem;
            mEnableSettingsButton = enableSettingsButton;
            mListener = settingsDialogListener;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.text1);
            // Rows can be recycled through convertView, so the checked state is set on both
            // branches every time.
            if (position == mDefaultItem) {
                checkedTextView.setChecked(true);
            } else {
                checkedTextView.setChecked(false);
            }
            if (mEnableSettingsButton) {
                // Requires a non-null listener and a settings view in the row layout whenever the
                // settings button is enabled.
                View settingsView = view.findViewById(R.id.settings);
                settingsView.setVisibility(View.VISIBLE);
                settingsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onSettingsClick(mValues[position]);
                    }
                });
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, which matches hasStableIds returning true, since the item
            // array never changes.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * Callbacks for a chosen row, for dismissal and for a row's settings button.
     */
    public interface SettingsDialogListener {
        void onClick(DialogInterface dialog, int which);
        void onDismiss(DialogInterface dialogInterface);
        void onSettingsClick(Enum value);
    }
}
