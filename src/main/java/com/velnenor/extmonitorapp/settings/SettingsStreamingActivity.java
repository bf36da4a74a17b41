/*
 * Builds the streaming settings screen: onCreate creates each row (categories, account, RTMP
 * endpoint, video, audio and other items), binds most rows to a preference key and adds every row
 * to the base activity's item list, then marks set-up as done. Clicks reach onClick keyed by the
 * view's Integer tag, which opens a selection dialog, a Google account or live-event flow through
 * GoogleApiHelper, or another activity. A selection dialog writes the chosen enum back to
 * Preferences and refreshes that row's summary. The YouTube rows and the helper exist only when
 * CtaUtils reports its package is not installed; otherwise the rows are hidden and the helper
 * field stays null, so every helper call is skipped. The RTMP URL must match an rtmp or rtmps
 * scheme before it can be saved, and a nested dialog fragment resets the stored settings and
 * recreates the host activity.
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
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.AudioBitrate;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.AudioChannel;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.AudioSampleRate;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.NetworkUsage;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.StreamingAccount;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.StreamingVideoFps;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.StreamingVideoQuality;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.StreamingVideoResolution;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyInt;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyString;
import com.velnenor.extmonitorapp.preferences.SettingsSystem;
import com.velnenor.extmonitorapp.streaming.youtube.GoogleApiHelper;
import com.velnenor.extmonitorapp.util.CtaUtils;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.util.TextInputUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Settings activity for streaming.
 */
public class SettingsStreamingActivity extends BaseSettingsActivity {
    private static final String TAG = "SettingsStreamingActivity";

    private BaseSettingsActivity.ItemView mCategoryAccountItemView;
    private BaseSettingsActivity.ItemView mConnectToSelectView;

    private BaseSettingsActivity.ItemView mYoutubeAccountView;
    private BaseSettingsActivity.ItemView mYoutubeLiveEventView;
    private BaseSettingsActivity.ItemView mRtmpUrlItemView;
    private BaseSettingsActivity.ItemView mRtmpStreamKeyItemView;


    /**
     * Stays null when CtaUtils.isCtaPackageInstalled is true, and every use below checks for null
     * first, so the YouTube flows simply do nothing in that case.
     */
    private GoogleApiHelper mGoogleApiHelper = null;

    /**
     * Sentinel meaning "no bound" for the min and max of openChangeIntValueDialog, so
     * Integer.MIN_VALUE itself cannot be used as a real bound.
     */
    private static final int CHANGE_INT_VALUE_NO_LIMIT = Integer.MIN_VALUE;

    private BaseSettingsActivity.ItemView mCategoryVideoItemView;
    private BaseSettingsActivity.ItemView mCategoryAudioItemView;
    private BaseSettingsActivity.ItemView mVideoResolutionItemView;
    private BaseSettingsActivity.ItemView mVideoFpsItemView;
    private BaseSettingsActivity.ItemView mVideoQualityItemView;
    private BaseSettingsActivity.ItemView mAudioBitrateItemView;
    private BaseSettingsActivity.ItemView mAudioSampleRateView;
    private BaseSettingsActivity.ItemView mAudioChannelItemView;
    private BaseSettingsActivity.ItemView mCategoryOtherItemView;
    private BaseSettingsActivity.ItemView mNetworkSettingItemView;
    private BaseSettingsActivity.ItemView mNotesOnUseItemView;
    private BaseSettingsActivity.ItemView mPrivacyPolicyItemView;


    private static final String RTMP_REGEX_FORMAT = "^(rtmp|rtmps)://.*$";
    /**
     * Character class for the RTMP fields: one or more letters, digits or the listed URL
     * punctuation, and nothing else.
     */
    private static final String REGEX_CHARACTER = "^[" +
                                                  "-_.!~*\\\\'()" +
                                                  "a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+$";

    /**
     * One shared filter array used by both the URL and the stream key fields; the second filter is
     * built from REGEX_CHARACTER.
     */
    private static final InputFilter[] INPUT_FILTER = new InputFilter[]{
            new TextInputUtil.LineFeedFilter(),
            new TextInputUtil.AvailableCharFilter(REGEX_CHARACTER),
    };

