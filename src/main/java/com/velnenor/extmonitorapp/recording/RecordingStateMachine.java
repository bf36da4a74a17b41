/*
 * Drives the recording screen through four states (Init, Preview, Recording and SuspendRecording)
 * and turns UI, camera and recorder events into calls on an IAction callback. Callers build it
 * with makeRecordingStateMachine, which constructs and starts it in Init, then send it the CMD_
 * codes. Each state's processMessage picks the actions to call, and it may send follow-up commands
 * to itself or change state. A recording moves from Preview to Recording on CMD_RECORDING_STARTED
 * and back to Preview on a plain stop or a failure. If the camera is lost mid-recording, it goes
 * to SuspendRecording instead, which reopens the camera and restarts the recorder. From Preview,
 * Recording or SuspendRecording, CMD_STOP closes the camera and returns to Init.
 */
package com.velnenor.extmonitorapp.recording;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.util.StateMachine;

import java.util.HashMap;

/**
 * The four state objects are created once in the constructor and reused on every visit, so a flag
 * on a state keeps its value across visits unless that state's enter() resets it.
 */
public class RecordingStateMachine extends StateMachine {

    private static final String TAG = "RecordingStateMachine";

    Init mInit;
    Preview mPreview;
    Recording mRecording;
    SuspendRecording mSuspendRecording;

    // Show confirmation dialog asking the user if recording should be
    // stopped before stopping the actual recording.
    private static final boolean SHOW_CONFIRMATION_DIALOG_BEFORE_STOP_RECORDING = false;


    /* input */
    public static final int CMD_START = 1;
    public static final int CMD_STOP = 2;
    public static final int CMD_MENU_CHANGE_MODE = 3;
    public static final int CMD_MENU_START_STOP_RECORDING = 4;
    public static final int CMD_MENU_SETTINGS = 5;
    public static final int CMD_BACK_KEY = 6;
    public static final int CMD_STORAGE_FULL = 7;

    // event
    public static final int CMD_CAMERA_CONNECTED = 41;
    public static final int CMD_CAMERA_DISCONNECTED = 42;
    public static final int CMD_CAMERA_OPEN = 43;
    public static final int CMD_CAMERA_OPEN_COMPLETED = 44;
    public static final int CMD_CAMERA_CLOSE_COMPLETED = 45;

    // command
    public static final int CMD_START_RECORDING = 51;
    public static final int CMD_STOP_RECORDING = 52;
    public static final int CMD_SUSPEND_RECORDING = 53;
    public static final int CMD_RECORDING_STARTED = 54;
    public static final int CMD_RECORDING_STOPPED = 55;
    public static final int CMD_RECORDING_RESUMED = 56;
    public static final int CMD_RECORDING_PAUSED = 57;

    // error
    public static final int CMD_RECORDING_FAILED = 58;
    public static final int CMD_RECORDING_START_ERROR = 59;
    public static final int CMD_RECORDING_START_ERROR_STORAGE_FULL = 60;
    public static final int CMD_RECORDING_WRITE_ERROR = 61;
    public static final int CMD_RECORDING_MAX_FILE_SIZE_REACHED = 62;
    public static final int CMD_RECORDING_MAX_DURATION_REACHED = 63;
    public static final int CMD_RECORDING_MIN_DURATION_REACHED = 64;
    public static final int CMD_RECORDING_UNSUPPORTED_FRAME_RATE = 65;
    public static final int CMD_RECORDING_UNSUPPORTED_RESOLUTION = 66;


