/*
 * Runs the RTMP streaming screen as a state machine with four states: Init, Preview, Streaming and
 * SuspendStreaming. Init walks the user through the CTA, notes-on-use and privacy-policy
 * confirmations, then moves to Preview. Preview opens the camera, checks the custom RTMP or
 * YouTube settings and confirms with a dialog before entering Streaming. Streaming handles
 * reconnects, timeouts and a one-time YouTube stream ID check, and moves to SuspendStreaming when
 * the camera is lost. Events come in as CMD_ codes from dialogs, delayed handler tasks, the check
 * thread's callback and the host; work goes out through IAction. Build it with
 * makeRtmpStateMachine so it is started in Init.
 */
package com.velnenor.extmonitorapp.streaming;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyBoolean;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.NetworkUsage;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.StreamingAccount;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyString;
import com.velnenor.extmonitorapp.settings.SettingsStreamingActivity;
import com.velnenor.extmonitorapp.settings.SettingsTopActivity;
import com.velnenor.extmonitorapp.streaming.StreamingDialog.DialogType;
import com.velnenor.extmonitorapp.streaming.youtube.CheckStreamIdThread;
import com.velnenor.extmonitorapp.streaming.youtube.YoutubeAuthManager;
import com.velnenor.extmonitorapp.util.CtaUtils;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.util.NetworkUtil;
import com.velnenor.extmonitorapp.util.StateMachine;

import java.util.HashMap;

/**
 * RTMP state machine.
 */
public class RtmpStateMachine extends StateMachine {

    private static final String TAG = RtmpStateMachine.class.getSimpleName();

    /**
     * 10000 ms (10 s) is how long Streaming waits after a connection failure for the network to
     * come back before it stops; 300000 ms (5 min) is how long a stream that began with no signal
     * may run.
     */
    private static final int NO_NETWORK_STREAMING_TIMEOUT_MSEC = 10000;
    private static final int NO_CAMERA_STREAMING_TIMEOUT_MSEC = 300000;

    /**
     * Message codes are grouped by tens by where they come from: host commands, dialog results,
     * the consent chain, network, camera, streaming control, RTMP events and the stream ID check.
     */
    public static final int CMD_START = 1;
    public static final int CMD_STOP = 2;
    public static final int CMD_MENU_CHANGE_MODE = 3;
    public static final int CMD_MENU_START_STOP_STREAMING = 4;
    public static final int CMD_MENU_SETTINGS = 5;
    public static final int CMD_BACK_KEY = 6;

    public static final int CMD_DIALOG_OK = 11;
    public static final int CMD_DIALOG_SELECT = 12;
    public static final int CMD_DIALOG_CANCEL = 13;
    public static final int CMD_DIALOG_SETTINGS = 14;

    public static final int CMD_ALERT_CTA = 21;
    public static final int CMD_ALERT_NOTES_ON_USE = 22;
    public static final int CMD_ALERT_PRIVACY_POLICY = 23;

    public static final int CMD_NETWORK_AVAILABLE = 31;

    public static final int CMD_CAMERA_CONNECTED = 41;
    public static final int CMD_CAMERA_DISCONNECTED = 42;
    public static final int CMD_CAMERA_OPEN = 43;
    public static final int CMD_CAMERA_OPEN_COMPLETED = 44;
    public static final int CMD_CAMERA_CLOSE_COMPLETED = 45;

    public static final int CMD_START_CUSTOM_RTMP = 51;
    public static final int CMD_START_YOUTUBE = 52;
    public static final int CMD_START_STREAMING = 53;
    public static final int CMD_STOP_STREAMING_NO_SIGNAL_TIMEOUT = 54;
    public static final int CMD_STOP_STREAMING_NO_NETWORK_TIMEOUT = 55;
    public static final int CMD_STOP_STREAMING_NO_CAMERA = 56;

    public static final int CMD_RTMP_CONNECTION_STARTED = 57;
    public static final int CMD_RTMP_CONNECTION_SUCCESS = 58;
    public static final int CMD_RTMP_CONNECTION_FAILED = 59;
    public static final int CMD_RTMP_DISCONNECTED = 60;
    public static final int CMD_RTMP_AUTH_ERROR = 61;
    public static final int CMD_RTMP_AUTH_SUCCESS = 62;
    public static final int CMD_RTMP_NEW_BITRATE = 63;

