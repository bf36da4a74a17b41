/*
 * Drives the connect, record and reconnect flow for the first listed remote camera as a
 * message-driven state machine with five states: Init, NotConnect, NotRecording, Recording and
 * ReConnecting. UI events arrive as CMD_* codes through sendMessage, and mCameraDeviceCallback
 * turns camera events into CMD_CONTROL_* messages, so the current state's processMessage handles
 * both and reports back through IAction. Connect, disconnect and recording start/stop are
 * asynchronous: a state issues the request, then moves only when the matching callback message
 * arrives. Each state's enter persists the last control state in Preferences, and Init reads it on
 * CMD_START to decide whether to reconnect automatically. A 5-second main-thread timer guards each
 * recording start or stop request.
 */
package com.velnenor.extmonitorapp.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.draratro.crsdk.CrError;
import com.draratro.crsdk.ICrCameraObjectInfo;
import com.velnenor.extmonitorapp.crsdk.CameraBridge;
import com.velnenor.extmonitorapp.crsdk.CameraDevice;
import com.velnenor.extmonitorapp.crsdk.CameraDevice.CAMERA_RECORDING_STATE;
import com.velnenor.extmonitorapp.crsdk.CameraDevice.CAMERA_WARNING_STATE;
import com.velnenor.extmonitorapp.crsdk.CameraDevice.CameraDeviceCallback;
import com.velnenor.extmonitorapp.crsdk.CameraStatusData;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyBoolean;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.util.StateMachine;

import java.util.HashMap;
import java.util.List;

public class ControlStateMachine extends StateMachine {
    private static final String TAG = ControlStateMachine.class.getSimpleName();

    /**
     * Codes for UI-side events; states switch on msg.what alone, so every code here and below must
     * stay distinct.
     */
    public static final int CMD_START                                   = 0x0B;
    public static final int CMD_STOP                                    = 0x0C;
    public static final int CMD_MENU_CHANGE_MODE                        = 0x0D;
    public static final int CMD_BACK_KEY                                = 0x0E;
    public static final int CMD_MENU_CONNECT_DISCONNECT_CONTROL         = 0x0F;
    public static final int CMD_MENU_START_STOP_RECORDING               = 0x10;
    public static final int CMD_SWITCH_DISPLAY_OF_CONNECT_VIEW          = 0x11;
    public static final int CMD_ERROR_DIALOG_CLOSE                      = 0x12;

    public static final int CMD_CONTROL_CONNECT_SUCCESS                 = 0x19;
    public static final int CMD_CONTROL_CONNECT_REQUEST                 = 0x17;//sent to itself
    public static final int CMD_CONTROL_DISCONNECT_REQUEST              = 0x18;//sent to itself
    public static final int CMD_CONTROL_DISCONNECT_SUCCESS              = 0x1A;
    public static final int CMD_CONTROL_STATUS_RECEIVE                  = 0x1B;
    public static final int CMD_CONTROL_WARNING_RECEIVE                 = 0x1C;
    public static final int CMD_CONTROL_ERROR_RECEIVE                   = 0x1D;

    /**
     * Maps each code to its constant name for the processMessage log lines; a code missing here
     * logs as null, because getCmdName returns HashMap.get's null. Using
     * CMD_CONTROL_RECORDING_REQUEST_TIMEOUT before its declaration works because it is a
     * compile-time constant.
     */
    private static final HashMap<Integer, String> sCmdMap = new HashMap<Integer, String>(){{
        put(CMD_START, "CMD_START");
        put(CMD_STOP, "CMD_STOP");
        put(CMD_MENU_CHANGE_MODE, "CMD_MENU_CHANGE_MODE");
        put(CMD_BACK_KEY, "CMD_BACK_KEY");
        put(CMD_MENU_CONNECT_DISCONNECT_CONTROL, "CMD_MENU_CONNECT_DISCONNECT_CONTROL");
        put(CMD_MENU_START_STOP_RECORDING, "CMD_MENU_START_STOP_RECORDING");
        put(CMD_SWITCH_DISPLAY_OF_CONNECT_VIEW, "CMD_SWITCH_DISPLAY_OF_CONNECT_VIEW");
        put(CMD_ERROR_DIALOG_CLOSE, "CMD_ERROR_DIALOG_CLOSE");
        put(CMD_CONTROL_CONNECT_SUCCESS, "CMD_CONTROL_CONNECT_SUCCESS");
        put(CMD_CONTROL_CONNECT_REQUEST, "CMD_CONTROL_CONNECT_REQUEST");
        put(CMD_CONTROL_DISCONNECT_REQUEST, "CMD_CONTROL_DISCONNECT_REQUEST");
        put(CMD_CONTROL_DISCONNECT_SUCCESS, "CMD_CONTROL_DISCONNECT_SUCCESS");
        put(CMD_CONTROL_STATUS_RECEIVE, "CMD_CONTROL_STATUS_RECEIVE");
        put(CMD_CONTROL_WARNING_RECEIVE, "CMD_CONTROL_WARNING_RECEIVE");
        put(CMD_CONTROL_ERROR_RECEIVE, "CMD_CONTROL_ERROR_RECEIVE");
        put(CMD_CONTROL_RECORDING_REQUEST_TIMEOUT, "CMD_CONTROL_RECORDING_REQUEST_TIMEOUT");
    }};

