/*
 * Builds a YouTube live broadcast from form values, sends it once the token reload succeeds, and
 * shows a progress dialog and then a result dialog. onSuccessTokenReloadCallBack runs
 * createLiveBroadcast first. When validation fails, that method posts an error dialog and returns
 * null, and no request is sent. Otherwise addLiveBroadcast reports back through
 * mAddLiveEventRequestCallback. On success, that callback stores the created event's title,
 * ingestion URL, stream key and stream ID in Preferences and opens the OK dialog. Dismissing the
 * dialog wired to mDialogListener ends the host activity with RESULT_OK.
 */
package com.velnenor.extmonitorapp.streaming.youtube;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.streaming.youtube.callback.AddLiveEventRequestCallback;
import com.velnenor.extmonitorapp.streaming.youtube.callback.ResultType;

import java.util.Calendar;

/**
 * Create a control to generate a thread that do YouTube add live event request.
 */
public class AddLiveEventThread extends YouTubeThreadBase {

    private static final String TAG = AddLiveEventThread.class.getSimpleName();

    /**
     * Receives the outcome of addLiveBroadcast; an exception is mapped to a ResultType, with
     * ERROR_DATA_IO as the fallback.
     */
    @NonNull
    private final AddLiveEventRequestCallback mAddLiveEventRequestCallback = new AddLiveEventRequestCallback() {

        @Override
        public void onException(Exception e) {
            openErrorDialog(getResultType(e, ResultType.ERROR_DATA_IO));
        }

        @Override
        public void onSuccess(YouTubeEventData data) {
            // Returns early once a stop has been requested, so nothing is saved and no dialog is
            // shown.
            if (stopRequested()) {
                return;
            }
            synchronized (this) {
                // A null result counts as a failure and shows the default error dialog
                // (ERROR_ADD_YOUTUBE_EVENT_RESULT_NG).
                if (data == null) {
                    mHandler.post(() -> openDialog(getDefaultErrorDialogType()));
                    return;
                }

                // The four values are written before the OK dialog is posted. CheckStreamIdThread
                // later reads YOUTUBE_LIVE_EVENT_STREAM_ID from these preferences.
                Preferences preferences = Preferences.getInstance(mActivity);
                preferences.putString(Preferences.KeyString.YOUTUBE_LIVE_EVENT, data.getTitle());
                preferences.putString(Preferences.KeyString.YOUTUBE_LIVE_EVENT_URL, data.getRtmpsIngestionAddress());
                preferences.putString(Preferences.KeyString.YOUTUBE_LIVE_EVENT_KEY, data.getStreamKeyName());
                preferences.putString(Preferences.KeyString.YOUTUBE_LIVE_EVENT_STREAM_ID, data.getStreamId());
                // Only this dialog gets mDialogListener, which leads to onDialogDismiss.
                mHandler.post(
                        () -> openDialog(YouTubeDialog.DialogType.ADD_YOUTUBE_EVENT_RESULT_OK, mDialogListener));
            }
        }
    };

    @NonNull
    private final String mTitle;
    @NonNull
    private final String mDescription;
    @NonNull
    private final Calendar mCalendar;
    @NonNull
    private final GoogleApiHelper.PrivacyValue mPrivacyValue;
    @Nullable
    private final GoogleApiHelper.AudienceValue mAudienceValue;

    @NonNull
    private final GoogleApiHelper.LatencyValue mLatencyValue;

    public AddLiveEventThread(
            @NonNull Activity activity, @NonNull String title, @NonNull String description,
            @NonNull Calendar calendar,
            @NonNull GoogleApiHelper.PrivacyValue privacyValue,
            @Nullable GoogleApiHelper.AudienceValue audienceValue,
            @NonNull GoogleApiHelper.LatencyValue latencyValue) {
        super(activity);
        mTitle = title;
        mDescription = description;
        mCalendar = calendar;
        mPrivacyValue = privacyValue;
        mAudienceValue = audienceValue;
        mLatencyValue = latencyValue;
    }

    @Override
    protected void openProgressDialog() {
        // Closes any dialog already in mDialog so the progress dialog replaces it rather than
        // stacking on top.
        closeDialog();
        mDialog = mYouTubeDialog
                .createDialogBuilder(mActivity, YouTubeDialog.DialogType.ADD_LIVE_EVENT_PROGRESS)
                .create();
        // A touch outside cannot dismiss the progress dialog while the request is running.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    @Override
    protected void onSuccessTokenReloadCallBack() {
        LiveBroadcast liveBroadcast = createLiveBroadcast();
        // Null means validation failed and an error dialog is already posted, so no request is
        // made.
        if (liveBroadcast != null) {
            YouTubeStreamingDataManager.Companion.getInstance(mActivity).getStreamApi()
                    .addLiveBroadcast(liveBroadcast, mAddLiveEventRequestCallback);
        }
    }

    /**
     * Returns null after posting an error dialog when the audience is unselected or the title is
     * empty. The audience check runs first, so if both are missing only the audience error is
     * shown.
     */
    @Nullable
    private LiveBroadcast createLiveBroadcast() {
        YouTubeDialog.DialogType errorType = null;
        if (mAudienceValue == null) {
            errorType = YouTubeDialog.DialogType.ERROR_ADD_YOUTUBE_EVENT_AUDIENCE_UNSELECTED;
        } else if (TextUtils.isEmpty(mTitle)) {
            errorType = YouTubeDialog.DialogType.ERROR_ADD_YOUTUBE_EVENT_EMPTY_TITLE;
        }
        if (errorType != null) {
            final YouTubeDialog.DialogType errorTypeFinal = errorType;
            mHandler.post(() -> openDialog(errorTypeFinal));
            return null;
        }

        LiveBroadcastSnippet snippet = new LiveBroadcastSnippet();
        snippet.setTitle(mTitle);
        // An empty description is left unset instead of being sent as an empty string.
        if (!TextUtils.isEmpty(mDescription)) {
            snippet.setDescription(mDescription);
        }
        // Uses the calendar's instant together with its own time zone, so the scheduled start
        // keeps the user's zone offset.
        snippet.setScheduledStartTime(new DateTime(mCalendar.getTime(), mCalendar.getTimeZone()));

        LiveBroadcastStatus status = new LiveBroadcastStatus();
        status.setPrivacyStatus(mPrivacyValue.getValue());
        // mAudienceValue is known to be non-null here because of the check above.
        status.setSelfDeclaredMadeForKids(mAudienceValue.getValue());

        LiveBroadcastContentDetails contentDetails = new LiveBroadcastContentDetails();
        contentDetails.setEnableLowLatency(mLatencyValue.getEnable());
        contentDetails.setLatencyPreference(mLatencyValue.getValue());
        // Auto start and auto stop are always enabled, regardless of any user choice.
        contentDetails.setEnableAutoStart(true);
        contentDetails.setEnableAutoStop(true);

        LiveBroadcast liveBroadcast = new LiveBroadcast();
        liveBroadcast.setSnippet(snippet);
        liveBroadcast.setStatus(status);
        liveBroadcast.setContentDetails(contentDetails);
        return liveBroadcast;
    }

    @Override
    YouTubeDialog.DialogType getDefaultErrorDialogType() {
        return YouTubeDialog.DialogType.ERROR_ADD_YOUTUBE_EVENT_RESULT_NG;
    }

    /**
     * Hands RESULT_OK back to the launching activity and closes it.
     */
    @Override
    protected void onDialogDismiss() {
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }
}