    /**
     * Maps each command code to its constant name, only for log lines. String concatenation prints
     * a missing entry as "null", so an unlisted code still logs without failing.
     */
    private static final HashMap<Integer,String> sCmdMap = new HashMap< Integer, String >() { {
            put(CMD_START, "CMD_START");
            put(CMD_STOP, "CMD_STOP");
            put(CMD_MENU_CHANGE_MODE, "CMD_MENU_CHANGE_MODE");
            put(CMD_MENU_START_STOP_RECORDING, "CMD_MENU_START_STOP_RECORDING");
            put(CMD_MENU_SETTINGS, "CMD_MENU_SETTINGS");
            put(CMD_BACK_KEY, "CMD_BACK_KEY");
            put(CMD_STORAGE_FULL, "CMD_STORAGE_FULL");

            put(CMD_CAMERA_CONNECTED, "CMD_CAMERA_CONNECTED");
            put(CMD_CAMERA_DISCONNECTED, "CMD_CAMERA_DISCONNECTED");
            put(CMD_CAMERA_OPEN, "CMD_CAMERA_OPEN");
            put(CMD_CAMERA_OPEN_COMPLETED, "CMD_CAMERA_OPEN_COMPLETED");
            put(CMD_CAMERA_CLOSE_COMPLETED, "CMD_CAMERA_CLOSE_COMPLETED");

            put(CMD_START_RECORDING,"CMD_START_RECORDING");
            put(CMD_STOP_RECORDING, "CMD_STOP_RECORDING");
            put(CMD_SUSPEND_RECORDING, "CMD_SUSPEND_RECORDING");
            put(CMD_RECORDING_STARTED, "CMD_RECORDING_STARTED");
            put(CMD_RECORDING_STOPPED, "CMD_RECORDING_STOPPED");
            put(CMD_RECORDING_RESUMED, "CMD_RECORDING_RESUMED");
            put(CMD_RECORDING_PAUSED, "CMD_RECORDING_PAUSED");

            put(CMD_RECORDING_FAILED, "CMD_RECORDING_FAILED");
            put(CMD_RECORDING_START_ERROR, "CMD_RECORDING_START_ERROR");
            put(CMD_RECORDING_START_ERROR_STORAGE_FULL,
                "CMD_RECORDING_START_ERROR_STORAGE_FULL");
            put(CMD_RECORDING_WRITE_ERROR, "CMD_RECORDING_WRITE_ERROR");
            put(CMD_RECORDING_MAX_FILE_SIZE_REACHED,
                "CMD_RECORDING_MAX_FILE_SIZE_REACHED");
            put(CMD_RECORDING_MAX_DURATION_REACHED,
                "CMD_RECORDING_MAX_DURATION_REACHED");
            put(CMD_RECORDING_MIN_DURATION_REACHED,
                "CMD_RECORDING_MIN_DURATION_REACHED");
            put(CMD_RECORDING_UNSUPPORTED_FRAME_RATE,
                "CMD_RECORDING_UNSUPPORTED_FRAME_RATE");
            put(CMD_RECORDING_UNSUPPORTED_RESOLUTION,
                "CMD_RECORDING_UNSUPPORTED_RESOLUTION");
        } };


    /**
     * Returns null for any code not put into sCmdMap.
     */
    public static String getCmdName(int cmd) {
        return sCmdMap.get(cmd);
    }


    private final Activity mActivity;
    /**
     * Bound to the main looper, so the camera-open retries that SuspendRecording posts with
     * postDelayed run on the UI thread.
     */
    private final Handler mHandler;
    private final Preferences mPref;
    private final IAction mAction;


    /**
     * Callback through which the states drive the camera, recorder, dialogs and UI. The machine
     * learns the outcome of a do* call only when a matching event, such as
     * CMD_CAMERA_OPEN_COMPLETED or CMD_RECORDING_STARTED, is sent back to it.
     */
    public interface IAction {

        /* no camera */
        public void doShowNoCameraUI(boolean isRecording);
        public void doHideNoCameraUI();

        /* camera */
        public void doOpenCamera();
        public void doCloseCamera();

        /* preview */
        public void doShowPreviewUI(boolean isCameraOpenCompleted);

        /* recording-preview */
        public void doShowRecordingUI();

        /* bring up controls and throbber */
        public void doShowSuspendRecordingUI(boolean isCameraOpenCompleted);

        /* menu */
        public boolean isNoSignal();
        /**
         * Called only from Init, on CMD_CAMERA_DISCONNECTED.
         */
        public void returnToPreviousMode();

        /* Recording */
        public void doStartRecording();
        public void doStopRecording();

