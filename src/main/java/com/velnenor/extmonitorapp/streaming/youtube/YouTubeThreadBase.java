package com.velnenor.extmonitorapp.streaming.youtube;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.velnenor.extmonitorapp.streaming.youtube.YouTubeDialog.DialogListener;
import com.velnenor.extmonitorapp.streaming.youtube.YouTubeDialog.DialogType;
import com.velnenor.extmonitorapp.streaming.youtube.callback.ResultType;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * YouTube thread base.
 */
abstract class YouTubeThreadBase extends Thread {
    /**
     * A 401 response whose first error reason is this value maps to ERROR_AUTH.
     */
    private static final String AUTH_ERROR = "authError";
    private static final int ERROR_CODE_401 = 401;
    /** Flag stop requested */
    protected boolean mStopRequested = false;
    /** Activity host. */
    protected final Activity mActivity;
    /** Activity Handler. */
    protected final Handler mHandler;
    /** AlertDialog. */
    protected AlertDialog mDialog = null;
    /** YouTube dialog helper. */
    protected YouTubeDialog mYouTubeDialog;
    /** HashMap to store youtube dialog type and result type. */
    protected final HashMap<ResultType, DialogType> mDialogMap = new HashMap<>();
    /** Interface for youtube dialog listener. */
    protected DialogListener mDialogListener = new DialogListener() {
        @Override
        public void onOk() {
            onDialogOk();
        }

        @Override
        public void onSelect(int item) {
            onDialogSelect(item);
        }

        @Override
        public void onCancel() {
            onDialogCancel();
        }

        @Override
        public void onSettings() {
            onDialogSettings();
        }

        @Override
        public void onDismiss() {
            onDialogDismiss();
        }
    };

    /**Default Error Dialog Type*/
    private final DialogType mDefaultErrorDialogType;

    /**
     * Create YouTubeThreadBase instance.
     *
     * @param activity Activity that host the instance.
     */
    public YouTubeThreadBase(Activity activity) {
        this.mActivity = activity;
        // Posting to the main looper lets the token callbacks and worker threads open dialogs on
        // the UI thread.
        this.mHandler = new Handler(activity.getMainLooper());
        this.mYouTubeDialog = new YouTubeDialog();
        // Called from this constructor before the subclass fields are set, so overrides must not
        // depend on their own fields.
        this.mDefaultErrorDialogType = getDefaultErrorDialogType();
        // Only ERROR_AUTH has its own dialog; every other result type falls back to the default
        // error dialog.
        mDialogMap.put(ResultType.ERROR_AUTH, DialogType.ERROR_AUTH_TOKEN_NG);
    }

    /**
     * request stop thread.
     */
    public synchronized void requestStop() {
        // Synchronized together with stopRequested, so the flag is read consistently from worker
        // threads.
        mStopRequested = true;
    }

    /**
     * Return and the thread has been requested to stop.
     *
     * @return True: stop requested
     */
    protected synchronized boolean stopRequested() {
        return mStopRequested;
    }

    @Override
    public void run() {
        if (stopRequested()) {
            return;
        }
        // The progress dialog is posted before the token reload, so it is the dialog the later
        // error handling closes.
        mHandler.post(this::openProgressDialog);
        YoutubeAuthManager youtubeAuthManager = YoutubeAuthManager.getInstance(mActivity);
        youtubeAuthManager.tokenReload(mActivity, new TokenReloadCallBackWrapper());
    }

    /**
     * Do post process after token reload.
     */
    protected void onSuccessTokenReloadCallBack() {
    }

    /**
     * Do process when occurred error after token reload.
     */
    protected void onErrorTokenReloadCallBack() {
    }

    /**
     * Open the progress dialog shown while the request runs.
     */
    protected void openProgressDialog() {
    }

    /**
     * Close dialog, if opened.
     */
    protected void closeDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Open dialog with specified type.
     *
     * @param type Dialog type.
     *
     * @return AlertDialog
     */
    protected AlertDialog openDialog(DialogType type) {
        return openDialog(type, null);
    }