    public static String getCmdName(int cmd) {
        return sCmdMap.get(cmd);
    }

    /**
     * Posted by mRecordingStatusWatchRunnable when no recording status arrives within
     * RECORDING_REQUEST_TIMEOUT_MSEC after a start or stop request.
     */
    public static final int CMD_CONTROL_RECORDING_REQUEST_TIMEOUT = 0x1E;

    private static final long RECORDING_REQUEST_TIMEOUT_MSEC = 5000;
    /**
     * The timer runs on the main looper, but the runnable only posts a message, so whichever state
     * is current when it fires handles the timeout.
     */
    private Handler mRecordingStatusWatchHandler = new Handler(Looper.getMainLooper());

    private Runnable mRecordingStatusWatchRunnable = new Runnable() {
        @Override
        public void run() {
            log(".mRecordingStatusWatchRunnable().run()");
            sendMessage(CMD_CONTROL_RECORDING_REQUEST_TIMEOUT);
        }
    };

    private final Activity mActivity;
    private IAction mAction;
    private Preferences mPref;
    private CameraBridge mCtrlCameraBridge;
    private CameraDevice mCtrlCameraDevice;

    private final Init mInit = new Init();
    private final NotConnect mNotConnect = new NotConnect();
    private final NotRecording mNotRecording = new NotRecording();
    private final Recording mRecording = new Recording();
    private final ReConnecting mReConnecting = new ReConnecting();

    /**
     * Cancels any pending timeout before posting, so at most one is outstanding and a repeat
     * request restarts the window: requests at 0 s and 3 s give one timeout at 8 s, not one at 5
     * s.
     */
    private void startRecordingStatusWatching() {
        log(".startRecordingStatusWatching()");
        stopRecordingStatusWatching();
        mRecordingStatusWatchHandler.postDelayed(mRecordingStatusWatchRunnable, RECORDING_REQUEST_TIMEOUT_MSEC);
    }

    /**
     * Has no effect when nothing is pending; NotRecording and Recording call it on exit and on
     * each recording status, so a timeout is withdrawn once an answer arrives or the state is
     * left.
     */
    private void stopRecordingStatusWatching() {
        log(".stopRecordingStatusWatching()");
        mRecordingStatusWatchHandler.removeCallbacks(mRecordingStatusWatchRunnable);
    }

    /**
     * Only wires collaborators and picks Init as the initial state, which has to happen before
     * start(); makeControlStateMachine performs both steps in that order.
     */
    protected ControlStateMachine(Activity activity, IAction action) {
        this.mActivity = activity;
        this.mPref = Preferences.getInstance(activity);
        this.mAction = action;
        setInitialState(mInit);
        mCtrlCameraBridge = new CameraBridge(activity);
    }

    public static ControlStateMachine makeControlStateMachine(Activity activity, IAction action) {
        ControlStateMachine sm = new ControlStateMachine(activity, action);
        sm.start();
        return sm;
    }

