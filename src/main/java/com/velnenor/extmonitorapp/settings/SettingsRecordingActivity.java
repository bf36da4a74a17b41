/*
 * Lists recording settings as rows whose summaries show the enum values stored in Preferences:
 * video file format and resolution, and audio bitrate, sample rate and channel count. onCreate
 * builds the rows in display order and adds each one to getItemViewList. While the flag is false
 * it hides the data storage rows, then applies stored brightness and finally marks setup done. A
 * tap reaches onClick, which maps the view tag to a row and opens a choice dialog through
 * openBaseSettingsDialog. Picking an entry writes the enum to Preferences and refreshes that row's
 * summary.
 */
package com.velnenor.extmonitorapp.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.brightness.BrightnessController;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings activity for recording setting items
 */
public class SettingsRecordingActivity extends BaseSettingsActivity {

    private static final String TAG = SettingsRecordingActivity.class.getSimpleName();

    /** Flag to enable data storage settings */
    private static final boolean ENABLE_DATA_STORAGE_SETTINGS = false;

    /** ItemView of the category of video setting */
    private ItemView mCategoryVideoItemView;

    /** ItemView of the category of audio setting */
    private ItemView mCategoryAudioItemView;

    /** ItemView of the category of other settings */
    private ItemView mCategoryOtherItemView;

    /** ItemView of data storage event setting */
    private ItemView mDataStorageEventView;

    /** ItemView of the container format item */
    private ItemView mVideoFileFormatItemView;

    /** ItemView of the audio bitrate item */
    private ItemView mAudioBitrateItemView;

    /** ItemView of the audio sampling rate item*/
    private ItemView mAudioSampleRateView;

    /**
     * ItemView of the number of audio sound channel item*/
    private ItemView mAudioChannelItemView;

    /** ItemView of the video resolution */
    private ItemView mVideoResolutionItemView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LogUtil.d(TAG, new String[]{".onCreate()"});

        // Inflated first, because the row setup below works on view ids from this layout.
        setContentView(R.layout.settings_recording_activity);

        // Rows go into getItemViewList in this order: video category, file format, resolution,
        // then audio category, bitrate, sample rate and channel.
        initializeCategoryVideo();

        initializeCategoryAudio();

        if (!ENABLE_DATA_STORAGE_SETTINGS) {
            setVisibilityToGone(R.id.category_other);
            setVisibilityToGone(R.id.data_storage);
        }

        BrightnessController brightnessController = new BrightnessController(this);
        brightnessController.applyStoredBrightnessValue();