        /* Dialog */
        public void enableBack(boolean enable);
        public void doOpenDialog(RecordingDialog.DialogType type);

        /* Recording Session */
        public void startRecordingSession();
        /**
         * Only Preview calls startRecordingSession, just before the first doStartRecording.
         * SuspendRecording restarts with doStartRecording alone, so the restarted recording stays
         * in the same session. Every path from Recording or SuspendRecording to Preview or Init
         * calls stopRecordingSession.
         */
        public void stopRecordingSession();
    }


    /**
     * Only builds the states and sets the initial state. makeRecordingStateMachine pairs this
     * constructor with start().
     */
    protected RecordingStateMachine(Activity activity, IAction action) {

        mInit = new Init();
        mPreview = new Preview();
        mRecording = new Recording();
        mSuspendRecording = new SuspendRecording();

        mActivity = activity;
        mPref = Preferences.getInstance(activity);
        mAction = action;

        mHandler = new Handler(Looper.getMainLooper());

        // Init comes first, so any command sent before CMD_START gets Init's handling.
        setInitialState(mInit);
    }


    /**
     * Returns a machine that is already started, which the constructor alone does not do.
     */
    public static RecordingStateMachine makeRecordingStateMachine(Activity activity, IAction action) {
        RecordingStateMachine rsm = new RecordingStateMachine(activity, action);
        rsm.start();
        return rsm;
    }