    /**
     * Open dialog with specified type and listener.
     *
     * @param type     Dialog type.
     * @param listener Dialog listener.
     *
     * @return AlertDialog
     */
    protected AlertDialog openDialog(DialogType type, DialogListener listener) {
        // Only the tracked dialog is closed. The new dialog is returned but not stored in mDialog.
        closeDialog();

        AlertDialog.Builder builder = mYouTubeDialog.createDialogBuilder(mActivity, type, listener);
        if (builder != null) {
            return builder.show();
        }
        return null;
    }

    /**
     * Open error dialog.
     *
     * @param errorType Error type
     *
     * @return True: the error dialog was posted; False: stop was already requested.
     */
    protected boolean openErrorDialog(ResultType errorType) {
        // Returning false lets callers skip their follow-up work, such as setting the auth status,
        // once stopped.
        if (stopRequested()) {
            return false;
        }

        mHandler.post(() -> openDialog(getDialogType(errorType)));
        return true;
    }

    /**
     * Get dialog type for YouTubeDialog
     *
     * @param resultType to be supported when supporting error handling
     */
    protected DialogType getDialogType(ResultType resultType) {
        return mDialogMap.getOrDefault(resultType, mDefaultErrorDialogType);
    }

    /**
     * Get default error dialog type for YouTubeDialog
     */
    abstract DialogType getDefaultErrorDialogType();

    /**
     * Get result type
     *
     * @param e           Exception
     * @param resultError Result Error
     *
     * @return resultType ResultType
     */
    protected ResultType getResultType(Exception e, ResultType resultError) {
        ResultType resultType;
        if (e instanceof GoogleJsonResponseException) {
            GoogleJsonResponseException gex = (GoogleJsonResponseException) e;
            // A 401 with reason authError is an expired or invalid token. Any other JSON error
            // response, of any code, becomes ERROR_AUTH_OTHER.
            if (gex.getDetails() != null && gex.getDetails().getCode() == ERROR_CODE_401
                    && gex.getDetails().getErrors() != null
                    && !gex.getDetails().getErrors().isEmpty()
                    && AUTH_ERROR.equals(gex.getDetails().getErrors().get(0)
                    .getReason())) {
                resultType = ResultType.ERROR_AUTH;
            } else {
                resultType = ResultType.ERROR_AUTH_OTHER;
            }
        } else if (e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
            resultType = ResultType.ERROR_TIME_OUT;
        } else {
            if (e instanceof IOException) {
                resultType = ResultType.ERROR_DATA_IO;
            } else if (e instanceof IllegalArgumentException) {
                resultType = ResultType.ERROR_DATA_IO;
            } else if (e instanceof JSONException) {
                resultType = ResultType.ERROR_DATA_IO;
            } else {
                // Exceptions not listed above take the caller's fallback type.
                resultType = resultError;
            }
        }
        return resultType;
    }

    /**
     * Do process when dialog button positive.
     */
    protected void onDialogOk() {
    }

    /**
     * Do process when dialog button select item.
     */
    protected void onDialogSelect(int id) {
    }

    /**
     * Do process when dialog button cancel.
     */
    protected void onDialogCancel() {
    }

    /**
     * Do process when dialog button settings.
     */
    protected void onDialogSettings() {
    }

    /**
     * Do process when dialog button dismiss.
     */
    protected void onDialogDismiss() {
    }

    /**
     * Callback when youtube auth(token reload) was called
     */
    class TokenReloadCallBackWrapper implements YoutubeAuthManager.TokenReloadCallBack {

        @Override
        public void onSuccess() {
            // A dismissed dialog ends the chain here, before the account update and the request.
            if (stopRequested()) {
                return;
            }
            // Update YouTube account
            YouTubeStreamingDataManager youTubeStreamingDataManager =
                    YouTubeStreamingDataManager.Companion.getInstance(mActivity);
            youTubeStreamingDataManager.updateYoutubeAccount(mActivity);
            // Started on a new thread so the subclass's network call does not run on the callback
            // thread.
            new Thread(() -> onSuccessTokenReloadCallBack()).start();
        }

        @Override
        public void onError() {
            // Runs whatever the stop flag says. Closing the progress dialog fires its dismiss
            // listener and so onDialogDismiss. The auth error dialog is opened without a listener.
            mHandler.post(() -> {
                closeDialog();
                mYouTubeDialog.openDialog(mActivity, DialogType.ERROR_AUTH_TOKEN_NG);
            });
            new Thread(() -> onErrorTokenReloadCallBack()).start();
        }
    }
}