    /**
     * Each row is created, tagged with its key and added to getItemViewList in layout order, and
     * only then is initializeSettings run, so the base class sees a complete list when it sets up
     * switches and progress bars.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, ".onCreate()");
        setContentView(R.layout.settings_streaming_activity);

        mCategoryAccountItemView = initializeCategory(R.id.category_account,
                R.string.monitor_strings_settings_category_account_txt);
        getItemViewList().add(mCategoryAccountItemView);

        // Decides once whether the YouTube rows exist at all; onClick checks the same condition
        // again and also guards on mGoogleApiHelper being null.
        if (!CtaUtils.isCtaPackageInstalled(this)) {
            mGoogleApiHelper = new GoogleApiHelper();

            mConnectToSelectView = initializeTextView(R.id.connect_to,
                    R.string.monitor_strings_settings_connect_to_title_txt,
                    getSummaryText(KeyEnum.STREAMING_ACCOUNT));
            // The preference key stored on a row is what openSelectEnumValueDialog and
            // updateSummaryTextDesc later read to find the value to show and save.
            mConnectToSelectView.preferencesKey = KeyEnum.STREAMING_ACCOUNT;
            getItemViewList().add(mConnectToSelectView);

            mYoutubeAccountView = initializeTextView(R.id.youtube_account,
                    R.string.monitor_strings_settings_youtube_account_title_txt,
                    getPreferenceText(KeyString.YOUTUBE_ACCOUNT,
                                      R.string.monitor_strings_settings_values_empty_txt));
            mYoutubeAccountView.preferencesKey = KeyString.YOUTUBE_ACCOUNT;
            getItemViewList().add(mYoutubeAccountView);


            mYoutubeLiveEventView = initializeTextView(R.id.youtube_live_event,
                    R.string.monitor_strings_settings_youtube_live_event_title_txt,
                    getPreferenceText(KeyString.YOUTUBE_LIVE_EVENT,
                                      R.string.monitor_strings_settings_values_empty_txt));
            mYoutubeLiveEventView.preferencesKey = KeyString.YOUTUBE_LIVE_EVENT;
            getItemViewList().add(mYoutubeLiveEventView);

            // An empty stored account name means no one is signed in, so the live event row stays
            // disabled until an account is present.
            if (TextUtils.isEmpty(getPreferenceText(KeyString.YOUTUBE_ACCOUNT))) {
                mYoutubeLiveEventView.setEnabled(false);
            }

        } else {
            // When the package is installed the three rows are hidden and never created or added
            // to the item list, so their ItemView fields stay null.
            setVisibilityToGone(R.id.connect_to);
            setVisibilityToGone(R.id.youtube_account);
            setVisibilityToGone(R.id.youtube_live_event);
        }

        String rtmpUrl = getPreferenceText(KeyString.RTMP_URL);
        // The scheme string is passed to the edit row for the URL field only; the stream key row
        // passes null instead.
        String rtmpScheme = getString(R.string.monitor_strings_streaming_rtmp_scheme_txt);

        // The URL field uses a visible-password input type and has a listener whose
        // canEditTextSaved must return true before the text can be saved, while the stream key
        // uses a masked password type and has no listener.
        mRtmpUrlItemView = initializeEditTextView(R.id.rtmp_url,
                                   R.string.monitor_strings_settings_rtmp_url_txt,
                                   rtmpUrl,
                                   InputType.TYPE_CLASS_TEXT |
                                   InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                                   rtmpScheme,
                                   INPUT_FILTER,
                                   mRtmpUrlEditTextViewListener);
        mRtmpUrlItemView.preferencesKey = KeyString.RTMP_URL;
        getItemViewList().add(mRtmpUrlItemView);


        mRtmpStreamKeyItemView = initializeEditTextView(R.id.rtmp_stream_key,
                                   R.string.monitor_strings_settings_rtmp_stream_key_txt,
                                   getPreferenceText(KeyString.RTMP_STREAM_KEY),
                                   InputType.TYPE_CLASS_TEXT |
                                   InputType.TYPE_TEXT_VARIATION_PASSWORD,
                                   null,
                                   INPUT_FILTER,
                                   null);
        mRtmpStreamKeyItemView.preferencesKey = KeyString.RTMP_STREAM_KEY;
        getItemViewList().add(mRtmpStreamKeyItemView);


        mCategoryVideoItemView = initializeCategory(R.id.category_video,
                R.string.monitor_strings_settings_category_video_txt);
        getItemViewList().add(mCategoryVideoItemView);

        mCategoryAudioItemView = initializeCategory(R.id.category_audio,
                R.string.monitor_strings_settings_category_audio_txt);
        getItemViewList().add(mCategoryAudioItemView);


        mVideoResolutionItemView = initializeTextView(R.id.video_resolution,
                R.string.monitor_strings_settings_video_resolution_title_txt,
                getSummaryText(KeyEnum.STREAMING_VIDEO_RESOLUTION));
        mVideoResolutionItemView.preferencesKey = KeyEnum.STREAMING_VIDEO_RESOLUTION;
        getItemViewList().add(mVideoResolutionItemView);

        mVideoFpsItemView = initializeTextView(R.id.video_fps,
                R.string.monitor_strings_settings_video_fps_title_txt,
                getSummaryText(KeyEnum.STREAMING_VIDEO_FPS));
        mVideoFpsItemView.preferencesKey = KeyEnum.STREAMING_VIDEO_FPS;
        getItemViewList().add(mVideoFpsItemView);

        mVideoQualityItemView = initializeTextView(R.id.video_quality,
                R.string.monitor_strings_settings_video_quality_title_txt,
                getSummaryText(KeyEnum.STREAMING_VIDEO_QUALITY));
        mVideoQualityItemView.preferencesKey = KeyEnum.STREAMING_VIDEO_QUALITY;
        getItemViewList().add(mVideoQualityItemView);


        mAudioBitrateItemView = initializeTextView(R.id.audio_bitrate,
                R.string.monitor_strings_settings_audio_bitrate_title_txt,
                getSummaryText(KeyEnum.STREAMING_AUDIO_BITRATE));
        mAudioBitrateItemView.preferencesKey = KeyEnum.STREAMING_AUDIO_BITRATE;
        getItemViewList().add(mAudioBitrateItemView);


        mAudioSampleRateView = initializeTextView(R.id.audio_sample_rate,
                R.string.monitor_strings_settings_audio_sample_rate_title_txt,
                getSummaryText(KeyEnum.STREAMING_AUDIO_SAMPLE_RATE));
        mAudioSampleRateView.preferencesKey = KeyEnum.STREAMING_AUDIO_SAMPLE_RATE;
        getItemViewList().add(mAudioSampleRateView);


        mAudioChannelItemView = initializeTextView(R.id.audio_channel,
                R.string.monitor_strings_settings_audio_channel_title_txt,
                getSummaryText(KeyEnum.STREAMING_AUDIO_CHANNEL));
        mAudioChannelItemView.preferencesKey = KeyEnum.STREAMING_AUDIO_CHANNEL;
        getItemViewList().add(mAudioChannelItemView);


        mCategoryOtherItemView = initializeCategory(R.id.category_other,
                R.string.monitor_strings_settings_category_other_txt);
        getItemViewList().add(mCategoryOtherItemView);

        mNetworkSettingItemView = initializeTextView(R.id.network_setting,
                R.string.monitor_strings_settings_network_usage_txt,
                getSummaryText(KeyEnum.NETWORK_USAGE,
                        R.string.monitor_strings_settings_network_usage_summary_txt));
        mNetworkSettingItemView.preferencesKey = KeyEnum.NETWORK_USAGE;
        // Setting subTitleStringId lets updateSummaryTextDesc format the refreshed summary with
        // the same string used here, so the row keeps its wording after a change.
        mNetworkSettingItemView.subTitleStringId = R.string.monitor_strings_settings_network_usage_summary_txt;
        getItemViewList().add(mNetworkSettingItemView);

        // A summary of -1 is passed for the two link rows, which only open another activity and
        // have no preference key.
        mNotesOnUseItemView = initializeTextView(R.id.notes_on_use,
                R.string.monitor_strings_settings_notes_on_use_streaming_txt, -1);
        getItemViewList().add(mNotesOnUseItemView);

        mPrivacyPolicyItemView = initializeTextView(R.id.privacy_policy,
                R.string.monitor_strings_streaming_privacy_policy_title_txt, -1);
        getItemViewList().add(mPrivacyPolicyItemView);


        // Applies the stored brightness level to this screen before settings initialisation
        // completes.
        new BrightnessController(this).applyStoredBrightnessValue();
        initializeSettings();
    }

    /**
     * Converts the stored int to its decimal text, for example 30 becomes "30".
     */
    private String getPreferenceText(KeyInt key) {
        return String.valueOf(getPreferences().getInt(key));
    }

