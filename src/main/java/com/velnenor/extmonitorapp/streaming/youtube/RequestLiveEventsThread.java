/*
 * Lets the user pick one of their YouTube live events, or choose to create a new one, from a list
 * dialog. The base thread opens the dialog on the main thread and reloads the auth token, then
 * calls onSuccessTokenReloadCallBack on a new thread, which requests the events. The results go
 * into the shared YouTubeStreamingDataManager, and a refresh of the dialog's list is posted to the
 * main thread. Dismissing the dialog sets the stop flag, so callbacks that arrive later are
 * ignored, and it clears the stored list.
 */
package com.velnenor.extmonitorapp.streaming.youtube;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.velnenor.extmonitorapp.streaming.youtube.YouTubeDialog.DialogType;
import com.velnenor.extmonitorapp.streaming.youtube.YouTubeDialog.GetLiveEventAllBinder;
import com.velnenor.extmonitorapp.streaming.youtube.YouTubeStreamingDataManager.AuthStatus;
import com.velnenor.extmonitorapp.streaming.youtube.callback.LiveEventRequestCallback;
import com.velnenor.extmonitorapp.streaming.youtube.callback.ResultType;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;

/**
 * <p>
 * This thread requests and obtains LiveEventData.
 * </p>
 *
 */
public class RequestLiveEventsThread extends YouTubeThreadBase {
    private static final String TAG = RequestLiveEventsThread.class.getSimpleName();
    private final GoogleApiHelper mGoogleApiHelper;
    /**
     * Attached to the list dialog's builder, so key presses on that dialog reach the caller.
     */
    private final DialogInterface.OnKeyListener mOnBackKeyListener;
    /**
     * Called when the dialog is cancelled, either by its Cancel button or by the dialog's own
     * cancel event.
     */
    private final DialogInterface.OnClickListener mOnCancelButtonClickListener;

    public RequestLiveEventsThread(Activity activity, GoogleApiHelper googleApiHelper, DialogInterface.OnKeyListener onBackKeyListener,
                                   DialogInterface.OnClickListener onCancelButtonClickListener) {
        super(activity);
        this.mGoogleApiHelper = googleApiHelper;
        this.mOnBackKeyListener = onBackKeyListener;
        this.mOnCancelButtonClickListener = onCancelButtonClickListener;
    }

    /**
     * This runs from the base constructor before this class's fields are assigned, so it returns a
     * constant. Any result type without an entry in mDialogMap, for example ERROR_TIME_OUT, shows
     * this dialog.
     */
    @Override
    DialogType getDefaultErrorDialogType() {
        return DialogType.ERROR_GET_LIVE_EVENT_OTHER;
    }

    @Override
    protected void onDialogOk() {
        GetLiveEventAllBinder getLiveEventAllBinder =
                (GetLiveEventAllBinder) mYouTubeDialog.getViewBinder(DialogType.GET_YOUTUBE_EVENT_ALL_PROGRESS);

        if (getLiveEventAllBinder == null) {
            return;
        }

        // Row 0 opens the screen for creating an event. Any other row passes the adapter item at
        // that index to GoogleApiHelper.
        int selectedIndex = getLiveEventAllBinder.getSelectedIndex();
        if (selectedIndex == 0) {
            // start CreateYoutubeLiveEventActivity
            Intent intent = new Intent(mActivity,
                    CreateYoutubeLiveEventActivity.class);
            // The outcome comes back through the activity's onActivityResult with request code
            // REQUEST_ADD_YOUTUBE_EVENT.
            mActivity.startActivityForResult(intent, GoogleApiHelper.REQUEST_ADD_YOUTUBE_EVENT);
        } else {
            YouTubeEventData eventData = getLiveEventAllBinder.getSelectItem();
            if (eventData != null) {
                // Selected LiveEvent
                mGoogleApiHelper.youtubeLiveEventSelect(mActivity, eventData);
            }
        }
        // Clears the stop flag that onDialogDismiss sets.
        mStopRequested = false;
    }

    @Override
    protected void onDialogCancel() {
        // Passes a null dialog, so the caller's listener must not dereference its dialog argument.
        mOnCancelButtonClickListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
    }