    public static final int CMD_LIVE_EVENT_STREAM_ID_CHECK_SUCCESS = 64;
    public static final int CMD_LIVE_EVENT_STREAM_ID_CHECK_ERROR = 65;
    public static final int CMD_LIVE_EVENT_STREAM_AUTH_ERROR = 66;
    /**
     * Holds the YouTube stream ID check thread that is running, if any; clearCheckStreamIdThread
     * stops it when Streaming is entered, when Streaming exits and before a new one starts.
     */
    private CheckStreamIdThread mCheckStreamIdThread = null;

    /**
     * Three values: null means the stream ID has not been checked in this streaming session; true
     * or false is set by mCallBack. Preview resets it to null just before entering Streaming, and
     * Streaming starts a check only while it is null.
     */
    private Boolean mStreamIdCheckedResult = null;


    private final Activity mActivity;
    private final Preferences mPref;
    private final Handler mHandler;
    private final IAction mAction;
    // Maps the stream ID check result to the checked state and follow-up command.
    private final CheckStreamIdThread.CheckCallBack mCallBack = resultType -> {
        switch(resultType) {
            case SUCCESS:
                this.mStreamIdCheckedResult = true;
                sendMessage(CMD_LIVE_EVENT_STREAM_ID_CHECK_SUCCESS);
                break;
            // An empty list or no match is reported as CMD_LIVE_EVENT_STREAM_ID_CHECK_ERROR, which
            // Streaming turns into the stream ID error dialog and a return to Preview.
            case ERROR_LIST_EMPTY:
            case ERROR_NO_MATCH:
                this.mStreamIdCheckedResult = false;
                sendMessage(CMD_LIVE_EVENT_STREAM_ID_CHECK_ERROR);
                break;
            // These results mark the ID as checked without sending any message. Streaming
            // continues, and later reconnects start no new check. Results not listed leave the
            // result as it was, so a null result still allows another check.
            case ERROR_GENERAL:
            case ERROR_TARGET_ID_EMPTY:
                this.mStreamIdCheckedResult = true;
                break;
            // Auth and token failures send CMD_LIVE_EVENT_STREAM_AUTH_ERROR; Streaming shows the
            // token-failed dialog, and pressing OK on it in Preview opens the streaming settings.
            case ERROR_AUTH:
            case ERROR_TOKEN:
                this.mStreamIdCheckedResult = false;
                sendMessage(CMD_LIVE_EVENT_STREAM_AUTH_ERROR);
                break;
            default:
                break;
        }
    };

    /**
     * Implemented by the host screen. The states call these to drive the camera, the stream and
     * the UI, and ask isNoSignal and isBt709SdrAvailable to decide what to do next.
     */
    public interface IAction {
        void returnToPreviousMode();
        void enableBack(boolean enable);
        boolean isNoSignal();
        void updateBitrate(long bitrate);
        void doOpenCamera();
        void doShowPreviewUI(boolean isCameraOpenCompleted);
        void doCloseCamera();
        void doStartStream();
        void doStopStream();
        void doShowStreamingUI();
        boolean isBt709SdrAvailable();
    };

    /**
     * Handler callbacks run on the main looper, which is where the retry and timeout tasks are
     * posted. The machine starts in Init but is not running yet; makeRtmpStateMachine calls start.
     */
    protected RtmpStateMachine(Activity activity, IAction action) {
        mActivity = activity;
        mPref = Preferences.getInstance(mActivity);
        mAction = action;
        mHandler = new Handler(Looper.getMainLooper());
        setInitialState(mInit);
    }

