/*
 * Runs the OAuth token exchange for a YouTube channel sign-in and applies the result to the
 * settings screen. run passes the callback below to the auth manager's exchangeToken. Auth-state
 * errors, incompatibility and exceptions all open the auth error dialog, and may mark the shared
 * data manager's auth status as a request error. Success stores the channel list in the data
 * manager, then, on the activity's main looper, writes the first channel's title into the account
 * preference and enables the live-event setting.
 */
package com.velnenor.extmonitorapp.streaming.youtube;

import android.app.Activity;
import android.os.Handler;

import com.google.api.services.youtube.model.Channel;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.streaming.youtube.callback.ChannelNameRequestCallback;
import com.velnenor.extmonitorapp.streaming.youtube.callback.ResultType;

import java.util.List;

public class YouTubeTokenExchangeThread extends YouTubeThreadBase {

    /**
     * Request code given by the caller; onSuccess compares it with the replace code to decide
     * whether the live-event setting is cleared first.
     */
    private final int mRequestCode;
    /**
     * Bound to the activity's main looper so layout updates run on the UI thread, since
     * exchangeToken issues the channel request from a worker thread.
     */
    private final Handler mHandler;
    private final GoogleApiHelper mGoogleApiHelper;

    public YouTubeTokenExchangeThread(Activity activity, GoogleApiHelper helper, int requestCode) {
        super(activity);
        mHandler = new Handler(activity.getMainLooper());
        mGoogleApiHelper = helper;
        mRequestCode = requestCode;
    }

    @Override
    YouTubeDialog.DialogType getDefaultErrorDialogType() {
        // Failures of this thread are reported as an auth-token error by default.
        return YouTubeDialog.DialogType.ERROR_AUTH_TOKEN_NG;
    }

    @Override
    public void run() {
        YoutubeAuthManager.getInstance(mActivity).exchangeToken(mActivity, mChannelNameRequestCallback);
    }

    private final ChannelNameRequestCallback mChannelNameRequestCallback = new ChannelNameRequestCallback() {

        @Override
        public void onIncompatible() {
            openErrorDialog(ResultType.ERROR_AUTH);
        }

        @Override
        public void onAuthStateError() {
            openErrorDialog(ResultType.ERROR_AUTH);
        }

        @Override
        public void onException(Exception e) {
            openErrorDialog(ResultType.ERROR_AUTH);
        }

        @Override
        public void onSuccess(List<Channel> channels) {
            // Once a stop has been requested, the result is dropped and neither the data manager
            // nor the settings change.
            if (stopRequested()) {
                return;
            }
            YouTubeStreamingDataManager dm = YouTubeStreamingDataManager.Companion.getInstance(mActivity);
            // The list is stored before posting so the posted block reads it back from the data
            // manager.
            dm.setChannelList(channels);
            mHandler.post(() -> {
                // Only for request code REQUEST_YOUTUBE_CHANNEL_AUTH_REPLACE is the live event
                // setting reset to the empty text before the account is shown.
                if (mRequestCode == GoogleApiHelper.REQUEST_YOUTUBE_CHANNEL_AUTH_REPLACE) {
                    mGoogleApiHelper.updatePreferenceLayout(mActivity, Preferences.KeyString.YOUTUBE_LIVE_EVENT, "", R.id.youtube_live_event, mActivity.getString(R.string.monitor_strings_settings_values_empty_txt));
                }
                // Only the first channel in the list becomes the displayed account.
                Channel channel = dm.getChannelList().get(0);
                String title = channel.getSnippet().getTitle();
                mGoogleApiHelper.updatePreferenceLayout(mActivity, Preferences.KeyString.YOUTUBE_ACCOUNT, title, R.id.youtube_account, title);
                mGoogleApiHelper.setYoutubeLiveEventEnabled(mActivity, true);
            });
        }
    };

    @Override
    protected boolean openErrorDialog(ResultType resultType) {
        // The auth status changes only when the base class reports that it opened a dialog; this
        // method returns true either way.
        if (super.openErrorDialog(resultType)) {
            YouTubeStreamingDataManager.Companion.getInstance(mActivity).setAuthStatus(YouTubeStreamingDataManager.AuthStatus.REQUEST_ERROR);
        }
        return true;
    }
}