    @Override
    protected void onDialogDismiss() {
        LogUtil.d(TAG, "onDialogDismiss");
        // Stops pending onSuccess and onException callbacks from updating the manager or opening
        // dialogs after the list is gone.
        requestStop();
        // clear the stored live event list
        YouTubeStreamingDataManager youTubeStreamingDataManager =
                YouTubeStreamingDataManager.Companion.getInstance(mActivity);
        ArrayList<YouTubeEventData> eventList = youTubeStreamingDataManager.getEventList();
        eventList.clear();
        // Resets the paging flag together with the cleared list, so the next request starts from a
        // fresh state.
        youTubeStreamingDataManager.setNext(true);
    }

    @Override
    protected void openProgressDialog() {
        LogUtil.d(TAG, "openProgressDialog");
        AlertDialog.Builder builder = mYouTubeDialog.createDialogBuilder(
                mActivity, DialogType.GET_YOUTUBE_EVENT_ALL_PROGRESS, mDialogListener);
        if (builder != null) {
            builder.setOnKeyListener(mOnBackKeyListener);
            mDialog = builder.create();
            mDialog.show();
            // OK stays disabled until the binder's selection listener sees a row whose title is
            // not empty. It must run after show(), because getButton returns the button only once
            // the dialog is shown.
            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            GetLiveEventAllBinder getLiveEventAllBinder =
                    (GetLiveEventAllBinder) mYouTubeDialog.getViewBinder(DialogType.GET_YOUTUBE_EVENT_ALL_PROGRESS);
            if (getLiveEventAllBinder != null) {
                // The binder needs the dialog so it can enable its OK button.
                getLiveEventAllBinder.setDialog(mDialog);
            }
        }
    }

    @Override
    protected void onSuccessTokenReloadCallBack() {
        LogUtil.d(TAG, "onSuccessTokenReloadCallBack");
        YouTubeStreamingDataManager youTubeStreamingDataManager =
                YouTubeStreamingDataManager.Companion.getInstance(mActivity);
        youTubeStreamingDataManager.getStreamApi().requestLiveEvent(new LiveEventRequestCallbackWrapper());
    }

    private class LiveEventRequestCallbackWrapper implements LiveEventRequestCallback {

        @Override
        public void onException(Exception e) {
            // Any exception that getResultType does not classify falls back to ERROR_DATA_IO.
            ResultType resultType = getResultType(e, ResultType.ERROR_DATA_IO);
            if (openErrorDialog(resultType)) {
                // Both auth result types come only from GoogleJsonResponseException. For example,
                // a 401 whose first error reason is authError becomes ERROR_AUTH, opens
                // ERROR_AUTH_TOKEN_NG and records JSON_RESPONSE_ERROR. An UnknownHostException
                // becomes ERROR_TIME_OUT and records REQUEST_ERROR.
                if (resultType.equals(ResultType.ERROR_AUTH)
                        || resultType.equals(ResultType.ERROR_AUTH_OTHER)) {
                    AuthStatus status = AuthStatus.JSON_RESPONSE_ERROR;
                    YouTubeStreamingDataManager.Companion.getInstance(mActivity)
                            .setAuthStatus(status);
                } else {
                    YouTubeStreamingDataManager.Companion.getInstance(mActivity)
                            .setAuthStatus(AuthStatus.REQUEST_ERROR);
                }
            }
        }

        @Override
        public void onNoData() {
            // An empty result is treated as a successful page with no further pages.
            onSuccess(new ArrayList<>(), false);
        }

        @Override
        public void onSuccess(ArrayList<YouTubeEventData> eventList, boolean isNext) {
            LogUtil.d(TAG, "eventList=" + eventList);
            LogUtil.d(TAG, "isNext=" + isNext);
            // Once the dialog has been dismissed, the response is discarded and the cleared list
            // is not refilled.
            if (stopRequested()) {
                return;
            }
            YouTubeStreamingDataManager youTubeStreamingDataManager =
                    YouTubeStreamingDataManager.Companion.getInstance(mActivity);
            youTubeStreamingDataManager.setEventList(eventList);
            youTubeStreamingDataManager.setNext(isNext);
            youTubeStreamingDataManager.setAuthStatus(AuthStatus.SUCCESS);
            // The manager is updated on the calling thread, but the adapter refresh is posted to
            // the main-looper handler because it changes views.
            mHandler.post(() -> {
                GetLiveEventAllBinder getLiveEventAllBinder =
                        (GetLiveEventAllBinder) mYouTubeDialog
                                .getViewBinder(DialogType.GET_YOUTUBE_EVENT_ALL_PROGRESS);
                if (getLiveEventAllBinder != null) {
                    getLiveEventAllBinder.updateDialog();
                }
            });
        }
    }
}
