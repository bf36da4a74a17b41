/*
 * Builds the monitor settings screen from ItemView rows (category headers, rows that pick an enum
 * value, switch rows and a row that opens the false-color settings screen) and registers each in
 * the base class's item list. onCreate ties rows to their Preferences keys, hides the color space
 * and HDR row when the device check fails, then calls initializeSettings to sync switches and
 * progress bars and mark setup as done. Clicks arrive in onClick keyed by the row's tag, which
 * matches its layout id; enum rows open a single-choice dialog that writes the chosen constant to
 * Preferences and rewrites the row's summary. ResetSettingsDialog calls resetSettings and
 * recreates the activity so every row is rebuilt from the reset values.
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

import androidx.fragment.app.DialogFragment;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.brightness.BrightnessController;
import com.velnenor.extmonitorapp.imagereader.falsecolor.settings.SettingsFalseColorActivity;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.SettingsSystem;
import com.velnenor.extmonitorapp.util.DeviceProperty;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class SettingsMonitorActivity.
 */
public class SettingsMonitorActivity extends BaseSettingsActivity {

    /**
     * The Class ResetSettingsDialog.
     */
    public static class ResetSettingsDialog extends DialogFragment {

        /**
         * The Constant RESET_SETTINGS_DIALOG_TAG.
         */
        public static final String RESET_SETTINGS_DIALOG_TAG = "ResetSettingsDialogTag";