    private String getPreferenceText(KeyString key) {
        return getPreferences().getString(key);
    }

    /**
     * Falls back to the given string resource when the stored text is null or empty, so an unset
     * account or live event shows the placeholder text instead of a blank.
     */
    private String getPreferenceText(KeyString key, int id) {
        String setting = getPreferenceText(key);
        if (TextUtils.isEmpty(setting)) {
            setting = getString(id);
        }
        return setting;
    }

    /**
     * Same conversion as the KeyInt overload, but reads the SettingsSystem store instead of
     * Preferences.
     */
    private String getSettingsSystemText(SettingsSystem.KeyInt key) {
        return String.valueOf(getSettingsSystem().getInt(key));
    }

    /**
     * Switch and progress-bar state are set first, and the done flag comes last, so change
     * callbacks raised during set-up are ignored by onCheckedChanged.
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
    protected void onPause() {
        super.onPause();
        // Stops the helper's background work whenever the screen leaves the foreground; the helper
        // is null in the installed-package case, so the call is skipped.
        if (mGoogleApiHelper != null) {
            mGoogleApiHelper.stopInternalThreads();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The base handler always runs first; this override then ignores events until set-up is done,
     * and it has no case of its own yet.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        super.onCheckedChanged(buttonView, isChecked);
        if (!isInitializeSettingsDone()) {
            return;
        }
        // The cast requires every switch reaching here to carry an Integer tag, or a
        // ClassCastException is thrown.
        int id = (Integer) buttonView.getTag();
        switch (id) {
            default:
                // Do nothing.
                break;
        }
    }

    /**
     * Delegates to the base class and then switches on the seek bar's Integer tag, with no case of
     * its own yet.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        int id = (Integer) seekBar.getTag();
        switch (id) {
            default:
                // Do nothing.
                break;
        }
    }

    /**
     * Dispatches on the view's tag, which must be an Integer equal to the row's layout id, as the
     * case labels are R.id values.
     */
    @Override
    public void onClick(View view) {
        LogUtil.d(TAG, ".onClick() view.getTag()=" + view.getTag());
        super.onClick(view);
        int id = (Integer) view.getTag();
        switch (id) {
            case R.id.connect_to:
                // The package check is repeated so a click on the row never opens the account
                // choice when the YouTube rows were not set up.
                if (!CtaUtils.isCtaPackageInstalled(this)) {
                    openSelectEnumValueDialog(mConnectToSelectView, StreamingAccount.values());
                }
                break;
            case R.id.youtube_account:
                if (mGoogleApiHelper != null) {
                    String accountName =
                        getPreferenceText(KeyString.YOUTUBE_ACCOUNT);
                    // With no stored account the tap starts a login; with one it offers removal
                    // and passes along the stored live event text.
                    if (TextUtils.isEmpty(accountName)) {
                        mGoogleApiHelper.openLoginAccountDialog(this);
                    } else {
                        String events =
                            getPreferenceText(KeyString.YOUTUBE_LIVE_EVENT);
                        mGoogleApiHelper.openRemoveAccountDialog(this, accountName, events);
                    }
                }
                break;
            case R.id.youtube_live_event:
                if (mGoogleApiHelper != null) {
                    mGoogleApiHelper.startYoutubeLiveEventRequest(this);
                }
                break;
            // Only three resolutions are offered here, not the enum's full value list.
            case R.id.video_resolution:
                StreamingVideoResolution[] videoResolution = {
                        StreamingVideoResolution._3840_2160,
                        StreamingVideoResolution._1920_1080,
                        StreamingVideoResolution._1280_720};
                openSelectEnumValueDialog(mVideoResolutionItemView, videoResolution);
                break;
            case R.id.video_fps:
                openSelectEnumValueDialog(mVideoFpsItemView, StreamingVideoFps.values());
                break;
            case R.id.video_quality:
                // Video quality passes its own label array from valuesWithBitrate, so the dialog
                // shows those strings instead of each value's toString.
                openSelectEnumValueDialog(mVideoQualityItemView,
                        StreamingVideoQuality.values(),
                        StreamingVideoQuality.valuesWithBitrate());
                break;
            case R.id.audio_bitrate:
                openSelectEnumValueDialog(mAudioBitrateItemView, AudioBitrate.values());
                break;
            case R.id.audio_sample_rate:
                openSelectEnumValueDialog(mAudioSampleRateView, AudioSampleRate.values());
                break;
            case R.id.audio_channel:
                openSelectEnumValueDialog(mAudioChannelItemView, AudioChannel.values());
                break;
            case R.id.network_setting:
                openSelectEnumValueDialog(mNetworkSettingItemView, NetworkUsage.values());
                break;
            case R.id.notes_on_use:
                startActivity(new Intent(this, SettingsNotesOfUseActivity.class));
                break;
            case R.id.privacy_policy:
                startActivity(new Intent(this, SettingsPrivacyPolicyActivity.class));
                break;
            default:
                // Do nothing.
                break;
        }
    }