    /**
     * Waits for CMD_START and ignores most other commands. An early CMD_CAMERA_OPEN_COMPLETED is
     * deferred rather than dropped, so Preview can still redraw its UI as opened.
     */
    class Init extends State {
        @Override
        public void enter() {
            log(getName() + ".enter");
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
                    transitionTo(mPreview);
                    break;
                case CMD_CAMERA_OPEN_COMPLETED:
                    // Handle it once another state is active
                    deferMessage(msg);
                    break;
                // Init hands a disconnect to returnToPreviousMode, whereas Preview and Recording
                // show the no-camera UI.
                case CMD_CAMERA_DISCONNECTED:
                    mAction.returnToPreviousMode();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Shows the live camera and starts recordings. mStartRecordingRequested blocks a second start
     * while one is pending, and it is cleared on entry, on CMD_RECORDING_STARTED and on each start
     * error.
     */
    class Preview extends State {

        private final Runnable mOpenCameraTask = () -> sendMessage(CMD_CAMERA_OPEN);
        boolean mStartRecordingRequested = false;

        @Override
        public void enter() {
            log(getName() + ".enter");
            mAction.enableBack(true);
            // enter opens the camera and shows the preview UI in its not-yet-open form.
            // CMD_CAMERA_OPEN_COMPLETED later redraws the UI with true.
            mAction.doOpenCamera();
            mAction.doShowPreviewUI(false);
            mStartRecordingRequested = false;
        }
        @Override
        public void exit() {
            log(getName() + ".exit");
            mHandler.removeCallbacks(mOpenCameraTask);
        }
        @Override
        public void processMessage(Message msg) {
            log(getName() + ".processMessage what=" + getCmdName(msg.what));
            switch (msg.what) {
                // The reopen goes through a sent CMD_CAMERA_OPEN, so the open is handled as its
                // own message after this one.
                case CMD_CAMERA_CONNECTED:
                    mAction.doHideNoCameraUI();
                    sendMessage(CMD_CAMERA_OPEN);
                    break;
                case CMD_CAMERA_DISCONNECTED:
                    mAction.doShowNoCameraUI(false);
                    mAction.doCloseCamera();
                    break;
                case CMD_CAMERA_OPEN:
                    mAction.doOpenCamera();
                    break;
                case CMD_CAMERA_OPEN_COMPLETED:
                    mHandler.removeCallbacks(mOpenCameraTask);
                    mAction.doShowPreviewUI(true);
                    break;
                // No recording runs in Preview, so the menu toggle can only start one here. It
                // goes through CMD_START_RECORDING so that the duplicate guard below applies.
                case CMD_MENU_START_STOP_RECORDING:
                    sendMessage(CMD_START_RECORDING);
                    break;
                // Each start error shows its dialog, ends the session opened by
                // CMD_START_RECORDING and clears the flag so the user can try again. The machine
                // stays in Preview.
                case CMD_RECORDING_START_ERROR:
                    mAction.doOpenDialog(RecordingDialog.DialogType.ERROR_UNKNOWN);
                    mAction.stopRecordingSession();
                    mStartRecordingRequested = false;
                    break;
                case CMD_RECORDING_START_ERROR_STORAGE_FULL:
                    mAction.doOpenDialog(RecordingDialog.DialogType.ERROR_STORAGE_FULL);
                    mAction.stopRecordingSession();
                    mStartRecordingRequested = false;
                    break;
                case CMD_RECORDING_STARTED:
                    transitionTo(mRecording);
                    mStartRecordingRequested = false;
                    break;
                case CMD_START_RECORDING:
                    // A start already on the way is not requested again
                    if (!mStartRecordingRequested) {
                        mStartRecordingRequested = true;
                        mAction.startRecordingSession();
                        mAction.doStartRecording();
                    }
                    break;
                case CMD_CAMERA_CLOSE_COMPLETED:
                    break;
                case CMD_RECORDING_UNSUPPORTED_FRAME_RATE:
                    mAction.doOpenDialog(RecordingDialog.DialogType.ERROR_UNSUPPORTED_FRAME_RATE);
                    mAction.stopRecordingSession();
                    mStartRecordingRequested = false;
                    break;
                case CMD_RECORDING_UNSUPPORTED_RESOLUTION:
                    mAction.doOpenDialog(RecordingDialog.DialogType.ERROR_UNSUPPORTED_RESOLUTION);
                    mAction.stopRecordingSession();
                    mStartRecordingRequested = false;
                    break;
                // CMD_STOP closes the camera before going to Init, but CMD_MENU_CHANGE_MODE goes
                // to Init without closing it.
                case CMD_STOP:
                    mAction.doCloseCamera();
                    transitionTo(mInit);
                    break;
                case CMD_MENU_CHANGE_MODE:
                    transitionTo(mInit);
                    break;
                case CMD_MENU_SETTINGS:
                default:
                    break;
            }
        }
    }


    /**
     * The recorder is running. enter resets mStopRecordingRequested and mMinDurationReached.
     * mShouldSuspendRecording is set only by the stop and suspend commands and is read when
     * CMD_RECORDING_STOPPED arrives.
     */
    class Recording extends State {

        boolean mShouldSuspendRecording = false;
        boolean mStopRecordingRequested = false;
        boolean mMinDurationReached = false;

        @Override
        public void enter() {
            log(getName() + ".enter noSignal=" + mAction.isNoSignal());
            mAction.enableBack(false);
            mAction.doShowRecordingUI();
            mStopRecordingRequested = false;
            mMinDurationReached = false;
        }
        @Override
        public void exit() {
            log(getName() + ".exit");
            // Every exit, including to SuspendRecording, switches the UI back to the preview form
            // with the camera marked as not open.
            mAction.doShowPreviewUI(false);
        }
        @Override
        public void processMessage(Message msg) {
            log(getName() + ".processMessage what=" + getCmdName(msg.what));
            switch (msg.what) {
                // The menu stop is ignored until CMD_RECORDING_MIN_DURATION_REACHED has arrived.
                // The false argument keeps the activity open after stopping.
                case CMD_MENU_START_STOP_RECORDING:
                    if (mMinDurationReached) {
                        sendMessage(RecordingStateMachine.CMD_STOP_RECORDING, false);
                    }
                    break;
                // Back stops the recording even before the minimum duration is reached. The true
                // argument makes CMD_STOP_RECORDING finish the activity right after calling
                // doStopRecording.
                case CMD_BACK_KEY:
                    sendMessage(RecordingStateMachine.CMD_STOP_RECORDING, true);
                    break;
                // A camera loss does not end the session. The suspend command stops the recorder
                // with mShouldSuspendRecording set, so CMD_RECORDING_STOPPED then leads to
                // SuspendRecording instead of Preview.
                case CMD_CAMERA_DISCONNECTED:
                    mAction.doShowNoCameraUI(true);
                    sendMessage(CMD_SUSPEND_RECORDING);
                    break;
                case CMD_STOP:
                    mAction.doCloseCamera();
                    mAction.stopRecordingSession();
                    transitionTo(mInit);
                    break;
                // The next state depends on the last stop command. After a suspend, the session
                // stays open and the machine moves to SuspendRecording; after a plain stop, the
                // camera and session are closed and the machine returns to Preview.
                case CMD_RECORDING_STOPPED:
                    if (mShouldSuspendRecording) {
                        transitionTo(mSuspendRecording);
                    } else {
                        mAction.doCloseCamera();
                        mAction.stopRecordingSession();
                        transitionTo(mPreview);
                    }
                    mStopRecordingRequested = false;
                    break;
                // Clears any earlier suspend request, so this stop ends in Preview. msg.obj
                // carries the finish flag, and a null obj counts as false.
                case CMD_STOP_RECORDING:
                    mShouldSuspendRecording = false;
                    mStopRecordingRequested = true;
                    mAction.doStopRecording();
                    if (msg.obj != null) {
                        if ((boolean) msg.obj) {
                            mActivity.finish();
                        }
                    }
                    break;
                case CMD_SUSPEND_RECORDING:
                    mShouldSuspendRecording = true;
                    mAction.doStopRecording();
                    break;
                // Limit and error events can arrive more than once while the recorder winds down,
                // and mStopRecordingRequested lets only the first one stop the recorder and open a
                // dialog. For example, max file size followed by a write error gives one stop and
                // the max-file-size dialog. After a user stop, later errors show no dialog.
                case CMD_RECORDING_MAX_DURATION_REACHED:
                case CMD_RECORDING_MAX_FILE_SIZE_REACHED:
                case CMD_RECORDING_WRITE_ERROR:
                case CMD_STORAGE_FULL:
                    if (!mStopRecordingRequested) {
                        mStopRecordingRequested = true;
                        sendMessage(RecordingStateMachine.CMD_STOP_RECORDING, false);
                        // CMD_RECORDING_WRITE_ERROR has no case below, so it keeps this
                        // ERROR_UNKNOWN default.
                        RecordingDialog.DialogType dialogType = RecordingDialog.DialogType.ERROR_UNKNOWN;

                        switch (msg.what) {
                            case CMD_RECORDING_MAX_FILE_SIZE_REACHED:
                                dialogType = RecordingDialog.DialogType.ERROR_MAX_FILE_SIZE_REACHED;
                                break;
                            case CMD_RECORDING_MAX_DURATION_REACHED:
                                dialogType = RecordingDialog.DialogType.ERROR_MAX_DURATION_REACHED;
                                break;
                            case CMD_STORAGE_FULL:
                                dialogType = RecordingDialog.DialogType.ERROR_STORAGE_FULL;
                                break;
                        }
                        mAction.doOpenDialog(dialogType);
                    }
                    break;
                case CMD_RECORDING_RESUMED:
                    break;
                case CMD_RECORDING_PAUSED:
                    break;
                case CMD_RECORDING_MIN_DURATION_REACHED:
                    mMinDurationReached = true;
                    break;
                // A failure goes straight to Preview without waiting for CMD_RECORDING_STOPPED.
                case CMD_RECORDING_FAILED:
                    mAction.doCloseCamera();
                    mAction.stopRecordingSession();
                    transitionTo(mPreview);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Recording is paused after a camera loss, with the session still open. This state waits for
     * the camera to reconnect, reopens it and restarts the recorder. Back, CMD_STOP_RECORDING,
     * CMD_STOP or a start error instead ends the session.
     */
    class SuspendRecording extends State {
        /**
         * Sends CMD_CAMERA_OPEN. Each CMD_CAMERA_OPEN posts this task again, so the task repeats
         * until CMD_CAMERA_OPEN_COMPLETED or exit removes the pending one.
         */
        private final Runnable mOpenCameraTask = () -> sendMessage(CMD_CAMERA_OPEN);
        @Override
        public void enter() {
            log(getName() + ".enter");
            mAction.enableBack(false);
            mAction.doShowSuspendRecordingUI(false);
        }
        @Override
        public void exit() {
            log(getName() + ".exit");
            mHandler.removeCallbacks(mOpenCameraTask);
        }
        @Override
        public void processMessage(Message msg) {
            log(getName() + ".processMessage what=" + getCmdName(msg.what));
            switch (msg.what) {
                case CMD_BACK_KEY:
                    sendMessage(CMD_STOP_RECORDING, true);
                    break;
                case CMD_CAMERA_CONNECTED:
                    mAction.doHideNoCameraUI();
                    // On reconnect, the camera is closed first, and then CMD_CAMERA_OPEN starts
                    // the retry loop.
                    mAction.doCloseCamera();
                    sendMessage(CMD_CAMERA_OPEN);
                    break;
                case CMD_CAMERA_OPEN:
                    // Retry opening until the camera reports it is open
                    mAction.doOpenCamera();
                    // For example, the first attempt runs at 0 ms and retries follow at 500 ms,
                    // 1000 ms and so on. Each attempt schedules the next one.
                    mHandler.postDelayed(mOpenCameraTask, 500);
                    break;
                case CMD_CAMERA_OPEN_COMPLETED:
                    mHandler.removeCallbacks(mOpenCameraTask);
                    // Once the camera is back, recording restarts in the same session, and the
                    // suspend UI refreshes its button and memory indicator.
                    sendMessage(CMD_START_RECORDING);
                    mAction.doShowSuspendRecordingUI(true);
                    break;
                case CMD_RECORDING_STARTED:
                    transitionTo(mRecording);
                    break;
                // Unlike Preview, this neither calls startRecordingSession nor checks for a
                // duplicate start, so the recording continues the session that Recording left
                // open.
                case CMD_START_RECORDING:
                    mAction.doStartRecording();
                    break;
                // The recorder was already stopped by the suspend, so this ends the session and
                // moves to Preview at once. A true obj also finishes the activity.
                case CMD_STOP_RECORDING:
                    mAction.doCloseCamera();
                    mAction.stopRecordingSession();
                    transitionTo(mPreview);
                    if (msg.obj != null) {
                        if ((boolean) msg.obj) {
                            mActivity.finish();
                        }
                    }
                    break;
                case CMD_STOP:
                    mAction.doCloseCamera();
                    mAction.stopRecordingSession();
                    transitionTo(mInit);
                    break;
                // Unlike the start errors in Preview, each error here also closes the camera, ends
                // the session and moves to Preview.
                case CMD_RECORDING_START_ERROR_STORAGE_FULL:
                    mAction.doOpenDialog(RecordingDialog.DialogType.ERROR_STORAGE_FULL);
                    mAction.doCloseCamera();
                    mAction.stopRecordingSession();
                    transitionTo(mPreview);
                    break;
                case CMD_RECORDING_START_ERROR:
                    mAction.doOpenDialog(RecordingDialog.DialogType.ERROR_UNKNOWN);
                    mAction.doCloseCamera();
                    mAction.stopRecordingSession();
                    transitionTo(mPreview);
                    break;
                case CMD_RECORDING_UNSUPPORTED_FRAME_RATE:
                    mAction.doOpenDialog(RecordingDialog.DialogType.ERROR_UNSUPPORTED_FRAME_RATE);
                    mAction.doCloseCamera();
                    mAction.stopRecordingSession();
                    transitionTo(mPreview);
                    break;
                case CMD_RECORDING_UNSUPPORTED_RESOLUTION:
                    mAction.doOpenDialog(RecordingDialog.DialogType.ERROR_UNSUPPORTED_RESOLUTION);
                    mAction.doCloseCamera();
                    mAction.stopRecordingSession();
                    transitionTo(mPreview);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * All state logging goes through LogUtil.d with this class's TAG.
     */
    void log(String s) {
        LogUtil.d(TAG, s);
    }

}