    /**
     * Maps each code to its name for log lines only. getCmdName returns null for any code that is
     * not listed here.
     */
    private static final HashMap<Integer, String> sCmdMap = new HashMap<Integer, String>(){
        {
            put(CMD_START, "CMD_START");
            put(CMD_STOP, "CMD_STOP");
            put(CMD_MENU_CHANGE_MODE, "CMD_MENU_CHANGE_MODE");
            put(CMD_MENU_START_STOP_STREAMING, "CMD_MENU_START_STOP_STREAMING");
            put(CMD_MENU_SETTINGS, "CMD_MENU_SETTINGS");
            put(CMD_BACK_KEY, "CMD_BACK_KEY");

            put(CMD_DIALOG_OK, "CMD_DIALOG_OK");
            put(CMD_DIALOG_SELECT, "CMD_DIALOG_SELECT");
            put(CMD_DIALOG_CANCEL, "CMD_DIALOG_CANCEL");
            put(CMD_DIALOG_SETTINGS, "CMD_DIALOG_SETTINGS");

            put(CMD_ALERT_CTA, "CMD_ALERT_CTA");
            put(CMD_ALERT_NOTES_ON_USE, "CMD_ALERT_NOTES_ON_USE");
            put(CMD_ALERT_PRIVACY_POLICY, "CMD_ALERT_PRIVACY_POLICY");

            put(CMD_NETWORK_AVAILABLE, "CMD_NETWORK_AVAILABLE");

            put(CMD_CAMERA_CONNECTED, "CMD_CAMERA_CONNECTED");
            put(CMD_CAMERA_DISCONNECTED, "CMD_CAMERA_DISCONNECTED");
            put(CMD_CAMERA_OPEN, "CMD_CAMERA_OPEN");
            put(CMD_CAMERA_OPEN_COMPLETED, "CMD_CAMERA_OPEN_COMPLETED");
            put(CMD_CAMERA_CLOSE_COMPLETED, "CMD_CAMERA_CLOSE_COMPLETED");

            put(CMD_START_CUSTOM_RTMP, "CMD_START_CUSTOM_RTMP");
            put(CMD_START_YOUTUBE, "CMD_START_YOUTUBE");
            put(CMD_START_STREAMING, "CMD_START_STREAMING");
            put(CMD_STOP_STREAMING_NO_SIGNAL_TIMEOUT, "CMD_STOP_STREAMING_NO_SIGNAL_TIMEOUT");
            put(CMD_STOP_STREAMING_NO_NETWORK_TIMEOUT, "CMD_STOP_STREAMING_NO_NETWORK_TIMEOUT");
            put(CMD_STOP_STREAMING_NO_CAMERA, "CMD_STOP_STREAMING_NO_CAMERA");

            put(CMD_RTMP_CONNECTION_STARTED, "CMD_RTMP_CONNECTION_STARTED");
            put(CMD_RTMP_CONNECTION_SUCCESS, "CMD_RTMP_CONNECTION_SUCCESS");
            put(CMD_RTMP_CONNECTION_FAILED, "CMD_RTMP_CONNECTION_FAILED");
            put(CMD_RTMP_DISCONNECTED, "CMD_RTMP_DISCONNECTED");
            put(CMD_RTMP_AUTH_ERROR, "CMD_RTMP_AUTH_ERROR");
            put(CMD_RTMP_AUTH_SUCCESS, "CMD_RTMP_AUTH_SUCCESS");
            put(CMD_RTMP_NEW_BITRATE, "CMD_RTMP_NEW_BITRATE");

            put(CMD_LIVE_EVENT_STREAM_ID_CHECK_SUCCESS, "CMD_LIVE_EVENT_STREAM_ID_CHECK_SUCCESS");
            put(CMD_LIVE_EVENT_STREAM_ID_CHECK_ERROR, "CMD_LIVE_EVENT_STREAM_ID_CHECK_ERROR");
            put(CMD_LIVE_EVENT_STREAM_AUTH_ERROR, "CMD_LIVE_EVENT_STREAM_AUTH_ERROR");
        }
    };

    public static String getCmdName(int what) {
        return sCmdMap.get(what);
    }

    void log(String message) {
        LogUtil.d(TAG, message);
    }

    /**
     * Turns each dialog button into a message, with the dialog type attached so the current state
     * can tell which dialog answered; states read it back from msg.obj. onSelect also passes the
     * chosen index.
     */
    private void openDialog(final DialogType dialogType) {
        StreamingDialog.getInstance(mActivity)
            .open(mActivity, dialogType, new StreamingDialog.DialogListener() {
                @Override
                public void onOk() {
                    sendMessage(CMD_DIALOG_OK, dialogType);
                }
                @Override
                public void onSelect(int which) {
                    sendMessage(CMD_DIALOG_SELECT, dialogType, which);
                }
                @Override
                public void onCancel() {
                    sendMessage(CMD_DIALOG_CANCEL, dialogType);
                }
                @Override
                public void onSettings() {
                    sendMessage(CMD_DIALOG_SETTINGS, dialogType);
                }
            });
    }

    private void openSetting() {
        Intent intent = new Intent(mActivity, SettingsTopActivity.class);
        mActivity.startActivity(intent);
    }

    private void openStreamingSetting() {
        Intent intent = new Intent(mActivity, SettingsStreamingActivity.class);
        mActivity.startActivity(intent);
    }