    /**
     * Uses the first entry of the bridge's device list, looked up again by its model name. Returns
     * false when the list is empty, the entry is null or no device matches; otherwise returns
     * connect()'s result. True only means the request was issued, and success arrives later as
     * CMD_CONTROL_CONNECT_SUCCESS.
     */
    private boolean requestControlConnect() {
        log(".requestControlConnect()");
        List<ICrCameraObjectInfo> camList = mCtrlCameraBridge.getCamDevList();
        if (camList.size() < 1) {
            return false;
        }
        ICrCameraObjectInfo camDevInfo = camList.get(0);
        if (camDevInfo == null) {
            return false;
        }
        mCtrlCameraDevice = mCtrlCameraBridge.getCamDevByName(camDevInfo.getModel());
        if (mCtrlCameraDevice == null) {
            return false;
        }
        // The callback is attached before connect() so the connection result and later events
        // reach this machine as messages.
        mCtrlCameraDevice.setCameraStateCallback(mCameraDeviceCallback);
        return mCtrlCameraDevice.connect();
    }

    /**
     * Returns false with no side effects when no device was ever obtained. Otherwise it returns
     * disconnect()'s result and resets the still-image store destination status whether or not the
     * disconnect was issued. The device reference is kept, so later calls still reach it.
     */
    private boolean requestControlDisconnect() {
        log(".requestControlDisconnect()");
        boolean issued = false;
        if (mCtrlCameraDevice != null) {
            issued = mCtrlCameraDevice.disconnect();
            mAction.doInitStillImageStoreDestinationStatus();
        }
        return issued;
    }

    /**
     * Turns each camera callback into a message carrying its payload in msg.obj, so camera events
     * go through the current state's processMessage alongside UI commands.
     */
    private CameraDeviceCallback mCameraDeviceCallback = new CameraDeviceCallback() {
        @Override
        public void onConnected() {
            sendMessage(CMD_CONTROL_CONNECT_SUCCESS);
        }
        @Override
        public void onDisconnected(int error) {
            sendMessage(CMD_CONTROL_DISCONNECT_SUCCESS);
        }
        @Override
        public void onPropertyChanged(CameraStatusData status) {
            sendMessage(CMD_CONTROL_STATUS_RECEIVE, status);
        }
        @Override
        public void onWarning(CAMERA_WARNING_STATE state) {
            sendMessage(CMD_CONTROL_WARNING_RECEIVE, state);
        }
        @Override
        public void onError(CrError error) {
            sendMessage(CMD_CONTROL_ERROR_RECEIVE, error);
        }
    };

    /**
     * The starting state and the target of CMD_STOP; it does not show the connect view and decides
     * on CMD_START whether to reconnect automatically.
     */
    private class Init extends State {
        @Override
        public void enter() {
            log(getName() + ".enter");
            mAction.enableBack(true);
            mAction.hideShootingCondition();
        }
        @Override
        public void processMessage(Message msg) {
            log(getName() + ".processMessage what=" + getCmdName(msg.what));
            switch(msg.what) {
            case CMD_START:
                // Auto-connects only when the persisted state is CONNECT. If the connect cannot be
                // issued, or another state was saved, the machine falls back to NotConnect. When
                // the request is issued, it stays in Init until the result arrives.
                if (KeyEnum.LatestControlState.CONNECT == mPref.getEnum(KeyEnum.LATEST_CONTROL_STATE)) {
                    if (requestControlConnect()) {//connect async
                        //nothing.
                    } else {
                        transitionTo(mNotConnect);
                    }
                } else {
                    transitionTo(mNotConnect);
                }
                break;
            case CMD_CONTROL_CONNECT_SUCCESS:
                // Unlike NotConnect, Init falls back to NotConnect when the camera reports neither
                // RECORDING nor NOT_RECORDING, so a successful auto-connect always leaves Init.
                State s = mNotConnect;
                CAMERA_RECORDING_STATE videoState = mCtrlCameraDevice.getCameraState();
                if (videoState == CAMERA_RECORDING_STATE.RECORDING) {
                    s = mRecording;
                } else if (videoState == CAMERA_RECORDING_STATE.NOT_RECORDING) {
                    s = mNotRecording;
                }
                transitionTo(s);
                mAction.doControlConnectRequestEnd();
                break;
            // A camera error during auto-connect abandons it and moves to the connect view.
            case CMD_CONTROL_ERROR_RECEIVE: {
                transitionTo(mNotConnect);
                break;
            }
            }
        }
    }

