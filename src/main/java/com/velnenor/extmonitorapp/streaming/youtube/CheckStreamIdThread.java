/*
 * Checks, in the background, the stream ID saved in Preferences under
 * YOUTUBE_LIVE_EVENT_STREAM_ID, and reports a ResultType through CheckCallBack rather than through
 * dialogs. run reloads the auth token first. On success, checkBoundStreamId is called with the
 * saved ID, and a token failure reports ERROR_TOKEN.
 */
package com.velnenor.extmonitorapp.streaming.youtube;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.streaming.youtube.callback.CheckStreamIdCallback;
import com.velnenor.extmonitorapp.streaming.youtube.callback.ResultType;

/**
 * A class for starting a thread that checks stream ID.
 */
public class CheckStreamIdThread extends YouTubeThreadBase {

    @NonNull
    private final CheckCallBack mCallBack;

    /**
     * Constructor.
     *
     * @param callback  the check call back
     * @param activity  the Activity for showing dialog
     */
    public CheckStreamIdThread(@NonNull Activity activity, @NonNull CheckCallBack callback) {
        super(activity);
        mCallBack = callback;
    }

    @Override
    public void run() {
        // A thread that was stopped before it started makes no token request.
        if (mStopRequested) {
            return;
        }

        YoutubeAuthManager auth = YoutubeAuthManager.getInstance(mActivity);
        auth.tokenReload(mActivity, new TokenReloadCallBackWrapper());
    }

    @Override
    protected void onSuccessTokenReloadCallBack() {
        // Uses the stream ID that AddLiveEventThread stored after creating an event.
        YouTubeStreamingDataManager.Companion.getInstance(mActivity).getStreamApi()
                .checkBoundStreamId(
                        Preferences.getInstance(mActivity).getString(
                                Preferences.KeyString.YOUTUBE_LIVE_EVENT_STREAM_ID), mApiCallBack);
    }

    @Override
    protected void onErrorTokenReloadCallBack() {
        mCallBack.onResult(ResultType.ERROR_TOKEN);
    }

    /**
     * Returns null because every outcome, errors included, goes to mCallBack instead of an error
     * dialog.
     */
    @Override
    YouTubeDialog.DialogType getDefaultErrorDialogType() {
        return null;
    }

    @NonNull
    private final CheckStreamIdCallback mApiCallBack = new CheckStreamIdCallback() {

        @Override
        public void onException(Exception e) {
            // Maps the exception to a ResultType, falling back to ERROR_GENERAL when no more
            // specific type applies.
            ResultType type = getResultType(e, ResultType.ERROR_GENERAL);
            mCallBack.onResult(type);
        }

        @Override
        public void onResult(ResultType resultType) {
            // Results that arrive after a stop request are dropped, so mCallBack is not notified.
            if (stopRequested()) {
                return;
            }
            mCallBack.onResult(resultType);
        }
    };

    /**
     * An interface for callback for {@link CheckStreamIdThread}.
     */
    public interface CheckCallBack {

        /**
         * A callback when result is appear.
         *
         * @param resultType the result of the check
         */
        void onResult(ResultType resultType);
    }
}