        /**
         * Called by the fragment manager whenever the dialog is created or recreated, so the
         * dialog is always built anew.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return createResetSettingsDialog();
        }

        /**
         * Creates the reset settings dialog.
         *
         * @return the dialog
         */
        private Dialog createResetSettingsDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(
                    getString(R.string.monitor_strings_settings_reset_settings_title_txt));
            builder.setMessage(getString(
                    R.string.monitor_strings_settings_reset_settings_dialog_message_txt));
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The reset runs before recreate, so the rebuilt activity's onCreate
                            // reads the reset values into every row.
                            Preferences.getInstance(getActivity()).resetSettings();
                            dialog.dismiss();
                            getActivity().recreate();
                        }
                    }
            );
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }
            );
            Dialog dialog = builder.create();
            return dialog;
        }
    }

    private static final String TAG = SettingsMonitorActivity.class.getSimpleName();
    /**
     * Sentinel for min or max meaning that side has no bound; the dialog's digits-only input can
     * never produce Integer.MIN_VALUE.
     */
    private static final int CHANGE_INT_VALUE_NO_LIMIT = Integer.MIN_VALUE;
    /**
     * Row handles are kept so click handlers and dialogs can read each row's key and rewrite its
     * summary; mColorSpaceAndHdrModeItemView stays null when that row is hidden.
     */
    private ItemView mCategoryZoomItemView;
    private ItemView mCategoryDisplayItemView;
    private ItemView mCategoryAudioItemView;
    private ItemView mZoomIndicatorCustomizationItemView;
    private ItemView mZoomIndicatorTimeoutItemView;
    private ItemView mPreviewSizeItemView;
    private ItemView mPreviewFrameRateItemView;
    private ItemView mColorSpaceAndHdrModeItemView;
    private ItemView mZoomDoubleTapScaleItemView;
    private ItemView mCustomizedFalseColorItemView;
    private ItemView mAudioOutputItemView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, ".onCreate()");
        setContentView(R.layout.settings_monitor_activity);

        // add category ItemView
        mCategoryDisplayItemView = initializeCategory(R.id.category_display,
                R.string.monitor_strings_settings_category_display_txt);
        getItemViewList().add(mCategoryDisplayItemView);

        mCategoryAudioItemView = initializeCategory(R.id.category_audio,
                R.string.monitor_strings_settings_category_audio_txt);
        getItemViewList().add(mCategoryAudioItemView);

        mCategoryZoomItemView = initializeCategory(R.id.category_zoom,
                R.string.monitor_strings_settings_category_zoom_txt);
        getItemViewList().add(mCategoryZoomItemView);

        // add text select ItemView
        mPreviewSizeItemView = initializeTextView(R.id.preview_size,
                R.string.monitor_strings_settings_preview_size_title_txt,
                getSummaryText(Preferences.KeyEnum.PREVIEW_SIZE));
        // The key is set after initializeTextView and is what the click dialog later reads and
        // writes; the summary passed in is the stored value's text at creation.
        mPreviewSizeItemView.preferencesKey = Preferences.KeyEnum.PREVIEW_SIZE;
        getItemViewList().add(mPreviewSizeItemView);

        mPreviewFrameRateItemView = initializeTextView(R.id.preview_frame_rate,
                R.string.monitor_strings_settings_video_fps_title_txt,
                getSummaryText(Preferences.KeyEnum.PREVIEW_FPS));
        mPreviewFrameRateItemView.preferencesKey = Preferences.KeyEnum.PREVIEW_FPS;
        getItemViewList().add(mPreviewFrameRateItemView);

        // When not supported resource
        if (!DeviceProperty.isHdmiAvailable(getPreferences()) && !(
                getPreferences().getBoolean(
                        Preferences.KeyBoolean.ENABLE_COLOR_SPACE_AND_HDR_MODE_SETTING)
                        && !getPreferences().getBoolean(Preferences.KeyBoolean.ENABLE_BACK_CAMERA)
        )) {
            setVisibilityToGone(R.id.color_space_and_hdr_mode);
        } else {
            // Without UVC the HDMI-only subtitle is used; the id is stored on the row so later
            // summary refreshes use the same format.
            int subTitleStringId = R.string.monitor_strings_settings_hdr_mode_sub_title_txt;
            if (!DeviceProperty.isUvcAvailable(getPreferences())) {
                subTitleStringId =
                        R.string.monitor_strings_settings_hdr_mode_sub_title_hdmi_only_txt;
            }
            mColorSpaceAndHdrModeItemView = initializeTextView(R.id.color_space_and_hdr_mode,
                    R.string.monitor_strings_settings_color_space_and_hdr_mode_title_txt,
                    getSummaryText(Preferences.KeyEnum.COLOR_SPACE_AND_HDR_MODE, subTitleStringId));
            mColorSpaceAndHdrModeItemView.preferencesKey =
                    Preferences.KeyEnum.COLOR_SPACE_AND_HDR_MODE;
            mColorSpaceAndHdrModeItemView.subTitleStringId = subTitleStringId;
            getItemViewList().add(mColorSpaceAndHdrModeItemView);
        }

        mAudioOutputItemView = initializeTextView(R.id.audio_output,
                R.string.monitor_strings_settings_audio_output_title_txt,
                getSummaryText(Preferences.KeyEnum.AUDIO_OUTPUT));
        mAudioOutputItemView.preferencesKey = Preferences.KeyEnum.AUDIO_OUTPUT;
        getItemViewList().add(mAudioOutputItemView);

        // This row gets no preferencesKey; its description is a fixed string, and a click opens
        // SettingsFalseColorActivity instead of a dialog.
        mCustomizedFalseColorItemView = initializeTextView(R.id.false_color_customization,
                R.string.monitor_strings_settings_false_color_customization_title_txt,
                R.string.monitor_strings_settings_false_color_customization_description_txt);
        getItemViewList().add(mCustomizedFalseColorItemView);

        // add switch ItemView
        mZoomIndicatorTimeoutItemView = initializeSwitch(R.id.zoom_indicator_timeout,
                R.string.monitor_strings_settings_zoom_indicator_timeout_title_txt,
                R.string.monitor_strings_settings_zoom_indicator_timeout_sub_title_txt);
        // Switch rows take a KeyBoolean as their key, while the text rows take a KeyEnum.
        mZoomIndicatorTimeoutItemView.preferencesKey = Preferences.KeyBoolean.ZOOM_INDICATOR_TIMEOUT;
        getItemViewList().add(mZoomIndicatorTimeoutItemView);

        mZoomIndicatorCustomizationItemView = initializeSwitch(R.id.zoom_indicator_customization,
                R.string.monitor_strings_zoom_indicator_customization_title_txt,
                R.string.monitor_strings_settings_zoom_indicator_customization_sub_title_txt);
        mZoomIndicatorCustomizationItemView.preferencesKey =
                Preferences.KeyBoolean.ENABLE_ZOOM_INDICATOR_CUSTOMIZATION;
        getItemViewList().add(mZoomIndicatorCustomizationItemView);

        // Although it sits among the zoom switches, this is a text row edited through the enum
        // dialog like the display rows.
        mZoomDoubleTapScaleItemView = initializeTextView(R.id.zoom_double_tap_scale,
                R.string.monitor_strings_settings_zoom_double_tap_magnification_title_txt,
                getSummaryText(Preferences.KeyEnum.ZOOM_DOUBLE_TAP_SCALE));
        mZoomDoubleTapScaleItemView.preferencesKey = Preferences.KeyEnum.ZOOM_DOUBLE_TAP_SCALE;
        getItemViewList().add(mZoomDoubleTapScaleItemView);

        // Brightness is applied and initializeSettings runs last, after every row has been added
        // to the item list.
        BrightnessController brightnessController = new BrightnessController(this);
        brightnessController.applyStoredBrightnessValue();
        initializeSettings();
    }

    private String getPreferenceText(Preferences.KeyInt key) {
        return String.valueOf(getPreferences().getInt(key));
    }

    private String getSettingsSystemText(SettingsSystem.KeyInt key) {
        return String.valueOf(getSettingsSystem().getInt(key));
    }

    /**
     * Initialize settings.
     */
    private void initializeSettings() {
        LogUtil.d(TAG, ".initializeSettings()");

        initializeSwitchStatus();
        initializeProgressBar();

        // The done flag is set last, so switch changes made while syncing return early in
        // onCheckedChanged.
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
        // Changes fired before initializeSettings finishes come from set-up, not from the user.
        if (!isInitializeSettingsDone()) {
            return;
        }

        int id = (int) buttonView.getTag();

        switch (id) {
            default:
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        int id = (int) seekBar.getTag();
        switch (id) {
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        LogUtil.d(TAG, ".onClick() view.getTag()=" + view.getTag());
        super.onClick(view);

        // The tag holds the row's layout id, so each case matches the id the row was initialized
        // with.
        switch ((int) view.getTag()) {
            case R.id.preview_size: {
                // Preview size offers a fixed list of three constants in this order rather than
                // every value of its enum; frame rate below likewise offers two.
                Enum[] itemArray = {
                        Preferences.KeyEnum.PreviewSize.UP_TO_4K,
                        Preferences.KeyEnum.PreviewSize.UP_TO_FHD,
                        Preferences.KeyEnum.PreviewSize.UP_TO_HD
                };

                openSelectEnumValueDialog(mPreviewSizeItemView, itemArray);
                break;
            }
            case R.id.preview_frame_rate: {
                Enum[] itemArray = {
                        Preferences.KeyEnum.PreviewFps.UP_TO_60,
                        Preferences.KeyEnum.PreviewFps.UP_TO_30,
                };

                openSelectEnumValueDialog(mPreviewFrameRateItemView, itemArray);
                break;
            }
            // The remaining enum rows offer every constant of their enum via values(), in
            // declaration order.
            case R.id.color_space_and_hdr_mode: {
                openSelectEnumValueDialog(mColorSpaceAndHdrModeItemView,
                        Preferences.KeyEnum.ColorSpaceAndHdrMode.values());
                break;
            }
            case R.id.zoom_double_tap_scale: {
                openSelectEnumValueDialog(mZoomDoubleTapScaleItemView,
                        Preferences.KeyEnum.ZoomDoubleTapScale.values());
                break;
            }
            case R.id.audio_output: {
                openSelectEnumValueDialog(mAudioOutputItemView,
                        Preferences.KeyEnum.AudioOutput.values());
                break;
            }
            case R.id.false_color_customization: {
                // Opens a separate screen; nothing on this screen is refreshed on return.
                Intent intent = new Intent(this, SettingsFalseColorActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Delegates with both bounds set to the no-limit sentinel, so any parsed value is accepted.
     */
    private void openChangeIntValueDialog(ItemView itemView) {
        openChangeIntValueDialog(itemView, CHANGE_INT_VALUE_NO_LIMIT, CHANGE_INT_VALUE_NO_LIMIT);
    }

    private void openChangeIntValueDialog(ItemView itemView, final int min, final int max) {
        // Captured for the OK handler, which writes the accepted text back into the row's
        // description.
        final TextView textDesc = itemView.desc;

        Enum key;
        final int value;

        // A row with a preferencesKey reads from Preferences, otherwise from SettingsSystem via
        // settingsSystemKey; either key must be a KeyInt for these casts to hold.
        if (itemView.preferencesKey != null) {
            key = itemView.preferencesKey;
            value = getPreferences().getInt((Preferences.KeyInt) key);

        } else {
            key = itemView.settingsSystemKey;
            value = getSettingsSystem().getInt((SettingsSystem.KeyInt) key);
        }

        // Digits only and at most six characters, so the parsed value stays between 0 and 999999,
        // well inside int range; the cursor is placed after the current value.
        final EditText editText = new EditText(this);
        editText.setText(String.valueOf(value));
        editText.setSingleLine();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(
                new InputFilter[]{new InputFilter.LengthFilter(6)});
        editText.setSelection(editText.getText().length());

        new AlertDialog.Builder(this)
                .setTitle(itemView.title.getText())
                .setView(editText)
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                String inputValue = editText.getText().toString();
                                // An empty field counts as 0, which is then range-checked like any
                                // other value.
                                if (TextUtils.isEmpty(inputValue)) {
                                    inputValue = "0";
                                }

                                boolean isOutOfRange = false;
                                int inputIntValue = Integer.parseInt(inputValue);

                                // Worked case: with min 1, max 100 and input 150, the max check
                                // fails, nothing is saved, a centered long toast shows 1 and 100,
                                // and the dialog still closes.
                                if (min != CHANGE_INT_VALUE_NO_LIMIT && inputIntValue < min) {
                                    isOutOfRange = true;
                                }

                                if (max != CHANGE_INT_VALUE_NO_LIMIT && max < inputIntValue) {
                                    isOutOfRange = true;
                                }

                                if (isOutOfRange) {
                                    String message = getString(
                                            R.string.settings_debug_dialog_error_toast_txt,
                                            min, max);
                                    Toast toast =
                                            Toast.makeText(SettingsMonitorActivity.this, message,
                                                    Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                } else {
                                    // Writes to the same store the value was read from, chosen
                                    // again by whether preferencesKey is set.
                                    if (itemView.preferencesKey != null) {
                                        getPreferences().putInt((Preferences.KeyInt) key,
                                                Integer.parseInt(inputValue));

                                    } else {
                                        getSettingsSystem().putInt((SettingsSystem.KeyInt) key,
                                                Integer.parseInt(inputValue));
                                    }

                                    // The description shows the entered text as typed, so input
                                    // "007" displays 007 while 7 is stored.
                                    textDesc.setText(inputValue);
                                }

                                dialog.dismiss();
                            }
                        })
                .show();
    }

    private void openSelectEnumValueDialog(ItemView itemView, Enum[] itemArray) {
        // The row's key must be a KeyEnum; rows with a KeyBoolean or with no key cannot use this
        // dialog.
        final Preferences.KeyEnum preferenceKey = (Preferences.KeyEnum) itemView.preferencesKey;

        String[] items = getItemTextArray(itemArray);
        List<Integer> valueList = getIndexList(itemArray);

        // The dialog receives the constants' labels, their ordinals and the stored value's ordinal
        // as the current choice; on selection, which indexes the key's full enum array, and the
        // row summary is rebuilt from the newly stored value.
        openBaseSettingsDialog(itemView, items, valueList,
                getPreferences().getEnum(preferenceKey).ordinal(),
                new BaseSettingsDialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPreferences()
                                .putEnum(preferenceKey, preferenceKey.getEnumArray()[which]);
                        updateSummaryTextDesc(itemView);
                    }
                });
    }

    /**
     * Plain summary: the stored constant's toString, with no subtitle format applied.
     */
    private String getSummaryText(Enum<?> key) {
        return getPreferences().getEnum((Preferences.KeyEnum) key).toString();
    }

    /**
     * -1 means no subtitle. With both a key and a subtitle, the subtitle is formatted with the
     * stored constant's text; a key alone gives that text; a subtitle alone gives the unformatted
     * string; with neither the result is null.
     */
    private String getSummaryText(Enum<?> key, int subTitleStringId) {
        if (key != null && subTitleStringId != -1) {
            return getString(subTitleStringId,
                    getPreferences().getEnum((Preferences.KeyEnum) key).toString());
        } else if (key != null && subTitleStringId == -1) {
            return getPreferences().getEnum((Preferences.KeyEnum) key).toString();
        } else if (key == null && subTitleStringId != -1) {
            return getString(subTitleStringId);
        }
        return null;
    }

    private void updateSummaryTextDesc(ItemView itemView) {
        // Uses the row's stored subTitleStringId, so the HDR row keeps its subtitle format after a
        // change.
        itemView.desc.setText(getSummaryText(itemView.preferencesKey, itemView.subTitleStringId));
    }

    /**
     * Ordinals in the order given; for example, the frame-rate pair yields UP_TO_60's ordinal,
     * then UP_TO_30's, which need not be 0 and 1.
     */
    private List<Integer> getIndexList(Enum[] itemArray) {
        List<Integer> valueList = new ArrayList<Integer>();
        for (int i = 0; i < itemArray.length; i++) {
            valueList.add(itemArray[i].ordinal());
        }
        return valueList;
    }

    /**
     * Labels come from each constant's toString, matching the summaries built by getSummaryText.
     */
    private String[] getItemTextArray(Enum[] itemArray) {
        String[] items = new String[itemArray.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = itemArray[i].toString();
        }
        return items;
    }
}