    /**
     * Waits for the user to connect; a successful connection moves to NotRecording or Recording,
     * according to the camera's recording state.
     */
    private class NotConnect extends State {
        @Override
        public void enter() {
            log(getName() + ".enter");
            mAction.enableBack(true);
            mAction.showConnectView();
            mAction.hideShootingCondition();
            // With NOT_CONNECT persisted, the next CMD_START in Init will not auto-connect.
            setLastState(KeyEnum.LatestControlState.NOT_CONNECT);
        }
        @Override
        public void processMessage(Message msg) {
            log(getName() + ".processMessage what=" + getCmdName(msg.what));
            switch(msg.what) {
            case CMD_CONTROL_CONNECT_REQUEST:
                // A connected USB video class device blocks the control connection; it is reported
                // as a connect error without touching permissions.
                if (mCtrlCameraBridge.hasUsbVideoClassDevices()) {
                    mAction.doControlConnectRequestError();
                } else {
                    // grantPermission is called directly only when the permission-dialog
                    // preference is off; otherwise requestPermission handles permission alone.
                    if (!mPref.getBoolean(KeyBoolean.ENABLE_USB_PEMISSION_DIALOG)) {
                        mCtrlCameraBridge.grantPermission();
                    }
                    // A false result ends the request with a USB error and skips the connect
                    // attempt.
                    if (!mCtrlCameraBridge.requestPermission()) {
                        mAction.doControlConnectUSBError();
                        break;
                    }
                    // If permission is not held yet, no connect is issued on this pass and the
                    // request ends, so Connect can be tapped again once the user allows access.
                    if (mCtrlCameraBridge.hasPermission()) {
                        if (requestControlConnect()) {//connect async
                            //nothing.
                        } else {
                            mAction.doControlConnectRequestError();
                        }
                    } else {
                        mAction.doControlConnectRequestEnd();
                    }
                }
                break;
            case CMD_MENU_CHANGE_MODE:
                transitionTo(mInit);
                break;
            case CMD_STOP:
                transitionTo(mInit);
                break;
            // The start callback runs first; the actual work is queued as
            // CMD_CONTROL_CONNECT_REQUEST and handled in its own processMessage call.
            case CMD_MENU_CONNECT_DISCONNECT_CONTROL:
                mAction.doControlConnectRequestStart();
                sendMessage(CMD_CONTROL_CONNECT_REQUEST);
                break;
            case CMD_SWITCH_DISPLAY_OF_CONNECT_VIEW:
                mAction.showConnectView();
                break;
            // When the camera reports a state other than RECORDING or NOT_RECORDING, the machine
            // stays here and reports a connect error instead of ending the request.
            case CMD_CONTROL_CONNECT_SUCCESS:
                State s = null;
                CAMERA_RECORDING_STATE videoState = mCtrlCameraDevice.getCameraState();
                if (videoState == CAMERA_RECORDING_STATE.RECORDING) {
                    s = mRecording;
                } else if (videoState == CAMERA_RECORDING_STATE.NOT_RECORDING) {
                    s = mNotRecording;
                }
                if (s != null) {
                    transitionTo(s);
                    mAction.doControlConnectRequestEnd();
                } else {
                    mAction.doControlConnectRequestError();
                }
                break;
            }
        }
    }