    private void showToast(int message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Both the URL and the stream key must be non-empty. If either is missing, this opens the
     * setting-not-completed dialog itself and returns false, so callers only need to do nothing
     * more.
     */
    private boolean isCustomRtmpAvailable() {
        String url = mPref.getString(KeyString.RTMP_URL);
        String key = mPref.getString(KeyString.RTMP_STREAM_KEY);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            openDialog(DialogType.ERROR_RTMP_SETTING_NOT_COMPLETED);
            return false;
        }
        return true;
    }

    /**
     * Checks the account first, so a missing account shows only the account dialog even if the
     * live event fields are also empty. After that, the event name, push URL and key must all be
     * set.
     */
    private boolean isYouTubeAccountAvailable() {
        String account = mPref.getString(KeyString.YOUTUBE_ACCOUNT);
        String liveEvent = mPref.getString(KeyString.YOUTUBE_LIVE_EVENT);
        String livePushUrl = mPref.getString(KeyString.YOUTUBE_LIVE_EVENT_URL);
        String liveStreamingId = mPref.getString(KeyString.YOUTUBE_LIVE_EVENT_KEY);
        if (TextUtils.isEmpty(account)) {
            openDialog(DialogType.ERROR_YOUTUBE_ACCOUNT_NOT_EXIST);
            return false;
        }
        if (TextUtils.isEmpty(liveEvent)
                || TextUtils.isEmpty(livePushUrl)
                || TextUtils.isEmpty(liveStreamingId)) {
            openDialog(DialogType.ERROR_YOUTUBE_LIVE_EVENT_NOT_EXIST);
            return false;
        }
        return true;
    }