        // Runs last, so setInitializeSettingsDone(true) comes after every row has been built.
        initializeSettings();
    }

    private void initializeCategoryVideo() {
        mCategoryVideoItemView = initializeCategory( R.id.category_video,
                R.string.monitor_strings_settings_category_video_txt);

        getItemViewList().add(mCategoryVideoItemView);

        mVideoFileFormatItemView = initializeTextView(
                R.id.video_file_format,
                R.string.monitor_strings_settings_file_format_title_txt,
                getSummaryText(Preferences.KeyEnum.RECORDING_VIDEO_FILE_FORMAT));
        // preferencesKey binds the row to its stored value: the dialog reads and writes through
        // it, and updateSummaryTextDesc formats it.
        mVideoFileFormatItemView.preferencesKey = Preferences.KeyEnum.RECORDING_VIDEO_FILE_FORMAT;

        getItemViewList().add(mVideoFileFormatItemView);

        mVideoResolutionItemView = initializeTextView(
                R.id.video_resolution,
                R.string.monitor_strings_settings_video_resolution_title_txt,
                getSummaryText(Preferences.KeyEnum.RECORDING_VIDEO_RESOLUTION));
        mVideoResolutionItemView.preferencesKey = Preferences.KeyEnum.RECORDING_VIDEO_RESOLUTION;

        getItemViewList().add(mVideoResolutionItemView);
    }

    private void initializeCategoryAudio() {
        mCategoryAudioItemView = initializeCategory( R.id.category_audio,
                R.string.monitor_strings_settings_category_audio_txt);

        getItemViewList().add(mCategoryAudioItemView);

        mAudioBitrateItemView = initializeTextView(
                R.id.audio_bitrate,
                R.string.monitor_strings_settings_audio_bitrate_title_txt,
                getSummaryText(Preferences.KeyEnum.RECORDING_AUDIO_BITRATE));
        mAudioBitrateItemView.preferencesKey = Preferences.KeyEnum.RECORDING_AUDIO_BITRATE;
        getItemViewList().add(mAudioBitrateItemView);

        mAudioSampleRateView = initializeTextView(
                R.id.audio_sample_rate,
                R.string.monitor_strings_settings_audio_sample_rate_title_txt,
                getSummaryText(Preferences.KeyEnum.RECORDING_AUDIO_SAMPLE_RATE));
        mAudioSampleRateView.preferencesKey = Preferences.KeyEnum.RECORDING_AUDIO_SAMPLE_RATE;
        getItemViewList().add(mAudioSampleRateView);

        mAudioChannelItemView = initializeTextView(
                R.id.audio_channel,
                R.string.monitor_strings_settings_audio_channel_title_txt,
                getSummaryText(Preferences.KeyEnum.RECORDING_AUDIO_CHANNEL));
        mAudioChannelItemView.preferencesKey = Preferences.KeyEnum.RECORDING_AUDIO_CHANNEL;
        getItemViewList().add(mAudioChannelItemView);
    }

    private void initializeSettings() {
        LogUtil.d(TAG, new String[]{".initializeSettings()"});

        // Check changes fired while these base-class steps run are ignored by onCheckedChanged,
        // since the done flag is set only afterwards.
        initializeSwitchStatus();

        initializeProgressBar();

        setInitializeSettingsDone(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked){

        super.onCheckedChanged(button, isChecked);

        // Keeps state changes made during setup from being handled as user input.
        if (!isInitializeSettingsDone()) {
            return;
        }

        Object viewTag = button.getTag();
        // The tag is unboxed to int, so every button must carry an Integer tag, and a null tag
        // throws NullPointerException. With no cases, nothing is added beyond the base class
        // handling.
        switch ((int)viewTag) {
            default:
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        super.onStopTrackingTouch(seekBar);

        // The same unboxing rule applies to seek bar tags; this switch adds nothing after the base
        // class handling.
        Object viewTag = seekBar.getTag();
        switch ((int)viewTag) {
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        LogUtil.d(TAG, new String[]{".onClick() view.getTag()=" + view.getTag()});

        super.onClick(view);

        // The tags are the row view ids, so a tap on the bitrate row carries R.id.audio_bitrate
        // and opens a dialog listing every AudioBitrate constant.
        switch ((int)view.getTag()) {

            case R.id.video_file_format:
                openSelectEnumValueDialog(mVideoFileFormatItemView, Preferences.KeyEnum.VideoFileFormat.values());
                break;

            case R.id.audio_bitrate:
                openSelectEnumValueDialog(mAudioBitrateItemView, Preferences.KeyEnum.AudioBitrate.values());
                break;

            case R.id.audio_sample_rate:
                openSelectEnumValueDialog(mAudioSampleRateView, Preferences.KeyEnum.AudioSampleRate.values());
                break;

            case R.id.audio_channel:
                openSelectEnumValueDialog(mAudioChannelItemView, Preferences.KeyEnum.AudioChannel.values());
                break;

            case R.id.data_storage:
                openSelectEnumValueDialog(mDataStorageEventView, Preferences.KeyEnum.DataStorage.values());
                break;

            case R.id.video_resolution:
                // Only these two constants are offered here, instead of the enum's full values().
                Enum[] item = {Preferences.KeyEnum.RecordingVideoResolution._3840_2160, Preferences.KeyEnum.RecordingVideoResolution._1920_1080 };
                openSelectEnumValueDialog(mVideoResolutionItemView, item);
                break;

            default:
                break;
        }
    }

    private void openSelectEnumValueDialog(final ItemView itemView, Enum[] values) {
        // Passing null makes the three-argument version build each label from the constant's
        // toString.
        openSelectEnumValueDialog(itemView, values, null);
    }

    private void openSelectEnumValueDialog(final ItemView itemView, final Enum[] values, String[] itemTexts) {
        Enum preferenceKey = itemView.preferencesKey;

        // The display values are ordinals, not positions: a subset holding constants with ordinals
        // 1 and 3 gives [1, 3].
        List<Integer> displayValueList = getIndexList(values);

        if (itemTexts == null) {
            itemTexts = getItemTextArray(values);
        }

        openBaseSettingsDialog(
                itemView,
                itemTexts,
                displayValueList,
                getPreferences().getEnum((Preferences.KeyEnum)preferenceKey).ordinal(),
                new BaseSettingsDialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Preferences.KeyEnum preferencesKey =
                                (Preferences.KeyEnum)preferenceKey;
                        // which is used as an index into the key's full getEnumArray(), not into
                        // the values passed in. After the write, the row summary is refreshed to
                        // show the new value.
                        getPreferences().putEnum(preferencesKey, preferencesKey.getEnumArray()[which]);
                        updateSummaryTextDesc(itemView);
                    }
                });
    }

    private String getSummaryText(Enum<?> preferencesKey) {
        // Used while the rows are built: the stored enum's toString becomes the row summary.
        return getPreferences().getEnum((Preferences.KeyEnum)preferencesKey).toString();
    }

    private String getSummaryText(Enum<?> preferencesKey, int subTitleId) {
        /*
            1  preferencesKey != null, subTitleId != -1 => ex: "sub Title name=xxx"
            2  preferencesKey != null, subTitleId == -1 => ex: "xxxx"
            3  preferencesKey == null, subTitleId != -1 => ex: "sub Title name without %1$s"
            4  preferencesKey == null, subTitleId == -1 => null
        */
        if (preferencesKey != null && subTitleId != -1) {
            return getString(subTitleId, getPreferences().getEnum((Preferences.KeyEnum)preferencesKey).toString());
        } else if (preferencesKey != null && subTitleId == -1) {
            return getPreferences().getEnum((Preferences.KeyEnum)preferencesKey).toString();
        } else if (preferencesKey == null && subTitleId != -1) {
            return getString(subTitleId);
        }

        return null;
    }

    private void updateSummaryTextDesc(final ItemView itemView) {
        // Takes the row's own subTitleStringId; with a key set and -1 there, the row shows only
        // the enum text, and with neither set the summary receives null.
        itemView.desc.setText(getSummaryText(itemView.preferencesKey, itemView.subTitleStringId));
    }

    /**
     * Returns one ordinal per element in the same order; an empty array gives an empty list.
     */
    private List<Integer> getIndexList(Enum[] values) {
        List<Integer> displayValueList = new ArrayList<Integer>();

        for (int index=0; index < values.length; index++) {
            displayValueList.add(Integer.valueOf(values[index].ordinal()));
        }

        return displayValueList;
    }

    /**
     * The labels line up by position with getIndexList's entries, so label index i names the
     * constant whose ordinal is entry i.
     */
    private String[] getItemTextArray(Enum[] values) {
        String[] itemTexts = new String[values.length];
        for (int index=0; index < itemTexts.length; index++) {
            itemTexts[index] = values[index].toString();
        }
        return itemTexts;
    }
}