    /**
     * Connected and idle: handles recording start requests and disconnects, and moves to Recording
     * when a status update reports recording.
     */
    private class NotRecording extends State {
        @Override
        public void enter() {
            log(getName() + ".enter");
            // Back is disabled while connected; CMD_BACK_KEY is handled below as a disconnect
            // request instead.
            mAction.enableBack(false);
            mAction.hideConnectView();
            mAction.hideRecording();
            mAction.showShootingCondition();
            setLastState(KeyEnum.LatestControlState.CONNECT);
        }
        /**
         * Runs on every way out, so the pending timeout is cancelled and any start request still
         * shown as running is ended, whatever caused the transition.
         */
        @Override
        public void exit() {
            log(getName() + ".exit");
            stopRecordingStatusWatching();
            mAction.doControlRecordingStartRequestEnd();
        }
        @Override
        public void processMessage(Message msg) {
            log(getName() + ".processMessage what=" + getCmdName(msg.what));
            switch(msg.what) {
            // Disconnects without waiting for the callback and goes straight to Init. CONNECT
            // stays persisted only in Control launch mode, so only there will the next start
            // reconnect.
            case CMD_STOP:
                requestControlDisconnect();
                if (mPref.getEnum(KeyEnum.LAUNCH_MODE) != KeyEnum.LaunchMode.Control) {
                    setLastState(KeyEnum.LatestControlState.NOT_CONNECT);
                }
                transitionTo(mInit);
                break;
            // These three only queue a disconnect request; the move to NotConnect waits for
            // CMD_CONTROL_DISCONNECT_SUCCESS.
            case CMD_MENU_CHANGE_MODE:
                sendMessage(CMD_CONTROL_DISCONNECT_REQUEST);
                break;
            case CMD_BACK_KEY:
                sendMessage(CMD_CONTROL_DISCONNECT_REQUEST);
                break;
            case CMD_ERROR_DIALOG_CLOSE:
                sendMessage(CMD_CONTROL_DISCONNECT_REQUEST);
                break;
            case CMD_MENU_CONNECT_DISCONNECT_CONTROL:
                mAction.doControlDisconnectRequestStart();
                sendMessage(CMD_CONTROL_DISCONNECT_REQUEST);
                break;
            case CMD_MENU_START_STOP_RECORDING:
                mAction.doControlRecordingStartRequestStart();
                // Armed before executeMovieRec so the 5-second window covers the camera's
                // asynchronous answer; an immediate failure cancels it again.
                startRecordingStatusWatching();
                if (mCtrlCameraDevice.executeMovieRec(true) != CrError.CrError_None) {
                    stopRecordingStatusWatching();
                    mAction.doControlRecordingStartRequestError();
                }
                break;
            case CMD_SWITCH_DISPLAY_OF_CONNECT_VIEW:
                mAction.hideConnectView();
                break;
            // Repeated connect results while connected are ignored.
            case CMD_CONTROL_CONNECT_SUCCESS:
                break;
            // If the disconnect cannot be issued, an error is reported and the machine stays
            // connected.
            case CMD_CONTROL_DISCONNECT_REQUEST:
                if (!requestControlDisconnect()) {
                    mAction.doControlDisconnectRequestError();
                }
                break;
            case CMD_CONTROL_DISCONNECT_SUCCESS:
                transitionTo(mNotConnect);
                mAction.doControlDisconnectRequestEnd();
                break;
            // Every status update refreshes the display. Its recording state also answers a
            // pending start request and cancels the timeout, whether or not a request was made.
            case CMD_CONTROL_STATUS_RECEIVE: {
                CameraStatusData status = (CameraStatusData)msg.obj;
                mAction.doUpdateCameraStatus(status);
                switch(status.getRecordingState()) {
                case RECORDING:
                    stopRecordingStatusWatching();
                    transitionTo(mRecording);
                    mAction.doControlRecordingStartRequestEnd();
                    break;
                case NOT_RECORDING:
                    stopRecordingStatusWatching();
                    mAction.doControlRecordingStartRequestEnd();
                    break;
                // A failed or unknown recording state ends the start request with an error and
                // keeps the machine here.
                case RECORDING_FAIL:
                case UNKNOWN:
                    stopRecordingStatusWatching();
                    mAction.doControlRecordingStartRequestError();
                    break;
                }
                break;
            }
            // Only CONNECT_RECONNECTING changes state; other warnings are dropped.
            case CMD_CONTROL_WARNING_RECEIVE: {
                CAMERA_WARNING_STATE warning = (CAMERA_WARNING_STATE)msg.obj;
                switch(warning) {
                case CONNECT_RECONNECTING:
                    transitionTo(mReConnecting);
                    break;
                default:
                    //nothing.
                    break;
                }
                break;
            }
            // No status arrived in time, so the request is ended without an error and the machine
            // stays here.
            case CMD_CONTROL_RECORDING_REQUEST_TIMEOUT:
                mAction.doControlRecordingStartRequestEnd();
                break;
            // Camera errors are only reported here; CMD_ERROR_DIALOG_CLOSE, handled above, is what
            // leads to a disconnect.
            case CMD_CONTROL_ERROR_RECEIVE: {
                mAction.doControlCameraDeviceError((CrError)msg.obj);
                break;
            }
            }
        }
    }