    /**
     * The second argument to NetworkUtil is false only when the usage setting is WIFI_ONLY. The
     * dialog shown matches that setting, so Wi-Fi-only users see the Wi-Fi message. Pass false to
     * check quietly.
     */
    private boolean isNetworkAvailable(boolean showDialog) {
        boolean onlyWifi = mPref.getEnum(KeyEnum.NETWORK_USAGE) == NetworkUsage.WIFI_ONLY;
        if (!NetworkUtil.isNetworkAvailable(mActivity, !onlyWifi)) {
            if (showDialog) {
                if (onlyWifi) {
                    openDialog(DialogType.ERROR_WIFI_NOT_AVAILABLE);
                } else {
                    openDialog(DialogType.ERROR_NETWORK_NOT_AVAILABLE);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Asks the host whether BT.709 SDR output is available; when showDialog is true, a false
     * answer also opens the matching error dialog.
     */
    private boolean isBt709SdrAvailable(boolean showDialog) {
        if (!mAction.isBt709SdrAvailable()) {
            if (showDialog) {
                openDialog(DialogType.ERROR_BT709_SDR_NOT_AVAILABLE);
            }
            return false;
        }
        return true;
    }

    /**
     * Any account setting other than CustomRTMP is treated as YouTube, both for the start path in
     * Preview and for whether the stream ID check runs.
     */
    private boolean isCustomRtmpUsed() {
        return mPref.getEnum(KeyEnum.STREAMING_ACCOUNT) == StreamingAccount.CustomRTMP;
    }

    private void clearCheckStreamIdThread() {
        if (mCheckStreamIdThread != null) {
            mCheckStreamIdThread.requestStop();
            mCheckStreamIdThread = null;
        }
    }


    /**
     * Consent chain: CMD_START leads to CTA, then notes on use, then the privacy policy. Each step
     * moves on by itself when already confirmed, or opens its dialog and waits for OK.
     */
    Init mInit = new Init();
    class Init extends State {
        @Override
        public void enter() {
            log(getName() + ".enter");
            // Back is allowed here and in Preview; both streaming states turn it off.
            mAction.enableBack(true);
        }
        @Override
        public void exit() {
            log(getName() + ".exit");
        }
        @Override
        public void processMessage(Message msg) {
            log(getName() + ".processMessage what=" + getCmdName(msg.what));
            switch (msg.what) {
            case CMD_START:
                sendMessage(CMD_ALERT_CTA);
                break;
            case CMD_ALERT_CTA:
                // The CTA dialog appears only when the CTA package is installed and network use
                // has not yet been confirmed; otherwise the chain goes straight to notes on use.
                if (!CtaUtils.isCtaPackageInstalled(mActivity)
                        || mPref.getBoolean(KeyBoolean.CTA_NETWORK_CONFIRMED)) {
                    sendMessage(CMD_ALERT_NOTES_ON_USE);
                } else {
                    openDialog(DialogType.CTA);
                }
                break;
            case CMD_ALERT_NOTES_ON_USE:
                if (mPref.getBoolean(KeyBoolean.NOTES_ON_USE_VER2_CONFIRMED)) {
                    sendMessage(CMD_ALERT_PRIVACY_POLICY);
                } else {
                    openDialog(DialogType.NOTE_ON_USE);
                }
                break;
            case CMD_ALERT_PRIVACY_POLICY:
                if (mPref.getBoolean(KeyBoolean.PRIVACY_POLICY_VER2_CONFIRMED)) {
                    transitionTo(mPreview);
                } else {
                    openDialog(DialogType.PRIVACY_POLICY);
                }
                break;
            case CMD_DIALOG_OK:
                DialogType dialogType = (DialogType) msg.obj;
                switch (dialogType) {
                case CTA:
                    sendMessage(CMD_ALERT_NOTES_ON_USE);
                    break;
                case NOTE_ON_USE:
                    sendMessage(CMD_ALERT_PRIVACY_POLICY);
                    break;
                case PRIVACY_POLICY:
                    transitionTo(mPreview);
                    break;
                default:
                    break;
                }
                break;
            // Cancelling any of the three consent dialogs leaves this mode through the host, so
            // Preview is never reached without all three confirmations.
            case CMD_DIALOG_CANCEL:
                dialogType = (DialogType) msg.obj;
                switch (dialogType) {
                case CTA:
                case NOTE_ON_USE:
                case PRIVACY_POLICY:
                    mAction.returnToPreviousMode();
                    break;
                default:
                    break;
                }
                break;
            case CMD_CAMERA_DISCONNECTED:
                mAction.returnToPreviousMode();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Camera preview and the way in to streaming. Camera opening is retried every 500 ms until
     * CMD_CAMERA_OPEN_COMPLETED arrives.
     */
    Preview mPreview = new Preview();
    class Preview extends State {
        @Override
        public void enter() {
            log(getName() + ".enter");
            mAction.enableBack(true);
            // The preview UI is first shown with false; CMD_CAMERA_OPEN_COMPLETED shows it again
            // with true.
            mAction.doOpenCamera();
            mAction.doShowPreviewUI(false);
        }
        @Override
        public void exit() {
            log(getName() + ".exit");
            // Cancels a pending open retry so it cannot fire into the next state.
            mHandler.removeCallbacks(mOpenCameraTask);
        }
        @Override
        public void processMessage(Message msg) {
            log(getName() + ".processMessage what=" + getCmdName(msg.what));
            switch (msg.what) {
            case CMD_STOP:
                transitionTo(mInit);
                break;
            case CMD_MENU_CHANGE_MODE:
                transitionTo(mInit);
                break;
            // Only starts here; stopping is handled by the streaming states. The account setting
            // decides which check-and-confirm path runs.
            case CMD_MENU_START_STOP_STREAMING:
                if (isCustomRtmpUsed()) {
                    sendMessage(CMD_START_CUSTOM_RTMP);
                } else {
                    sendMessage(CMD_START_YOUTUBE);
                }
                break;
            case CMD_MENU_SETTINGS:
                openSetting();
                break;
            case CMD_DIALOG_OK:
                DialogType dialogType = (DialogType) msg.obj;
                switch (dialogType) {
                // OK on either error dialog sends the user to the streaming settings to fix the
                // token or the live event.
                case ERROR_TOKEN_FAILED:
                case ERROR_LIVE_EVENT_STREAMING_ID:
                    openStreamingSetting();
                    break;
                case CUSTOM_RTMP:
                    sendMessage(CMD_START_STREAMING);
                    break;
                case YOUTUBE:
                    // The YouTube token is reloaded before streaming. On success the flow goes
                    // through the same CMD_START_STREAMING checks as custom RTMP; on error the
                    // token-failed dialog opens instead.
                    if (isNetworkAvailable(true)) {
                        YoutubeAuthManager.getInstance(mActivity).tokenReload(
                                mActivity, new YoutubeAuthManager.TokenReloadCallBack() {
                            @Override
                            public void onSuccess() {
                                sendMessage(CMD_START_STREAMING);
                            }
                            @Override
                            public void onError() {
                                openDialog(DialogType.ERROR_TOKEN_FAILED);
                            }
                        });
                    }
                    break;
                default:
                    break;
                }
                break;
            case CMD_DIALOG_SELECT:
                break;
            case CMD_DIALOG_SETTINGS:
                openStreamingSetting();
                transitionTo(mPreview);
                break;
            case CMD_CAMERA_OPEN:
                mAction.doOpenCamera();
                // Retry Open Camera because not complete now.
                mHandler.postDelayed(mOpenCameraTask, 500);
                break;
            case CMD_CAMERA_OPEN_COMPLETED:
                mHandler.removeCallbacks(mOpenCameraTask);
                mAction.doShowPreviewUI(true);
                break;
            // A newly connected camera is closed and opened again through CMD_CAMERA_OPEN, which
            // also starts the 500 ms retry loop.
            case CMD_CAMERA_CONNECTED:
                mAction.doCloseCamera();
                sendMessage(CMD_CAMERA_OPEN);
                break;
            case CMD_CAMERA_DISCONNECTED:
                mAction.doCloseCamera();
                break;
            case CMD_START_CUSTOM_RTMP:
                if (isCustomRtmpAvailable()) {
                    openDialog(DialogType.CUSTOM_RTMP);
                }
                break;
            case CMD_START_YOUTUBE:
                if (isYouTubeAccountAvailable()) {
                    openDialog(DialogType.YOUTUBE);
                }
                break;
            case CMD_START_STREAMING:
                // Each check shows its own dialog on failure, so a failed start leaves the user in
                // Preview with an explanation. The BT.709 check runs first, so with both failing
                // only its dialog shows.
                if (isBt709SdrAvailable(true)) {
                    if (isNetworkAvailable(true)) {
                        mStreamIdCheckedResult = null;
                        transitionTo(mStreaming);
                    }
                }
                break;
            default:
                break;
            }
        }
        private final Runnable mOpenCameraTask = () -> sendMessage(CMD_CAMERA_OPEN);
    };

    /**
     * Live streaming. mIsStreamingStarted splits each entry into two phases: before the first RTMP
     * connection success, and after it.
     */
    Streaming mStreaming = new Streaming();
    class Streaming extends State {
        /**
         * False on each entry and set by CMD_RTMP_CONNECTION_SUCCESS. It decides whether camera
         * events restart the stream and whether a connection failure gets a grace period or ends
         * streaming at once.
         */
        private boolean mIsStreamingStarted;
        @Override
        public void enter() {
            log(getName() + ".enter noSignal=" + mAction.isNoSignal());
            mAction.enableBack(false);
            mIsStreamingStarted = false;

            mAction.doStartStream();
            // The no-signal timer is armed only when there is no signal at entry; when it fires,
            // streaming stops and the machine returns to Preview. Nothing here cancels it if the
            // signal returns, only exit does.
            if (mAction.isNoSignal()) {
                mHandler.postDelayed(mStopInNoSignalStreamingTask, NO_CAMERA_STREAMING_TIMEOUT_MSEC);
            }
            clearCheckStreamIdThread();
        }
        @Override
        public void exit() {
            log(getName() + ".exit");
            clearCheckStreamIdThread();
            // Leaving Streaming always stops the stream and cancels every delayed task in this
            // state, whatever the next state is.
            mAction.doStopStream();
            mHandler.removeCallbacks(mOpenCameraTask);
            mHandler.removeCallbacks(mOpenedCameraTask);
            mHandler.removeCallbacks(mStopInNoSignalStreamingTask);
            mHandler.removeCallbacks(mStopInNoNetworkStreamingTask);
        }
        @Override
        public void processMessage(Message msg) {
            log(getName() + ".processMessage what=" + getCmdName(msg.what));
            switch (msg.what) {
            case CMD_STOP:
                mAction.doCloseCamera();
                transitionTo(mInit);
                break;
            case CMD_BACK_KEY:
                openDialog(DialogType.STOP_STREAMING_AND_FINISH);
                break;
            case CMD_MENU_START_STOP_STREAMING:
            case CMD_STOP_STREAMING_NO_CAMERA:
                openDialog(DialogType.STOP_STREAMING);
                break;
            case CMD_DIALOG_OK:
                DialogType dialogType = (DialogType) msg.obj;
                switch (dialogType) {
                case STOP_STREAMING:
                    mAction.doCloseCamera();
                    transitionTo(mPreview);
                    break;
                case STOP_STREAMING_AND_FINISH:
                    mAction.doCloseCamera();
                    transitionTo(mPreview);
                    // The transition is requested before finish, so exit still stops the stream
                    // and the camera is already closed.
                    mActivity.finish();
                    break;
                default:
                    break;
                }
                break;
            case CMD_STOP_STREAMING_NO_SIGNAL_TIMEOUT:
                mAction.doCloseCamera();
                transitionTo(mPreview);
                break;
            case CMD_CAMERA_CONNECTED:
                // Before the first connection success, camera events are sent back into the queue
                // unchanged, so they repeat until the connection succeeds or the state changes.
                // Only the message code is sent again.
                if (mIsStreamingStarted) {
                    mAction.doCloseCamera();
                    sendMessage(CMD_CAMERA_OPEN);
                } else {
                    sendMessage(msg.what);
                }
                break;
            case CMD_CAMERA_DISCONNECTED:
                if (mIsStreamingStarted) {
                    // After streaming has started, losing the camera moves to SuspendStreaming and
                    // sends CMD_START_STREAMING, which that state holds back until the RTMP
                    // disconnect arrives.
                    transitionTo(mSuspendStreaming);
                    sendMessage(CMD_START_STREAMING);
                } else {
                    sendMessage(msg.what);
                }
                break;
            case CMD_CAMERA_OPEN:
                mAction.doOpenCamera();
                // Retry Open Camera because not complete now.
                mHandler.postDelayed(mOpenCameraTask, 500);
                break;
            case CMD_CAMERA_OPEN_COMPLETED:
                mHandler.removeCallbacks(mOpenCameraTask);
                // Once streaming has started, a reopened camera restarts the stream through
                // SuspendStreaming. Before that, the completion is sent again every 500 ms until
                // the first connection success.
                if (mIsStreamingStarted) {
                    transitionTo(mSuspendStreaming);
                    sendMessage(CMD_START_STREAMING);
                } else {
                    mHandler.postDelayed(mOpenedCameraTask, 500);
                }
                break;
            case CMD_NETWORK_AVAILABLE:
                if (isNetworkAvailable(false)) {
                    LogUtil.d(TAG, "network is available");
                    // A pending no-network task means a connection failed after streaming had
                    // started. The stream is then restarted with a stop and start, and the timeout
                    // is cancelled. Without a pending failure, a network change is ignored.
                    if (mHandler.hasCallbacks(mStopInNoNetworkStreamingTask)) {
                        LogUtil.d(TAG, "restart streaming");
                        mHandler.removeCallbacks(mStopInNoNetworkStreamingTask);
                        mAction.doStopStream();
                        mAction.doStartStream();
                    } else {
                        LogUtil.d(TAG, "no need to restart streaming");
                    }
                } else {
                    LogUtil.w(TAG, "network is not available for streaming");
                }
                break;
            case CMD_STOP_STREAMING_NO_NETWORK_TIMEOUT:
                showToast(R.string.monitor_strings_streaming_error_network_disconnection_message_txt);
                mAction.doCloseCamera();
                transitionTo(mPreview);
                break;
            case CMD_RTMP_CONNECTION_STARTED:
                mAction.doShowStreamingUI();
                break;
            case CMD_RTMP_CONNECTION_SUCCESS:
                // Only the first success of a session starts the YouTube check: mCallBack sets the
                // result for most outcomes, so later reconnects find it non-null. Example:
                // connect, fail, reconnect gives one check, not two.
                mIsStreamingStarted = true;

                if (!isCustomRtmpUsed() && (mStreamIdCheckedResult == null)) {
                    // Start Live Event Stream ID check.
                    clearCheckStreamIdThread();
                    mCheckStreamIdThread =
                            new CheckStreamIdThread(mActivity, mCallBack);
                    mCheckStreamIdThread.start();
                }
                break;
            case CMD_RTMP_NEW_BITRATE:
                mAction.updateBitrate((Long) msg.obj);
                break;
            case CMD_RTMP_CONNECTION_FAILED:
                // A failure after streaming has started only zeroes the bitrate and gives the
                // network 10 s to return through CMD_NETWORK_AVAILABLE. A failure before the first
                // success ends the attempt at once with a dialog.
                if (mIsStreamingStarted) {
                    mAction.updateBitrate(0);
                    mHandler.postDelayed(mStopInNoNetworkStreamingTask,
                        NO_NETWORK_STREAMING_TIMEOUT_MSEC);
                } else {
                    openDialog(DialogType.ERROR_RTMP_SERVER_CONNECTION_FAILED);
                    mAction.doCloseCamera();
                    transitionTo(mPreview);
                }
                break;
            case CMD_RTMP_DISCONNECTED:
                // Not handled here. It is deferred, and SuspendStreaming is the state that acts on
                // it: its CMD_START_STREAMING waits for this message.
                deferMessage(msg);
                break;
            // Auth errors from the RTMP server and from the stream ID check both end streaming.
            // The RTMP case shows the unknown-error dialog, while the check cases show their own
            // dialogs.
            case CMD_RTMP_AUTH_ERROR:
                openDialog(DialogType.ERROR_UNKNOWN);
                mAction.doCloseCamera();
                transitionTo(mPreview);
                break;
            case CMD_LIVE_EVENT_STREAM_ID_CHECK_ERROR:
                openDialog(DialogType.ERROR_LIVE_EVENT_STREAMING_ID);
                mAction.doCloseCamera();
                transitionTo(mPreview);
                break;
            case CMD_LIVE_EVENT_STREAM_AUTH_ERROR:
                openDialog(DialogType.ERROR_TOKEN_FAILED);
                mAction.doCloseCamera();
                transitionTo(mPreview);
                break;
            default:
                break;
            }
        }
        /**
         * These tasks belong to this state instance and are separate from Preview's open task, so
         * each state's exit cancels only its own.
         */
        private final Runnable mOpenCameraTask = () -> sendMessage(CMD_CAMERA_OPEN);
        private final Runnable mOpenedCameraTask = () -> sendMessage(CMD_CAMERA_OPEN_COMPLETED);
        private final Runnable mStopInNoSignalStreamingTask =
                () -> sendMessage(CMD_STOP_STREAMING_NO_SIGNAL_TIMEOUT);
        private final Runnable mStopInNoNetworkStreamingTask =
                () -> sendMessage(CMD_STOP_STREAMING_NO_NETWORK_TIMEOUT);
    };

    /**
     * A pause between the loss of the camera and a restarted stream. It waits for the RTMP
     * disconnect, then either enters Streaming again or falls back to Preview.
     */
    SuspendStreaming mSuspendStreaming = new SuspendStreaming();
    class SuspendStreaming extends State {
        private boolean mIsStreamingStopped;
        @Override
        public void enter() {
            log(getName() + ".enter");
            mAction.enableBack(false);
            // Reset on each entry, so a disconnect from an earlier suspension cannot let a new
            // restart through early.
            mIsStreamingStopped = false;
        }
        @Override
        public void exit() {
            log(getName() + ".exit");
        }
        @Override
        public void processMessage(Message msg) {
            log(getName() + ".processMessage what=" + getCmdName(msg.what));
            switch (msg.what) {
            // Stop, back and the stop dialogs are handled exactly as in Streaming, so the user can
            // still leave while a restart is pending.
            case CMD_STOP:
                mAction.doCloseCamera();
                transitionTo(mInit);
                break;
            case CMD_BACK_KEY:
                openDialog(DialogType.STOP_STREAMING_AND_FINISH);
                break;
            case CMD_MENU_START_STOP_STREAMING:
            case CMD_STOP_STREAMING_NO_CAMERA:
                openDialog(DialogType.STOP_STREAMING);
                break;
            case CMD_DIALOG_OK:
                DialogType dialogType = (DialogType) msg.obj;
                switch (dialogType) {
                case STOP_STREAMING:
                    mAction.doCloseCamera();
                    transitionTo(mPreview);
                    break;
                case STOP_STREAMING_AND_FINISH:
                    mAction.doCloseCamera();
                    transitionTo(mPreview);
                    mActivity.finish();
                    break;
                default:
                    break;
                }
                break;
            case CMD_RTMP_DISCONNECTED:
                mIsStreamingStopped = true;
                break;
            case CMD_START_STREAMING:
                // Until the disconnect has been seen, the request is sent back into the queue and
                // checked again. Once it has been seen, Streaming is entered again, and its enter
                // starts a new stream.
                if (mIsStreamingStopped) {
                    // The network is checked without a dialog here; only a missing BT.709 SDR
                    // output explains the fall back to Preview.
                    if (isBt709SdrAvailable(true)
                            && isNetworkAvailable(false)) {
                        transitionTo(mStreaming);
                    } else {
                        mAction.doCloseCamera();
                        transitionTo(mPreview);
                    }
                } else {
                    sendMessage(msg.what);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Use this rather than the constructor: it starts the machine, so Init is active and ready for
     * CMD_START when it is returned.
     */
    public static RtmpStateMachine makeRtmpStateMachine(Activity activity, IAction action) {
        RtmpStateMachine rtmpStateMachine = new RtmpStateMachine(activity, action);
        rtmpStateMachine.start();
        return rtmpStateMachine;
    }

}
