/*
 * Builds the top-level settings screen and routes each row to its sub-screen or to a reset flow.
 * In onCreate, rows are registered in a fixed order; the endurance-mode row is hidden when
 * unavailable, and so is the control-mode guide when HDMI is not available. Clicks are dispatched
 * on the Integer tag of the clicked view, matched against layout ids. A reset goes through
 * ResetSettingsDialog, which clears Preferences, raises a static flag and recreates the activity.
 * The next back press sees that flag and restarts MonitorProActivity in a fresh task. Helper
 * dialogs edit int or enum values held in Preferences or SettingsSystem and write the result back
 * to the row's description.
 */
package com.velnenor.extmonitorapp.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.DialogFragment;

import com.velnenor.extmonitorapp.MonitorProActivity;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.brightness.BrightnessController;
import com.velnenor.extmonitorapp.endurancemode.EnduranceModeController;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.SettingsSystem;
import com.velnenor.extmonitorapp.tutorial.TutorialActivity;
import com.velnenor.extmonitorapp.util.DeviceProperty;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingsTopActivity extends BaseSettingsActivity {
    private final static String TAG = SettingsTopActivity.class.getSimpleName();

    /**
     * Sentinel meaning "no bound" for the change-int dialog. Because it is Integer.MIN_VALUE, a
     * real lower bound of that value cannot be expressed.
     */
    private static final int CHANGE_INT_VALUE_NO_LIMIT = Integer.MIN_VALUE;

    /**
     * Static rather than an instance field so that it survives getActivity().recreate(), which
     * replaces this activity instance. It is also the only channel by which the static nested
     * ResetSettingsDialog reports a reset back to the activity.
     */
    private static boolean sIsResetSettings = false;

    private ItemView mMonitorSettingsItemView;
    private ItemView mRecordingSettingsItemView;
    private ItemView mStreamingSettingsItemView;
    private ItemView mEnduranceModeItemView;
    private ItemView mTutorialItemView;
    private ItemView mHowToUseControlModeItemView;
    private ItemView mResetSettingsItemView;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, ".onCreate()");
        setContentView(R.layout.settings_top_activity);

        // Each row is created and then added to the base class's item list. Rows that are not
        // added below stay null and are hidden.
        mMonitorSettingsItemView = initializeTextView(R.id.monitor_settings,
                        R.string.monitor_strings_settings_monitor_title_txt, -1);
        getItemViewList().add(mMonitorSettingsItemView);

        mRecordingSettingsItemView = initializeTextView(R.id.recording_settings,
                        R.string.monitor_strings_settings_recording_title_txt, -1);
        getItemViewList().add(mRecordingSettingsItemView);

        mStreamingSettingsItemView = initializeTextView(R.id.streaming_settings,
                        R.string.monitor_strings_settings_streaming_title_txt, -1);
        getItemViewList().add(mStreamingSettingsItemView);

        // When endurance mode is unavailable, the row is set to gone instead of being registered,
        // so mEnduranceModeItemView stays null.
        if (EnduranceModeController.isEnduranceModeAvailable(this)) {
            mEnduranceModeItemView = initializeTextView(R.id.endurance_mode,
                    R.string.monitor_strings_settings_endurance_mode_title_txt, -1);
            getItemViewList().add(mEnduranceModeItemView);
        } else {
            setVisibilityToGone(R.id.endurance_mode);
        }

        mTutorialItemView = initializeTextView(R.id.tutorial,
                R.string.monitor_strings_settings_tutorial_title_txt, -1);
        getItemViewList().add(mTutorialItemView);

        if (DeviceProperty.isHdmiAvailable(getPreferences())) {
            mHowToUseControlModeItemView = initializeTextView(R.id.how_to_use_control_mode,
                    R.string.monitor_strings_settings_remote_control_guide_title_txt, -1);
            getItemViewList().add(mHowToUseControlModeItemView);
        } else {
            setVisibilityToGone(R.id.how_to_use_control_mode);
        }

        mResetSettingsItemView = initializeTextView(R.id.reset_settings,
                        R.string.monitor_strings_settings_reset_settings_title_txt, -1);
        getItemViewList().add(mResetSettingsItemView);

        // Stored brightness is reapplied on every creation, including the rebuild that follows a
        // settings reset.
        BrightnessController brightnessController = new BrightnessController(this);
        brightnessController.applyStoredBrightnessValue();

        // The callback is tied to this activity's lifecycle, so it is removed automatically when
        // the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The flag is cleared before relaunching, so a later back press on a new instance
                // just finishes. NEW_TASK together with CLEAR_TASK discards the existing back
                // stack, so the monitor screen starts over with the reset settings.
                if (sIsResetSettings) {
                    sIsResetSettings = false;
                    Intent intent = new Intent(SettingsTopActivity.this, MonitorProActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                finish();
            }
        });
        // Runs after every row is registered, so the switch and progress setup applies to the
        // complete item list.
        initializeSettings();
    }

    /**
     * Returns the stored int as decimal text, for example 30 becomes "30".
     */
    private String getPreferenceText(Preferences.KeyInt key) {
        return String.valueOf(getPreferences().getInt(key));
    }

    private String getSettingsSystemText(SettingsSystem.KeyInt key) {
        return String.valueOf(getSettingsSystem().getInt(key));
    }

    /**
     * Order matters here. The done flag is raised only after the switch and progress bar states
     * are set, so change callbacks fired during that setup are filtered out.
     */
    private void initializeSettings() {
        LogUtil.d(TAG, ".initializeSettings()");
        initializeSwitchStatus();
        initializeProgressBar();
        setInitializeSettingsDone(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        super.onCheckedChanged(buttonView, isChecked);
        // The base handler still sees early events, but this class ignores changes that happen
        // before initializeSettings has finished.
        if (!isInitializeSettingsDone()) {
            return;
        }
        // Tags are unboxed to int, so every switch handled here must carry an Integer tag.
        switch ((Integer)buttonView.getTag()) {
            default:
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        switch ((Integer)seekBar.getTag()) {
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        LogUtil.d(TAG, ".onClick() view.getTag()=" + v.getTag());
        super.onClick(v);
        // Each row's tag holds its layout id, so the cases match the R.id values passed to
        // initializeTextView in onCreate.
        switch ((Integer)v.getTag()) {
            case R.id.monitor_settings:
                startActivity(new Intent(this, SettingsMonitorActivity.class));
                break;
            case R.id.recording_settings:
                startActivity(new Intent(this, SettingsRecordingActivity.class));
                break;
            case R.id.streaming_settings:
                startActivity(new Intent(this, SettingsStreamingActivity.class));
                break;
            case R.id.endurance_mode:
                startActivity(new Intent(this, SettingsEnduranceModeActivity.class));
                break;
            case R.id.tutorial:
                startActivity(new Intent(this, TutorialActivity.class));
                break;
            case R.id.how_to_use_control_mode:
                startActivity(new Intent(this, SettingsHowToUseControlModeActivity.class));
                break;
            case R.id.reset_settings:
                // Shown through the fragment manager under a fixed tag, so the framework can
                // restore the dialog after a configuration change.
                new ResetSettingsDialog().show(
                        getSupportFragmentManager(), ResetSettingsDialog.RESET_SETTINGS_DIALOG_TAG);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the dialog with both bounds set to the sentinel, so any entered value is accepted.
     */
    private void openChangeIntValueDialog(ItemView itemView) {
        openChangeIntValueDialog(itemView, CHANGE_INT_VALUE_NO_LIMIT, CHANGE_INT_VALUE_NO_LIMIT);
    }

    /**
     * The key comes from preferencesKey when that is set, and otherwise from settingsSystemKey.
     * The OK handler repeats the same test, so the value is written back to the store it was read
     * from.
     */
    private void openChangeIntValueDialog(final ItemView itemView, final int min, final int max) {
        final TextView textDesc = itemView.desc;
        final Enum preferenceKey;
        final int preferenceValue;
        if (itemView.preferencesKey != null) {
            preferenceKey = itemView.preferencesKey;
            preferenceValue = getPreferences().getInt((Preferences.KeyInt)preferenceKey);
        } else {
            preferenceKey = itemView.settingsSystemKey;
            preferenceValue = getSettingsSystem().getInt((SettingsSystem.KeyInt)preferenceKey);
        }

        final EditText editText = new EditText(this);
        editText.setText(String.valueOf(preferenceValue));
        editText.setSingleLine();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // At most six characters, and TYPE_CLASS_NUMBER allows only digits. Entries therefore
        // range from 0 to 999999, and parseInt below cannot overflow.
        InputFilter inputLength = new InputFilter.LengthFilter(6);
        editText.setFilters(new InputFilter[]{inputLength});
        // Places the cursor after the current value, ready for editing.
        editText.setSelection(editText.getText().length());

        new AlertDialog.Builder(this)
                .setTitle(itemView.title.getText())
                .setView(editText)
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String text = editText.getText().toString();
                                // An empty field is treated as zero rather than being left for
                                // parseInt to reject.
                                if (TextUtils.isEmpty(text)) {
                                    text = "0";
                                }
                                boolean showToast = false;
                                int enteredValue = Integer.parseInt(text);
                                // Each bound is checked only if it is not the sentinel. For
                                // example, with min 1 and max 10, an entry of 0 or 11 shows the
                                // toast and stores nothing, while an entry of 5 is stored and the
                                // row shows "5".
                                if (min != CHANGE_INT_VALUE_NO_LIMIT && enteredValue < min) {
                                    showToast = true;
                                }
                                if (max != CHANGE_INT_VALUE_NO_LIMIT && max < enteredValue) {
                                    showToast = true;
                                }
                                if (showToast) {
                                    // The toast is reachable only when at least one bound is set.
                                    // The message still formats both min and max, so an unset side
                                    // appears as the sentinel value.
                                    Toast toast = Toast.makeText(SettingsTopActivity.this,
                                            getString(
                                                R.string.settings_debug_dialog_error_toast_txt,
                                                min, max),
                                            Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                } else {
                                    if (itemView.preferencesKey != null) {
                                        getPreferences().putInt(
                                            (Preferences.KeyInt)preferenceKey, Integer.parseInt(text));
                                    } else {
                                        getSettingsSystem().putInt(
                                            (SettingsSystem.KeyInt)preferenceKey,
                                            Integer.parseInt(text));
                                    }
                                    // The row shows the raw text, not the parsed number, so an
                                    // entry of "007" is stored as 7 but displayed as "007".
                                    textDesc.setText(text);
                                }
                                // The dialog closes in both branches, so an out-of-range entry is
                                // dropped rather than offered again for editing.
                                dialog.dismiss();
                            }
                        }
                ).show();
    }

    /**
     * This dialog reads and writes only the Preferences store through preferencesKey. The current
     * choice is the stored enum's ordinal. The picked position is mapped through the key's own
     * enum array, so enumArray must list values in the same order.
     */
    private void openSelectEnumValueDialog(final ItemView itemView, Enum[] enumArray) {
        final Enum preferenceKey = itemView.preferencesKey;
        List<Integer> valueList = getIndexList(enumArray);
        openBaseSettingsDialog(itemView, getItemTextArray(enumArray), valueList,
                getPreferences().getEnum((Preferences.KeyEnum)preferenceKey).ordinal(),
                new BaseSettingsDialogListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getPreferences().putEnum(
                            (Preferences.KeyEnum)preferenceKey,
                            ((Preferences.KeyEnum)preferenceKey).getEnumArray()[which]);
                        // The summary is refreshed from the store after the write, so the row
                        // reflects the value that was actually saved.
                        updateSummaryTextDesc(itemView);
                    }
                }
        );
    }

    /**
     * There are four cases. With a key and a string id, the enum text is formatted into that
     * string. With only a key, the bare enum text is returned. With only an id, the plain string
     * is returned. With neither (null key and -1), the result is null.
     */
    private String getSummaryText(Enum<?> key, int stringId) {
        if (key != null && stringId != -1) {
            return getString(stringId, getPreferences().getEnum((Preferences.KeyEnum) key).toString());
        }

        if (key != null && stringId == -1) {
            return getPreferences().getEnum((Preferences.KeyEnum) key).toString();
        }

        if (key == null && stringId != -1) {
            return getString(stringId);
        }

        return null;
    }

    /**
     * Same as the key-only case above; it ignores any string id.
     */
    private String getSummaryText(Enum<?> key) {
        return getPreferences().getEnum((Preferences.KeyEnum) key).toString();
    }

    private void updateSummaryTextDesc(ItemView itemView) {
        itemView.desc.setText(getSummaryText(itemView.preferencesKey, itemView.subTitleStringId));
    }

    /**
     * Collects the ordinals in array order. Passing the full values() array yields 0, 1, 2 and so
     * on, and these line up with the labels from getItemTextArray.
     */
    private List<Integer> getIndexList(Enum[] enumValueArray) {
        List<Integer> indexList = new ArrayList<Integer>();
        for (int i = 0; i < enumValueArray.length; i++) {
            indexList.add(enumValueArray[i].ordinal());
        }
        return indexList;
    }

    /**
     * The labels come from toString and sit at the same positions as the indices from
     * getIndexList.
     */
    private String[] getItemTextArray(Enum[] enumValueArray) {
        int size = enumValueArray.length;
        String[] list = new String[size];
        for (int i = 0; i < size; i++) {
            list[i] = enumValueArray[i].toString();
        }
        return list;
    }

    /**
     * Public and static, so the framework can re-instantiate it from its no-argument constructor
     * when restoring fragments.
     */
    public static class ResetSettingsDialog extends DialogFragment {

        public static final String RESET_SETTINGS_DIALOG_TAG = "ResetSettingsDialogTag";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return createResetSettingsDialog();
        }

        private Dialog createResetSettingsDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(
                getString(R.string.monitor_strings_settings_reset_settings_title_txt));
            builder.setMessage(
                getString(R.string.monitor_strings_settings_reset_settings_dialog_message_txt));
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Order matters here. The stored settings are reset first, then the
                            // flag is raised, and recreate runs last. The rebuilt screen therefore
                            // loads the reset values, and its back handler knows to restart the
                            // monitor.
                            Preferences.getInstance(getActivity()).resetSettings();
                            sIsResetSettings = true;
                            dialog.dismiss();
                            getActivity().recreate();
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only closes the dialog. No settings change, and the flag is
                            // left untouched.
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
    }
}