    /**
     * Counterpart of NotRecording while the camera records: the recording command stops recording,
     * and a non-recording status moves back to NotRecording.
     */
    private class Recording extends State {
        @Override
        public void enter() {
            log(getName() + ".enter");
            mAction.enableBack(false);
            mAction.hideConnectView();
            mAction.showRecording();
            mAction.showShootingCondition();
            setLastState(KeyEnum.LatestControlState.CONNECT);
        }
        /**
         * Clears the stop-request indicator and the recording display on any transition out,
         * including to ReConnecting or NotConnect.
         */
        @Override
        public void exit() {
            log(getName() + ".exit");
            stopRecordingStatusWatching();
            mAction.doControlRecordingStopRequestEnd();
            mAction.hideRecording();
        }
        @Override
        public void processMessage(Message msg) {
            log(getName() + ".processMessage what=" + getCmdName(msg.what));
            switch(msg.what) {
            case CMD_STOP:
                requestControlDisconnect();
                if (mPref.getEnum(KeyEnum.LAUNCH_MODE) != KeyEnum.LaunchMode.Control) {
                    setLastState(KeyEnum.LatestControlState.NOT_CONNECT);
                }
                transitionTo(mInit);
                break;
            case CMD_MENU_CHANGE_MODE:
                sendMessage(CMD_CONTROL_DISCONNECT_REQUEST);
                break;
            case CMD_BACK_KEY:
                sendMessage(CMD_CONTROL_DISCONNECT_REQUEST);
                break;
            case CMD_ERROR_DIALOG_CLOSE:
                sendMessage(CMD_CONTROL_DISCONNECT_REQUEST);
                break;
            case CMD_MENU_CONNECT_DISCONNECT_CONTROL:
                mAction.doControlDisconnectRequestStart();
                sendMessage(CMD_CONTROL_DISCONNECT_REQUEST);
                break;
            case CMD_CONTROL_CONNECT_SUCCESS:
                break;
            case CMD_SWITCH_DISPLAY_OF_CONNECT_VIEW:
                mAction.hideConnectView();
                break;
            case CMD_MENU_START_STOP_RECORDING:
                // Same watch-and-request pattern as the start in NotRecording, but here the timer
                // is armed before the stop request's start callback runs.
                startRecordingStatusWatching();
                mAction.doControlRecordingStopRequestStart();
                if (mCtrlCameraDevice.executeMovieRec(false) != CrError.CrError_None) {
                    stopRecordingStatusWatching();
                    mAction.doControlRecordingStopRequestError();
                }
                break;
            case CMD_CONTROL_DISCONNECT_REQUEST:
                if (!requestControlDisconnect()) {
                    mAction.doControlDisconnectRequestError();
                }
                break;
            // Here the request end is reported before the transition, whereas NotRecording
            // transitions first.
            case CMD_CONTROL_DISCONNECT_SUCCESS:
                mAction.doControlDisconnectRequestEnd();
                transitionTo(mNotConnect);
                break;
            case CMD_CONTROL_STATUS_RECEIVE: {
                CameraStatusData status = (CameraStatusData)msg.obj;
                mAction.doUpdateCameraStatus(status);
                // RECORDING means the stop has not taken effect yet, so the request ends with no
                // error and the machine stays here. RECORDING_FAIL counts as stopped and leads
                // back to NotRecording.
                switch(status.getRecordingState()) {
                case RECORDING:
                    stopRecordingStatusWatching();
                    mAction.doControlRecordingStopRequestEnd();
                    break;
                case RECORDING_FAIL:
                case NOT_RECORDING:
                    stopRecordingStatusWatching();
                    mAction.doControlRecordingStopRequestEnd();
                    transitionTo(mNotRecording);
                    break;
                // UNKNOWN is the only result reported as a stop error.
                case UNKNOWN:
                    stopRecordingStatusWatching();
                    mAction.doControlRecordingStopRequestError();
                    break;
                }
                break;
            }
            case CMD_CONTROL_WARNING_RECEIVE: {
                CAMERA_WARNING_STATE warning = (CAMERA_WARNING_STATE)msg.obj;
                switch(warning) {
                case CONNECT_RECONNECTING:
                    transitionTo(mReConnecting);
                    break;
                default:
                    //nothing.
                    break;
                }
                break;
            }
            // As in NotRecording, a timeout ends the stop request silently without changing state.
            case CMD_CONTROL_RECORDING_REQUEST_TIMEOUT:
                mAction.doControlRecordingStopRequestEnd();
                break;
            case CMD_CONTROL_ERROR_RECEIVE: {
                mAction.doControlCameraDeviceError((CrError)msg.obj);
                break;
            }
            }
        }
    }

