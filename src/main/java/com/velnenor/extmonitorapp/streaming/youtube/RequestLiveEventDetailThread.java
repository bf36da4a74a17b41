/*
 * Fetches the full details of one chosen live event on a YouTube worker thread, showing a progress
 * dialog that the back key can cancel. Once the inherited token reload succeeds, it asks the
 * streaming manager's API for the event details and passes mCallback. Each callback returns early
 * if a stop was requested, and otherwise posts its UI work to mHandler. On success it stores the
 * event as selected and writes its title, ingestion address, stream key and stream ID to
 * preferences through GoogleApiHelper. On failure it marks the auth status as a request error and
 * shows a matching dialog.
 */
package com.velnenor.extmonitorapp.streaming.youtube;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyString;
import com.velnenor.extmonitorapp.streaming.youtube.YouTubeDialog.DialogType;
import com.velnenor.extmonitorapp.streaming.youtube.callback.LiveEventDetailDataRequestCallback;
import com.velnenor.extmonitorapp.streaming.youtube.callback.ResultType;

public class RequestLiveEventDetailThread extends YouTubeThreadBase {

    private final GoogleApiHelper mGoogleApiHelper;

    @NonNull
    private final DialogInterface.OnKeyListener mOnBackKeyListener;
    @NonNull
    private final YouTubeEventData mYouTubeEventData;

    @NonNull
    private final LiveEventDetailDataRequestCallback
            mCallback = new LiveEventDetailDataRequestCallback() {

        // An unsupported response is shown as the not-supported error.
        @Override
        public void onNotSupport() {
            openErrorDialog(ResultType.ERROR_NOT_SUPPORT);
        }

        @Override
        public void onException(Exception e) {
            // The exception is mapped to a result type, with ERROR_NOT_SUPPORT used when no other
            // type applies.
            ResultType resultType = getResultType(e, ResultType.ERROR_NOT_SUPPORT);
            openErrorDialog(resultType);
        }

        @Override
        public void onSuccess(@NonNull YouTubeEventData data) {
            if (stopRequested()) {
                return;
            }
            // The progress dialog is closed and the event is stored as selected before
            // updateLayoutPreferences runs, because that method reads the selected event back from
            // the manager.
            mHandler.post(() -> {
                closeDialog();
                YouTubeStreamingDataManager.Companion.getInstance(mActivity)
                        .setSelectEvent(data);
                updateLayoutPreferences();
            });
        }
    };

    public RequestLiveEventDetailThread(@NonNull Activity activity,
                                        GoogleApiHelper googleApiHelper,
                                        @NonNull YouTubeEventData youTubeEventData,
                                        @NonNull DialogInterface.OnKeyListener onKeyListener) {
        super(activity);
        this.mGoogleApiHelper = googleApiHelper;
        this.mOnBackKeyListener = onKeyListener;
        this.mYouTubeEventData = youTubeEventData;
    }

    @Override
    @NonNull
    DialogType getDefaultErrorDialogType() {
        return DialogType.ERROR_GET_LIVE_EVENT_OTHER;
    }

    @Override
    protected void openProgressDialog() {
        if (stopRequested()) {
            return;
        }

        AlertDialog.Builder builder = mYouTubeDialog.createDialogBuilder(mActivity,
                DialogType.GET_YOUTUBE_EVENT_DETAIL_PROGRESS);
        builder.setOnKeyListener(mOnBackKeyListener);
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    @Override
    protected void onSuccessTokenReloadCallBack() {
        // Runs only after the token reload succeeds, so the detail request uses a current token.
        YouTubeStreamingDataManager.Companion.getInstance(mActivity).getStreamApi()
                .getYouTubeEventDetailData(mYouTubeEventData, mCallback);
    }

    @Override
    protected boolean openErrorDialog(@NonNull ResultType resultType) {
        // Returns false and shows nothing after a stop request. Otherwise it returns true and
        // posts the dialog to the handler.
        if (stopRequested()) {
            return false;
        }
        mHandler.post(() -> {
            closeDialog();
            YouTubeStreamingDataManager.Companion.getInstance(mActivity)
                    .setAuthStatus(YouTubeStreamingDataManager.AuthStatus.REQUEST_ERROR);
            DialogType dialogType = getDialogType(resultType);
            AlertDialog.Builder builder = mYouTubeDialog.createDialogBuilder(mActivity, dialogType);
            // The default error type gets a custom message that includes the app name.
            if (dialogType == getDefaultErrorDialogType()) {
                String appName = mActivity.getString(R.string.monitor_strings_app_name_txt);
                String message = mActivity.getString(R.string.monitor_strings_settings_error_live_event_not_support_txt, appName);
                builder.setMessage(message);
            }
            builder.create().show();
        });
        return true;
    }

    private void updateLayoutPreferences() {
        YouTubeEventData event =
                YouTubeStreamingDataManager.Companion.getInstance(mActivity).getSelectEvent();
        // The event title is passed as both the stored value and the default text, so the row
        // shows the title even when it is empty.
        mGoogleApiHelper.updatePreferenceLayout(mActivity,
                KeyString.YOUTUBE_LIVE_EVENT, event.getTitle(), R.id.youtube_live_event,
                event.getTitle());
        mGoogleApiHelper.setKeyStringValue(mActivity,
                KeyString.YOUTUBE_LIVE_EVENT_URL, event.getRtmpsIngestionAddress());
        mGoogleApiHelper.setKeyStringValue(mActivity,
                KeyString.YOUTUBE_LIVE_EVENT_KEY, event.getStreamKeyName());
        mGoogleApiHelper.setKeyStringValue(mActivity,
                KeyString.YOUTUBE_LIVE_EVENT_STREAM_ID, event.getStreamId());
    }
}