    /**
     * Gate for saving the RTMP URL: on a mismatch it shows a centred long toast and returns false,
     * so the text is not saved; otherwise it returns true.
     */
    BaseSettingsActivity.EditTextViewListener mRtmpUrlEditTextViewListener =
            new BaseSettingsActivity.EditTextViewListener() {
        @Override
        public boolean canEditTextSaved() {
            String newStr = mRtmpUrlItemView.editText.getText().toString();
            LogUtil.d(TAG, "canEditTextSaved() newStr="
                + newStr);

            if (!Pattern.matches(RTMP_REGEX_FORMAT, newStr)) {
                Toast toast = Toast.makeText(SettingsStreamingActivity.this,
                        getString(R.string.monitor_strings_settings_rtmp_url_error_toast_txt),
                                            Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                return false;
            }

            return true;
        }
    };

    /**
     * Opens the integer dialog with both bounds set to the no-limit sentinel, so any parsed value
     * is accepted.
     */
    private void openChangeIntValueDialog(BaseSettingsActivity.ItemView targetItemView) {
        openChangeIntValueDialog(targetItemView, CHANGE_INT_VALUE_NO_LIMIT, CHANGE_INT_VALUE_NO_LIMIT);
    }

    /**
     * Reads the current int from Preferences when the row has a preferencesKey, otherwise from
     * SettingsSystem through settingsSystemKey, and on OK writes the new value back to the same
     * store.
     */
    private void openChangeIntValueDialog(BaseSettingsActivity.ItemView targetItemView, final int min,
                                            final int max) {
        final TextView textDesc = targetItemView.desc;
        Enum key = null;
        int value;
        if (targetItemView.preferencesKey != null) {
            key = targetItemView.preferencesKey;
            value = getPreferences().getInt((KeyInt) key);
        } else {
            key = targetItemView.settingsSystemKey;
            value = getSettingsSystem().getInt((SettingsSystem.KeyInt) key);
        }

        final EditText editText = new EditText(this);
        editText.setText(String.valueOf(value));
        editText.setSingleLine();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Numeric input with at most 6 characters means the longest entry is 999999, which
        // Integer.parseInt can hold.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        // Puts the cursor after the current value so typing adds to the end of it.
        editText.setSelection(editText.getText().length());

        final Enum preferenceKey = key;
        new AlertDialog.Builder(this)
                .setTitle(targetItemView.title.getText())
                .setView(editText)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newStr = editText.getText().toString();
                        // An empty field counts as 0, so clearing the box and pressing OK stores 0
                        // if 0 is within the bounds.
                        if (TextUtils.isEmpty(newStr)) {
                            newStr = "0";
                        }
                        int newvalue = Integer.parseInt(newStr);
                        boolean isOutOfRange = false;
                        // Each bound is checked only when it differs from the sentinel; for
                        // example, with min 0 and max 100 an entry of 150 sets isOutOfRange and
                        // nothing is stored.
                        if (min != CHANGE_INT_VALUE_NO_LIMIT && newvalue < min) {
                            isOutOfRange = true;
                        }
                        if (max != CHANGE_INT_VALUE_NO_LIMIT && max < newvalue) {
                            isOutOfRange = true;
                        }
                        // On an out-of-range value the message is formatted with the min and max,
                        // and the dialog still closes, so the entry is dropped and the old value
                        // stays.
                        if (isOutOfRange) {
                            Toast toast = Toast.makeText(SettingsStreamingActivity.this,
                                    getString(R.string.settings_debug_dialog_error_toast_txt,
                                            min, max),
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        } else {
                            // The store is picked again from the row's preferencesKey, matching
                            // the choice made when the dialog opened.
                            if (targetItemView.preferencesKey != null) {
                                getPreferences().putInt((KeyInt) preferenceKey,
                                        Integer.parseInt(newStr));
                            } else {
                                getSettingsSystem().putInt((SettingsSystem.KeyInt) preferenceKey,
                                        Integer.parseInt(newStr));
                            }
                            textDesc.setText(newStr);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Uses each value's toString as its label by passing null for the summary strings.
     */
    private void openSelectEnumValueDialog(BaseSettingsActivity.ItemView targetItemView,
            Enum[] values
            ) {
        openSelectEnumValueDialog(targetItemView,values, null);
    }

    /**
     * Builds the label list and the ordinal list for the offered values, marks the stored value as
     * selected, and on a click saves the matching enum and refreshes the row's summary.
     */
    private void openSelectEnumValueDialog(BaseSettingsActivity.ItemView targetItemView,
            Enum[] values,
            String[] summaryStrings
            ) {
        final Enum preferenceKey = targetItemView.preferencesKey;
        // Ordinals of the offered values, so a subset such as the three resolutions keeps each
        // value's place in the full enum.
        List<Integer> indexList = getIndexList(values);
        String[] summaryStringsArray = null;
        if (summaryStrings == null) {
            summaryStringsArray = getItemTextArray(values);
        } else {
            summaryStringsArray = summaryStrings;
        }
        // The preselected entry is the ordinal of the currently stored enum value.
        int selectIndex = getPreferences().getEnum((KeyEnum) preferenceKey).ordinal();
        openBaseSettingsDialog(targetItemView, summaryStringsArray, indexList, selectIndex,
                new BaseSettingsDialogListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is used as an index into the key's full enum array, so it must be that
                // array's index for the chosen value.
                getPreferences().putEnum((KeyEnum) preferenceKey,
                        ((KeyEnum) preferenceKey).getEnumArray()[which]);
                updateSummaryTextDesc(targetItemView);
            }
        });

    }

    /**
     * Returns the stored enum value's toString as the row summary.
     */
    private String getSummaryText(Enum<?> preferenceKey) {
        String summaryText = getPreferences().getEnum((KeyEnum) preferenceKey).toString();
        return summaryText;
    }

    /**
     * A resource id of -1 means "no format string". With both key and format, the enum text is
     * inserted into the format; with only the key, the plain enum text is returned; with only the
     * format, the bare string is returned; with neither, the result is null.
     */
    private String getSummaryText(Enum<?> preferenceKey, int addSummary) {
        if ((preferenceKey != null) && (addSummary != -1)) {
            return getString(addSummary, getPreferences().getEnum((KeyEnum) preferenceKey).toString());
        } else if ((preferenceKey != null) && (addSummary == -1)) {
            return getPreferences().getEnum((KeyEnum) preferenceKey).toString();
        } else if ((preferenceKey == null) && (addSummary != -1)) {
            return getString(addSummary);
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the summary with the row's subTitleStringId, so the network row keeps its formatted
     * wording.
     */
    private void updateSummaryTextDesc(BaseSettingsActivity.ItemView targetItemView) {
        targetItemView.desc.setText(getSummaryText(
                targetItemView.preferencesKey, targetItemView.subTitleStringId));
    }

    /**
     * Returns each value's ordinal in array order, for example [_3840_2160, _1920_1080, _1280_720]
     * gives their three ordinals in the enum.
     */
    private List<Integer> getIndexList(Enum[] array) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < array.length; i++) {
            list.add(array[i].ordinal());
        }
        return list;
    }

    /**
     * Labels in the same order as getIndexList, so position i in both lists describes the same
     * value.
     */
    private String[] getItemTextArray(Enum[] array) {
        String[] ret = new String[array.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = array[i].toString();
        }
        return ret;
    }

    /**
     * The base class handles the result first; then every result is passed to the helper, when one
     * exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mGoogleApiHelper != null) {
            mGoogleApiHelper.onActivityResult(this, requestCode, resultCode, data);
        }

    }

    /**
     * Confirmation dialog that resets the settings and then recreates the host activity.
     */
    public static class ResetSettingsDialog extends DialogFragment {
        /**
         * Tag string for this dialog fragment.
         */
        public static final String RESET_SETTINGS_DIALOG_TAG = "ResetSettingsDialogTag";


        /**
         * Builds its dialog through createResetSettingsDialog each time the fragment asks for one.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return createResetSettingsDialog();
        }

        private Dialog createResetSettingsDialog() {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(
                    getString(R.string.monitor_strings_settings_reset_settings_title_txt));
            builder.setMessage(
                    getString(R.string.monitor_strings_settings_reset_settings_dialog_message_txt));
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Settings are reset before recreate so that the new activity instance reads
                    // the default values in its onCreate.
                    Preferences.getInstance(getActivity()).resetSettings();
                    dialog.dismiss();
                    // Recreating the host activity rebuilds every row, so the summaries show the
                    // reset values.
                    getActivity().recreate();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return builder.create();
        }
    }
}