    /**
     * Entered on a CONNECT_RECONNECTING warning from either connected state; it waits for the
     * camera to reconnect or fail, with shooting conditions hidden.
     */
    private class ReConnecting extends State {
        /**
         * Set by CMD_STOP so that the error ending the reconnect leads to Init rather than
         * NotConnect. The state object is reused, so enter() clears it each time.
         */
        private boolean mStopFlag = false;

        @Override
        public void enter() {
            log(getName() + ".enter");
            mAction.enableBack(false);
            mAction.doControlReconnectingRequestStart();
            mAction.hideShootingCondition();
            setLastState(KeyEnum.LatestControlState.CONNECT);
            mStopFlag = false;
        }
        @Override
        public void exit() {
            log(getName() + ".exit");
            mAction.doControlReconnectingRequestEnd();
        }
        @Override
        public void processMessage(Message msg) {
            log(getName() + ".processMessage what=" + getCmdName(msg.what));
            switch(msg.what) {
            // Unlike the connected states, CMD_STOP stays here after disconnecting; the move to
            // Init happens when CMD_CONTROL_ERROR_RECEIVE arrives with mStopFlag set.
            case CMD_STOP:
                requestControlDisconnect();
                mStopFlag = true;
                if (mPref.getEnum(KeyEnum.LAUNCH_MODE) != KeyEnum.LaunchMode.Control) {
                    setLastState(KeyEnum.LatestControlState.NOT_CONNECT);
                }
                break;
            // Mode change and back both disconnect and leave at once, without waiting for a
            // disconnect callback.
            case CMD_MENU_CHANGE_MODE:
            case CMD_BACK_KEY:
                requestControlDisconnect();
                transitionTo(mNotConnect);
                break;
            case CMD_CONTROL_CONNECT_SUCCESS:
                break;
            // Status updates and repeated connect results are ignored until the camera reports it
            // has reconnected.
            case CMD_CONTROL_STATUS_RECEIVE:
                break;
            case CMD_CONTROL_WARNING_RECEIVE: {
                CAMERA_WARNING_STATE warning = (CAMERA_WARNING_STATE)msg.obj;
                switch(warning) {
                case CONNECT_RECONNECTED:
                    State s = null;
                    // After reconnecting, the camera's current recording state picks the next
                    // state; any other value reports a connect error and the machine stays here.
                    CAMERA_RECORDING_STATE videoState = mCtrlCameraDevice.getCameraState();
                    if (videoState == CAMERA_RECORDING_STATE.RECORDING) {
                        s = mRecording;
                    } else if (videoState == CAMERA_RECORDING_STATE.NOT_RECORDING) {
                        s = mNotRecording;
                    }
                    if (s != null) {
                        transitionTo(s);
                        mAction.doControlReconnectedRequestStart();
                    } else {
                        mAction.doControlConnectRequestError();
                    }
                    break;
                default:
                    //nothing.
                    break;
                }
                break;
            }
            // An error ends a reconnect that does not succeed; mStopFlag picks Init after
            // CMD_STOP, and NotConnect otherwise.
            case CMD_CONTROL_ERROR_RECEIVE: {
                if (mStopFlag) {
                    transitionTo(mInit);
                } else {
                    transitionTo(mNotConnect);
                }
                break;
            }
            }
        }
    }

    /**
     * Writes LATEST_CONTROL_STATE, which Init reads on CMD_START to decide whether to
     * auto-connect.
     */
    private void setLastState(KeyEnum.LatestControlState state) {
        mPref.putEnum(KeyEnum.LATEST_CONTROL_STATE, state);
    }

    /**
     * Debug output tagged with the class's simple name.
     */
    void log(String str) {
        LogUtil.d(TAG, str);
    }

}
