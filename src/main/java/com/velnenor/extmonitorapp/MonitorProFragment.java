/*
 * Records video from an external camera by turning every outside event into a command for a
 * RecordingStateMachine, which then acts back on the fragment through its IAction callbacks. The
 * events are lifecycle calls, camera connect and disconnect, button clicks, back presses, storage
 * notifications, recorder status and test broadcasts. The state machine is built in onStart and
 * stopped in onStop, and sendMessageToSm drops commands while it is null. Opening the camera
 * computes the encode resolution, frame rate and RecordingParams, which startRecording,
 * prepareEncoders and the UI methods all read. Each recording writes to a file descriptor from a
 * fresh VideoFileHelper, which the recorder's STOPPED status closes before the thumbnail is
 * refreshed.
 */
package com.velnenor.extmonitorapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Range;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.pedro.encoder.input.video.CameraHelper;
import com.pedro.rtmp.utils.ConnectCheckerRtmp;
import com.pedro.rtplibrary.base.Camera2Base;
import com.pedro.rtplibrary.rtmp.RtmpCamera2;
import com.pedro.rtplibrary.util.FrameDropChecker;
import com.pedro.rtplibrary.util.RecordController;
import com.velnenor.extmonitorapp.connection.ConnectionController;
import com.velnenor.extmonitorapp.constants.CommonConstants;
import com.velnenor.extmonitorapp.device.SomcCameraMetadataEnums;
import com.velnenor.extmonitorapp.encodingview.EncodingViewController;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.recording.AudioProfile;
import com.velnenor.extmonitorapp.recording.MaxVideoSize;
import com.velnenor.extmonitorapp.recording.MemoryIndicator;
import com.velnenor.extmonitorapp.recording.RecordingDialog;
import com.velnenor.extmonitorapp.recording.RecordingInfo;
import com.velnenor.extmonitorapp.recording.RecordingParams;
import com.velnenor.extmonitorapp.recording.RecordingStateMachine;
import com.velnenor.extmonitorapp.recording.ThumbnailLoader;
import com.velnenor.extmonitorapp.recording.VideoFileHelper;
import com.velnenor.extmonitorapp.recording.VideoProfile;
import com.velnenor.extmonitorapp.settings.SettingsTopActivity;
import com.velnenor.extmonitorapp.storage.Storage;
import com.velnenor.extmonitorapp.util.DebugToast;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.zoom.ZoomIndicatorView;

import java.io.FileDescriptor;
import java.io.IOException;

public class MonitorProFragment extends MonitorProFragmentBase {
    private static final String TAG = "MonitorProFragment";

    /**
     * Test-mode broadcast actions, registered only when ENABLE_TEST_MODE is on. ACTION_SM forwards
     * the int in EXTRA_SM_CMD to the state machine, and ACTION_CB calls the callback named in
     * EXTRA_CB_NAME. ACTION_START_REC records with the profile names in EXTRA_VIDEO_PROFILE and
     * EXTRA_AUDIO_PROFILE, and ACTION_STOP_REC stops recording.
     */
    private static final String ACTION_SM = "com.velnenor.extmonitorapp.action.SM";
    private static final String ACTION_CB = "com.velnenor.extmonitorapp.action.CB";
    private static final String ACTION_START_REC = "com.velnenor.extmonitorapp.action.START_REC";
    private static final String ACTION_STOP_REC = "com.velnenor.extmonitorapp.action.STOP_REC";
    private static final String EXTRA_SM_CMD = "com.velnenor.extmonitorapp.extra.SM_CMD";
    private static final String EXTRA_CB_NAME = "com.velnenor.extmonitorapp.extra.CB_NAME";
    private static final String EXTRA_VIDEO_PROFILE = "com.velnenor.extmonitorapp.extra.VIDEO_PROFILE";
    private static final String EXTRA_AUDIO_PROFILE = "com.velnenor.extmonitorapp.extra.AUDIO_PROFILE";

    /**
     * Set by createCamera to the same instance the base class drives, so preview and recording
     * calls here reach one camera.
     */
    private RtmpCamera2 mCamera;
    private ImageView mRecordingButton;
    private View mMemoryIndicatorView;
    private ImageView mThumbnailView;
    private View mNoCameraView;
    private ZoomIndicatorView mZoomIndicatorView;

    /**
     * Both start as null and are filled by onOpenCameraCompleted or by setUpParamsForTest;
     * prepareEncoders refuses to run while either is null.
     */
    private Size mEncodeResolution;
    private Range<Integer> mEncodeFps;

    /**
     * Set to true by onExtCameraConnected or by the back-camera preference in onStart, and false
     * only by onExtCameraDisconnected. isNoSignal and setNoSignal read the inverse of this value.
     */
    private boolean mIsCameraConnected;
    private String mNoSignalLabel;

    /**
     * Built on every camera open. isSupportedFrameRate, isSupportedResolution and the
     * open-completed UI branches dereference it without a null check.
     */
    private RecordingParams mRecordingParams;
    /**
     * Replaced for each recording, either in doStartRecording or by the test START_REC broadcast,
     * and set back to null in onRecordingStopped once its descriptor is closed.
     */
    private VideoFileHelper mVideoFileHelper;
    private ThumbnailLoader mThumbnailLoader;

    private OnBackPressedCallback mOnBackPressedCallback;

    private RecordingStateMachine mSm;

    private Storage mStorage;
    private MemoryIndicator mMemoryIndicator;

    /**
     * RtmpCamera2 needs this checker in its constructor. Every callback is empty, so these events
     * change nothing here, though the test receiver can still call some of them by name.
     */
    @SuppressWarnings("deprecation")
    private final ConnectCheckerRtmp mConnectCheckerRtmp = new ConnectCheckerRtmp() {
        @Override
        public void onConnectionStartedRtmp(String rtmpUrl) {
        }

        @Override
        public void onConnectionSuccessRtmp() {
        }

        @Override
        public void onConnectionFailedRtmp(String reason) {
        }

        @Override
        public void onNewBitrateRtmp(long bitrate) {
        }

        @Override
        public void onDisconnectRtmp() {
        }

        @Override
        public void onAuthErrorRtmp() {
        }

        @Override
        public void onAuthSuccessRtmp() {
        }
    };

    /**
     * Only the size callback acts. A state change is accepted and ignored.
     */
    private final Storage.StorageStateListener mStorageStateListener = new Storage.StorageStateListener() {
        @Override
        public void onStorageStateChanged(Storage.StorageType storageType, Storage.StorageState storageState,
                                          Storage.StorageReadyState storageReadyState) {
        }

        @Override
        public void onStorageSizeChanged(Storage.StorageType storageType, long storageSize) {
            // Sizes for any other storage type are logged and dropped, so neither the indicator
            // nor the full-storage check sees them.
            if (storageType != Storage.StorageType.INTERNAL) {
                LogUtil.v(TAG, "Check available size only when type is internal storage");
                return;
            }
            // MemoryIndicator works on a view, so its update is posted with runOnUiThread. When
            // the fragment has no activity the display update is skipped, but the full check below
            // still runs.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    mMemoryIndicator.onStorageSizeChanged(storageType, storageSize);
                    // Only refreshes the text while the base class reports the camera as opened;
                    // the stored size is updated either way.
                    if (mIsCameraOpened) {
                        mMemoryIndicator.onUpdateDisplayRequested();
                    }
                });
            }
            // Placed outside the activity guard, so a full disk is reported even while detached. A
            // remaining size equal to the threshold already counts as full, because isStorageFull
            // uses <=.
            if (isStorageFull(storageSize)) {
                sendMessageToSm(RecordingStateMachine.CMD_STORAGE_FULL);
            }
        }
    };

    /**
     * Given to startRecord, so the recorder reports its lifecycle and limits here, and every
     * report is forwarded to the state machine.
     */
    private RecordController.Listener mRecordingStatusListener = new RecordController.Listener() {
        @Override
        public void onStatusChange(RecordController.Status status) {
            // For STARTED and STOPPED the local handler runs before the command is sent. On
            // STOPPED this means the descriptor is closed and mVideoFileHelper is null by the time
            // CMD_RECORDING_STOPPED is sent.
            switch (status) {
                case STARTED:
                    onRecordingStarted();
                    sendMessageToSm(RecordingStateMachine.CMD_RECORDING_STARTED);
                    break;

                case STOPPED:
                    onRecordingStopped();
                    sendMessageToSm(RecordingStateMachine.CMD_RECORDING_STOPPED);
                    break;

                case RESUMED:
                    sendMessageToSm(RecordingStateMachine.CMD_RECORDING_RESUMED);
                    break;

                case PAUSED:
                    sendMessageToSm(RecordingStateMachine.CMD_RECORDING_PAUSED);
                    break;
                default:
                    break;
            }
        }

        // Write errors and size or duration limits are only forwarded; the state machine decides
        // whether to stop and what to show.
        @Override
        public void onWriteError() {
            sendMessageToSm(RecordingStateMachine.CMD_RECORDING_WRITE_ERROR);
        }

        @Override
        public void onMaxFileSizeReached() {
            sendMessageToSm(RecordingStateMachine.CMD_RECORDING_MAX_FILE_SIZE_REACHED);
        }

        @Override
        public void onMaxDurationReached() {
            sendMessageToSm(RecordingStateMachine.CMD_RECORDING_MAX_DURATION_REACHED);
        }

        @Override
        public void onMinDurationReached() {
            sendMessageToSm(RecordingStateMachine.CMD_RECORDING_MIN_DURATION_REACHED);
        }
    };

    public static MonitorProFragment newInstance() {
        return new MonitorProFragment();
    }

    /**
     * Called by the base class with its SurfaceInfo. The cast-free field keeps the RtmpCamera2
     * type needed for recording calls.
     */
    @Override
    Camera2Base createCamera(MonitorProFragmentBase.SurfaceInfo surfaceInfo) {
        mCamera = new RtmpCamera2(surfaceInfo.surfaceView, mConnectCheckerRtmp);
        return mCamera;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the no-camera view and zoom indicator are looked up here. The other views are found
        // from rootView in createOverlayButton and createOverlayInfo.
        View fragmentView = inflater.inflate(R.layout.fragment_monitor_pro, container, false);
        mNoCameraView = fragmentView.findViewById(R.id.no_camera);
        mZoomIndicatorView = (ZoomIndicatorView) fragmentView.findViewById(R.id.zoom_indicator);
        return fragmentView;
    }

    /**
     * The cast requires the host activity to be MonitorProActivity, or a ClassCastException
     * follows. MemoryIndicator takes mMemoryIndicatorView as it stands now, so createOverlayInfo
     * must already have set that field.
     */
    @Override
    protected void createController(View rootView) {
        super.createController(rootView);

        MonitorProActivity activity = (MonitorProActivity) this.getActivity();
        mStorage = activity.getStorage();

        mMemoryIndicator = new MemoryIndicator(mMemoryIndicatorView);
        // Seeds the indicator with the internal storage remainder, matching the listener, which
        // only forwards internal sizes.
        mMemoryIndicator.onStorageTypeChanged(Storage.StorageType.INTERNAL,
                mStorage.getRemainStorage(Storage.StorageType.INTERNAL));


        // Starts with no video URI. startRecording later points it at each new file so the
        // thumbnail shows the latest recording.
        mThumbnailLoader = new ThumbnailLoader(getContext());
        mThumbnailLoader.setUri(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Enabled on creation, so a back press goes to the state machine as CMD_BACK_KEY until
        // enableBack changes it. Passing this as the owner ties the callback to the fragment's
        // lifecycle.
        mOnBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                sendMessageToSm(RecordingStateMachine.CMD_BACK_KEY);
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, mOnBackPressedCallback);
    }

    @Override
    public void onStart() {
        super.onStart();

        LogUtil.d(TAG, ".onStart");

        // Paired with unregisterCmdReceiver in onStop; both do nothing outside test mode.
        registerCmdReceiver();

        // The preference can only force the flag to true. Without it the flag keeps its previous
        // value, which is false on first start.
        if (mPref.getBoolean(Preferences.KeyBoolean.ENABLE_BACK_CAMERA)) {
            mIsCameraConnected = true;
        }
        // Read in onStart because getString needs an attached context.
        mNoSignalLabel = getString(R.string.monitor_strings_streaming_camera_disconnected_title_txt);

        // Create state machine
        mSm = RecordingStateMachine.makeRecordingStateMachine(this.getActivity(),
                new RecordingStateMachine.IAction() {
            @Override
            public void returnToPreviousMode() {
                LogUtil.v(TAG,"returnToPreviousMode");
                if (getActivity() instanceof MonitorProActivity) {
                    Preferences.KeyEnum.LaunchMode prevMode =
                            (Preferences.KeyEnum.LaunchMode) mPref.getEnum(Preferences.KeyEnum.PREVIOUS_LAUNCH_MODE);
                    mPref.setLaunchMode(prevMode);
                    showFragment(prevMode);
                }
            }

            @Override
            public void enableBack(boolean enabled) {
                LogUtil.v(TAG,"enableBack");
                // 戻るキーの抑止
                mOnBackPressedCallback.setEnabled(!enabled);
            }

            @Override
            public void startRecordingSession() {
                LogUtil.v(TAG,"startRecordingSession");
                // 実装なし
            }

            @Override
            public void stopRecordingSession() {
                LogUtil.v(TAG,"stopRecordingSession");
                // 実装なし
            }

            @Override
            public void doOpenCamera() {
                LogUtil.v(TAG,"doOpenCamera");
                openCamera();
            }

            @Override
            public void doCloseCamera() {
                LogUtil.v(TAG,"doCloseCamera");
                closeCamera();
            }

            @Override
            public void doStartRecording() {
                LogUtil.v(TAG,"doStartRecording");
                mVideoFileHelper = new VideoFileHelper(getContext());
                startRecording();

                if (mPref.getBoolean(Preferences.KeyBoolean.ENABLE_FPS_LOG)) {
                    FrameDropChecker.getInstance().startFrameDropMonitoring(
                            false,
                            mSurfaceInfo.previewFps.getUpper(),
                            mCamera);
                }
            }

            @Override
            public void doStopRecording() {
                LogUtil.v(TAG,"doStopRecording");
                stopRecording();

                FrameDropChecker.getInstance().stopFrameDropMonitoring();
            }

            @Override
            public void doShowPreviewUI(boolean isCameraOpenCompleted) {
                showPreviewUI(isCameraOpenCompleted);
            }

            @Override
            public void doShowRecordingUI() {
                showRecordingUI();
            }

            @Override
            public void doShowSuspendRecordingUI(boolean isCameraOpenCompleted) {
                showSuspendRecordingUI(isCameraOpenCompleted);
            }

            @Override
            public void doShowNoCameraUI(boolean isRecording) {
                // 記録中に切断された場合挙動を分けている
                if (isRecording) {
                    showNoCameraViewInRecording();
                } else {
                    showNoCameraView();
                }
            }

            @Override
            public void doHideNoCameraUI() {
                hideNoCameraView();
            }

            @Override
            public void doOpenDialog(RecordingDialog.DialogType dialogType) {
                openDialog(dialogType);
            }

            @Override
            public boolean isNoSignal() {
                LogUtil.v(TAG,"isNoSignal");
                return !mIsCameraConnected;
            }
        });
        // Registered last in onStart and removed in onStop, so storage callbacks only arrive while
        // the state machine exists.
        mStorage.addStorageStateListener(mStorageStateListener);
    }

    /**
     * Teardown runs in this order: the receiver first, then the state machine, then the storage
     * listener.
     */
    @Override
    public void onStop() {
        super.onStop();

        LogUtil.d(TAG, ".onStop");

        unregisterCmdReceiver();

        // Destroy state machine
        mSm.stop();
        mStorage.removeStorageStateListener(mStorageStateListener);
    }

    /**
     * Without video permissions it only requests them and sends no command. With permissions it
     * sends CMD_START, connects the audio player to the camera's microphone listener and shows the
     * current thumbnail.
     */
    @Override
    public void onResume() {
        super.onResume();

        LogUtil.d(TAG, ".onResume");

        if (!hasVideoPermissionsGranted()) {
            requestVideoPermissions();
        } else {
            sendMessageToSm(RecordingStateMachine.CMD_START);
            mAudioPlayer.setMicrophoneManagerListener(mCamera.getMicrophoneManagerListener());
            mThumbnailLoader.setBitmapTo(mThumbnailView);
        }
    }

    @Override
    public void onPause() {
        // CMD_STOP is sent before super.onPause runs.
        sendMessageToSm(RecordingStateMachine.CMD_STOP);

        super.onPause();
    }

    @Override
    protected void onExtCameraConnected() {
        LogUtil.d(TAG, ".onExtCameraConnected");

        // The flag is set before the command is sent, so isNoSignal already returns false when the
        // state machine handles CMD_CAMERA_CONNECTED.
        mIsCameraConnected = true;
        sendMessageToSm(RecordingStateMachine.CMD_CAMERA_CONNECTED);
    }

    @Override
    protected void onExtCameraDisconnected() {
        LogUtil.d(TAG, ".onExtCameraDisconnected");

        mIsCameraConnected = false;
        sendMessageToSm(RecordingStateMachine.CMD_CAMERA_DISCONNECTED);
    }

    @Override
    protected void onOpenCameraCompleted() {
        // After the command, it derives the resolution from capability, the fps from the
        // resolution and preference, and RecordingParams from both. The params are rebuilt on
        // every camera open.
        sendMessageToSm(RecordingStateMachine.CMD_CAMERA_OPEN_COMPLETED);

        mEncodeResolution = getEncodeResolution();
        mEncodeFps = getEncodeFps(mEncodeResolution);
        mRecordingParams = createRecordingParams(mEncodeResolution, mEncodeFps);
    }

    @Override
    protected void onCloseCameraCompleted() {
        sendMessageToSm(RecordingStateMachine.CMD_CAMERA_CLOSE_COMPLETED);
    }

    @Override
    protected void createOverlayButton(View rootView) {
        // Both new buttons are added to the base class overlay list and send clicks to onClick.
        super.createOverlayButton(rootView);

        rootView.findViewById(R.id.recording_button_group).setVisibility(View.VISIBLE);
        mRecordingButton = (ImageView) rootView.findViewById(R.id.recording);
        mRecordingButton.setOnClickListener(this);
        getOverlayButtonList().add(mRecordingButton);

        mThumbnailView = (ImageView) rootView.findViewById(R.id.thumbnail);
        mThumbnailView.setOnClickListener(this);
        getOverlayButtonList().add(mThumbnailView);
    }

    @Override
    protected void setButtonAndBarState() {
        super.setButtonAndBarState();
    }

    @Override
    protected void createOverlayInfo(View rootView) {
        super.createOverlayInfo(rootView);

        // Kept invisible until a UI method decides the indicator should show.
        mMemoryIndicatorView = rootView.findViewById(R.id.memory);
        mMemoryIndicatorView.setVisibility(View.INVISIBLE);  // Hide Preview mode
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own buttons first. The record button does not start or stop
        // directly; it asks the state machine, which calls doStartRecording or doStopRecording.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.recording:
                sendMessageToSm(RecordingStateMachine.CMD_MENU_START_STOP_RECORDING);
                break;

            case R.id.settings:
                openSetting();
                break;
            case R.id.thumbnail:
                startVideoPreview();
                break;
            default:
                break;
        }
    }

    @Override
    protected void closeCamera() {
        // Stopping only happens while the camera is open. stopRecording also checks isRecording,
        // so a closed or idle camera skips it.
        if (mIsCameraOpened) {
            // Stop recording if the recording is started.
            stopRecording();
        }

        super.closeCamera();
    }

    /**
     * Only OK acts. STOP_RECORDING sends CMD_STOP_RECORDING with FALSE and
     * STOP_RECORDING_AND_FINISH sends it with TRUE; any other dialog type does nothing on OK.
     * Settings opens the settings activity.
     */
    private void openDialog(RecordingDialog.DialogType dialogType) {

        RecordingDialog dialog = RecordingDialog.getInstance(this.getActivity());
        RecordingDialog.DialogListener listener = new RecordingDialog.DialogListener() {
            @Override
            public void onSelect(int position) {
                //NOP
            }

            @Override
            public void onCancel() {
                //NOP
            }

            @Override
            public void onOk() {
                switch (dialogType) {
                    case STOP_RECORDING:
                        sendMessageToSm(RecordingStateMachine.CMD_STOP_RECORDING, Boolean.FALSE);
                        break;
                    case STOP_RECORDING_AND_FINISH:
                        sendMessageToSm(RecordingStateMachine.CMD_STOP_RECORDING, Boolean.TRUE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSettings() {
                openSetting();
            }
        };
        dialog.open(this.getActivity(), dialogType, listener);
    }

    private void openSetting() {
        // Launched from the host activity; getActivity is not null-checked here.
        Intent intent = new Intent(getActivity(), SettingsTopActivity.class);
        getActivity().startActivity(intent);
    }

    private void startVideoPreview() {
        mThumbnailLoader.launchViewer(mThumbnailView);
    }

    /**
     * Checks run in this order: already recording, frame rate, resolution, internal storage, bit
     * depth, then the file descriptor. Each failure except already-recording sends its own
     * command. It needs mRecordingParams and mVideoFileHelper set beforehand.
     */
    private void startRecording() {
        if (mCamera.isRecording()) {
            LogUtil.d(TAG, "RECORDING_ERROR: already recording.");
            return;
        }

        if (!isSupportedFrameRate()) {
            sendMessageToSm(RecordingStateMachine.CMD_RECORDING_UNSUPPORTED_FRAME_RATE);
            LogUtil.d(TAG, "RECORDING_ERROR: unsupported frame rate.");
            return;
        }

        if (!isSupportedResolution()) {
            sendMessageToSm(RecordingStateMachine.CMD_RECORDING_UNSUPPORTED_RESOLUTION);
            LogUtil.d(TAG, "RECORDING_ERROR: unsupported resolution.");
            return;
        }

        if (isStorageFull(mStorage.getRemainStorage(Storage.StorageType.INTERNAL))) {
            sendMessageToSm(RecordingStateMachine.CMD_RECORDING_START_ERROR_STORAGE_FULL);
            LogUtil.d(TAG, "RECORDING_ERROR: storage full.");
            return;
        }

        // The profile's bit depth must match the input's. For example, an 8-bit profile with an
        // HLG data space (10 by getBitDepth) sends CMD_RECORDING_START_ERROR.
        VideoProfile profile = mRecordingParams.getVideoProfile();
        int bitDepth = getBitDepth(getDataSpace());
        if (profile.bitDepth != bitDepth) {
            sendMessageToSm(RecordingStateMachine.CMD_RECORDING_START_ERROR);
            LogUtil.d(TAG, "RECORDING_ERROR: specified bit depth does not match the input's one.");
            return;
        }

        // Send noSignal flag.
        mCamera.setNoSignal(!mIsCameraConnected, mNoSignalLabel);

        // A null descriptor stops here, before the thumbnail is hidden or the loader's URI is
        // changed.
        FileDescriptor fd = mVideoFileHelper.openFileDescriptor();
        if (fd == null) {
            LogUtil.d(TAG, "RECORDING_ERROR: Video file couldn't be prepared.");
            sendMessageToSm(RecordingStateMachine.CMD_RECORDING_START_ERROR);
            return;
        }
        // The loader is pointed at the new file now, so the setBitmapTo call in onRecordingStopped
        // shows this recording.
        mThumbnailView.setVisibility(View.GONE);
        mThumbnailLoader.setUri(mVideoFileHelper.getUri());

        // On either failure path the descriptor is closed and CMD_RECORDING_START_ERROR is sent.
        // Success is not signalled here but later through the STARTED status.
        if (prepareEncoders()) {
            try {
                mCamera.startRecord(fd, mRecordingStatusListener);
                // Paired with setCameraAudioRestriction(false) in stopRecording.
                mCamera.setCameraAudioRestriction(true);
            } catch (IOException e) {
                LogUtil.d(TAG, "RECORDING_ERROR: IOException occurred.");
                mVideoFileHelper.closeFileDescriptor();
                sendMessageToSm(RecordingStateMachine.CMD_RECORDING_START_ERROR);
            }
        } else {
            DebugToast.show(getActivity(), "Error preparing stream, This device can't do it",
                    false);
            LogUtil.d(TAG, "RECORDING_ERROR: preparing encoder failed.");
            mVideoFileHelper.closeFileDescriptor();
            sendMessageToSm(RecordingStateMachine.CMD_RECORDING_START_ERROR);
        }
    }

    private void onRecordingStarted() {
        LogUtil.v(TAG, "RECORDING_STARTED: The recording successfully started");
    }

    private void stopRecording() {
        // Audio restriction is cleared before stopRecord. The descriptor is not closed here but in
        // onRecordingStopped, reached through the STOPPED status.
        if (mCamera.isRecording()) {
            mCamera.setCameraAudioRestriction(false);
            mCamera.stopRecord();
        }
    }

    private void onRecordingStopped() {
        // The null check allows repeated STOPPED reports. The recording JSON is only built in
        // debug builds and only when a path is known.
        if (mVideoFileHelper != null) {
            mVideoFileHelper.closeFileDescriptor();
            if (LogUtil.isDebug()) {
                String filePath = mVideoFileHelper.getPath();
                if (filePath != null) {
                    LogUtil.v(TAG, "RECORDING_STOPPED: "
                            + RecordingInfo.getJson(filePath, mRecordingParams));
                }
            }
            mVideoFileHelper = null;
        }

        mThumbnailLoader.setBitmapTo(mThumbnailView);
    }

    private RecordingParams createRecordingParams(Size resolution, Range<Integer> fps) {
        VideoProfile.VideoCodec videoCodec = getPrefEncodeVideoCodec();
        int width = resolution.getWidth();
        int height = resolution.getHeight();
        // Only the upper bound of the fps range is used, so a range of [24,30] records at 30.
        int frameRate = fps.getUpper();
        AudioProfile.Channel channel = getAudioChannel();
        int samplingRate = ((Preferences.KeyEnum.AudioSampleRate) mPref.getEnum(Preferences.KeyEnum.RECORDING_AUDIO_SAMPLE_RATE)).sampleRate;
        // The preference value is multiplied by 1000, so a preference bitrate of 128 becomes
        // 128000.
        int audioBitrate = ((Preferences.KeyEnum.AudioBitrate) mPref.getEnum(Preferences.KeyEnum.RECORDING_AUDIO_BITRATE)).bitrate * 1000;

        return RecordingParams.builder()
                .cameraKind(mCameraKind)
                .dataSpace(getDataSpace())

                .videoCodec(videoCodec)
                .width(width)
                .height(height)
                .frameRate(frameRate)

                .channel(channel)
                .samplingRate(samplingRate)
                .audioBitrate(audioBitrate)
                .build().setup();
    }

    private boolean prepareEncoders() {
        // These are all null until the camera has opened or test parameters were set, and then
        // false is returned so startRecording reports a start error.
        if (mRecordingParams == null || mEncodeFps == null || mEncodeResolution == null) {
            return false;
        }

        // Overwrites the shared previewFps with the encode range. setEncodeSizeAndFpsText and the
        // frame-drop checker later read it from here.
        mSurfaceInfo.previewFps = mEncodeFps;

        VideoProfile videoProfile = mRecordingParams.getVideoProfile();
        AudioProfile audioProfile = mRecordingParams.getAudioProfile();
        int colorStandard = mRecordingParams.getColorStandard();
        int colorTransfer = mRecordingParams.getColorTransfer();
        int colorRange = mRecordingParams.getColorRange();

        mCamera.setCustomParams(getOptionalSurface(),
                mSurfaceInfo.previewFps,
                mOrientationController.isReverse(),
                mPref.getBoolean(Preferences.KeyBoolean.ENABLE_MIRRORING));

        // H265 selects HEVC and every other codec selects AVC.
        mCamera.setType((videoProfile.codec == VideoProfile.VideoCodec.H265) ?
                MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC);

        // The file size and duration limits come from MaxVideoSize and trigger
        // onMaxFileSizeReached and onMaxDurationReached.
        MaxVideoSize maxVideoSize = new MaxVideoSize(getContext());
        mCamera.setMaxVideoFileSize(maxVideoSize.getMaxFileSize());
        mCamera.setMaxVideoDuration(maxVideoSize.getMaxDuration());

        // Because of &&, audio is prepared only if video preparation succeeded. Stereo is passed
        // as true only for the Stereo channel.
        return mCamera.prepareVideo(videoProfile.width,
                videoProfile.height,
                videoProfile.frameRate,
                videoProfile.bitrate,
                videoProfile.iFrame,
                CameraHelper.getCameraOrientation(getContext()),
                videoProfile.profile,
                videoProfile.level,
                colorStandard,
                colorTransfer,
                colorRange)
                && mCamera.prepareAudio(
                audioProfile.bitrate,
                audioProfile.samplingRate,
                audioProfile.channel == AudioProfile.Channel.Stereo);

    }

    private int getDataSpace() {
        // Falls back to AUTO when capability gives no recommendation, so a platform data space is
        // always returned.
        Preferences.KeyEnum.ColorSpaceAndHdrMode mode = mCapability.getRecommendDataSpace();
        if (mode == null) {
            mode = Preferences.KeyEnum.ColorSpaceAndHdrMode.AUTO;
        }
        return mode.getPlatformDataSpace();
    }

    private int getBitDepth(int dataSpace) {
        // A UVC camera is always 8-bit, whatever the data space.
        if (mCameraKind == ConnectionController.CameraKind.UVC) {
            return 8;
        }
        // BT.2020 PQ/HLG data spaces are 10 bit
        switch (dataSpace) {
            case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_HDR10:
            case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_HLG:
            case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_ITU_HDR10:
            case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT709_HLG:
            case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_ITU_HLG:
                return 10;
            default:
                return 8;
        }
    }

    private VideoProfile.VideoCodec getPrefEncodeVideoCodec() {
        // H264 maps to H264, and every other value, including any added later, maps to H265.
        Preferences.KeyEnum.VideoFileFormat prefFormat = (Preferences.KeyEnum.VideoFileFormat) mPref.getEnum(Preferences.KeyEnum.RECORDING_VIDEO_FILE_FORMAT);
        switch (prefFormat) {
            case H264:
                return VideoProfile.VideoCodec.H264;
            case H265:
            default:
                return VideoProfile.VideoCodec.H265;
        }
    }

    private Size getEncodeResolution() {
        return mCapability.getRecordingSize();
    }

    private Range<Integer> getEncodeFps(Size resolution) {
        Preferences.KeyEnum.RecordingVideoFps prefFps = (Preferences.KeyEnum.RecordingVideoFps) mPref.getEnum(Preferences.KeyEnum.RECORDING_VIDEO_FPS);
        // ORIGINAL reuses the current preview range. Any other choice asks capability for a range
        // valid at this resolution on this camera id.
        if (prefFps == Preferences.KeyEnum.RecordingVideoFps.ORIGINAL) {
            return mSurfaceInfo.previewFps;
        }

        return mCapability.getRecordingFps(resolution, getCameraId());
    }

    private AudioProfile.Channel getAudioChannel() {
        Preferences.KeyEnum.AudioChannel prefChannel = (Preferences.KeyEnum.AudioChannel) mPref.getEnum(Preferences.KeyEnum.RECORDING_AUDIO_CHANNEL);
        // Only MONO gives Monoral; every other channel setting records as Stereo.
        switch (prefChannel) {
            case MONO:
                return AudioProfile.Channel.Monoral;

            default:
                return AudioProfile.Channel.Stereo;
        }
    }

    private void showPreviewUI(boolean isCameraOpenCompleted) {
        // Runs in both branches and leaves the icon alone until RecordingParams exist.
        setStartRecordingButton();

        if (isCameraOpenCompleted) {
            // This branch needs mRecordingParams built, which happens in onOpenCameraCompleted.
            // The indicator shows only when frame rate and resolution allow recording.
            mMemoryIndicator.onRecordingFileSizeChanged(mRecordingParams.getFileSizePs());
            mMemoryIndicator.onUpdateDisplayRequested();

            if (canStartRecording()) {
                mMemoryIndicatorView.setVisibility(View.VISIBLE);
            } else {
                mMemoryIndicatorView.setVisibility(View.INVISIBLE);
            }
        } else {
            // Camera not open: the encoding overlay is turned off, settings and mode switch are
            // re-enabled, and the indicator is hidden.
            mEncodingViewController.setViewMode(EncodingViewController.EncodingViewMode.OFF);

            mRecordingButton.setContentDescription(getString(R.string.monitor_strings_accessibility_recording_start_button_txt));

            setSettingsButtonState(true);
            setModeSwitchButtonState(true);

            mMonitorAssistListView.setEncoding(false);

            mMemoryIndicatorView.setVisibility(View.INVISIBLE);   // hide in Preview mode
        }
    }

    private void showRecordingUI() {
        // Reverse, mirror, settings and mode switch are disabled while recording, and the encoding
        // overlay shows the encode size, fps and file format.
        mEncodingViewController.setViewMode(EncodingViewController.EncodingViewMode.RECORDING);
        mRecordingButton.setImageResource(R.drawable.somc_monitor_stop_recording);

        mRecordingButton.setContentDescription(getString(R.string.monitor_strings_accessibility_recording_stop_button_txt));

        setEncodeSizeAndFpsText();
        setEncodeFileFormatText();

        setReverseButtonState(false);
        setMirrorModeButtonState(false);
        setSettingsButtonState(false);
        setModeSwitchButtonState(false);
        mMonitorAssistListView.setEncoding(true);
        mMemoryIndicatorView.setVisibility(View.VISIBLE); // visible for Recording mode
    }

    private void showSuspendRecordingUI(boolean isCameraOpenCompleted) {
        // The open-completed branch matches showPreviewUI's. The other branch sets the
        // disconnected-while-recording accessibility text and leaves the buttons as they are.
        if (isCameraOpenCompleted) {
            setStartRecordingButton();

            mMemoryIndicator.onRecordingFileSizeChanged(mRecordingParams.getFileSizePs());

            mMemoryIndicator.onUpdateDisplayRequested();

            if (canStartRecording()) {
                mMemoryIndicatorView.setVisibility(View.VISIBLE);
            } else {
                mMemoryIndicatorView.setVisibility(View.INVISIBLE);
            }
        } else {
            mEncodingViewController.setViewMode(EncodingViewController.EncodingViewMode.OFF);

            mRecordingButton.setContentDescription(getString(R.string.monitor_strings_recording_camera_disconnected_recording_txt));

            mMemoryIndicatorView.setVisibility(View.INVISIBLE);   // hide in Preview mode
        }
    }

    private void setStartRecordingButton() {
        // Leaves the icon unchanged until RecordingParams exist. After that, the enabled or
        // disabled icon follows canStartRecording.
        if (mRecordingParams == null) {
            return;
        }

        if (canStartRecording()) {
            mRecordingButton.setImageResource(R.drawable.somc_monitor_start_recording);
        } else {
            mRecordingButton.setImageResource(R.drawable.somc_monitor_control_record_start_disable_icn);
        }
    }

    private void setEncodeSizeAndFpsText() {
        // Reads previewFps, which prepareEncoders set to the encode range, so the overlay shows
        // the recording rate.
        setResolutionSizeAndFpsText(mEncodeResolution, mSurfaceInfo.previewFps.getUpper());
    }

    private void setEncodeFileFormatText() {
        if (mRecordingParams == null)
            return;

        // The text mirrors the mapping used for the encoder type: H264 shows H264 and everything
        // else shows H265.
        switch (mRecordingParams.getVideoProfile().codec) {
            case H264:
                mEncodingViewController.setEncodeFileFormatText(Preferences.KeyEnum.VideoFileFormat.H264.toString());
                break;
            case H265:
            default:
                mEncodingViewController.setEncodeFileFormatText(Preferences.KeyEnum.VideoFileFormat.H265.toString());
                break;
        }
    }

    private void showNoCameraViewInRecording() {
        ((TextView) mNoCameraView.findViewById(R.id.connect_external_camera_message_txt)).setText(R.string.monitor_strings_recording_camera_disconnected_recording_txt);
        // This variant and showNoCameraView differ only in the message. Both black out the preview
        // and the zoom indicator and hide the memory indicator.
        mNoCameraView.setVisibility(View.VISIBLE);
        mSurfaceInfo.surfaceView.setBlackPreview(true);
        mZoomIndicatorView.setBlackPreview(true);
        mMemoryIndicatorView.setVisibility(View.INVISIBLE);
    }

    private void showNoCameraView() {
        ((TextView) mNoCameraView.findViewById(R.id.connect_external_camera_message_txt)).setText(R.string.monitor_strings_streaming_camera_disconnected_stand_by_txt);
        mNoCameraView.setVisibility(View.VISIBLE);
        mSurfaceInfo.surfaceView.setBlackPreview(true);
        mZoomIndicatorView.setBlackPreview(true);
        mMemoryIndicatorView.setVisibility(View.INVISIBLE);
    }

    private void hideNoCameraView() {
        // Does not restore the memory indicator; the preview and recording UI methods decide its
        // visibility.
        mNoCameraView.setVisibility(View.GONE);
        mSurfaceInfo.surfaceView.setBlackPreview(false);
        mZoomIndicatorView.setBlackPreview(false);
    }

    //**************************************************************/
    // State Machine Helper
    //**************************************************************/
    private void sendMessageToSm(int msg) {
        // Commands sent before onStart builds the state machine are logged with their number and
        // dropped.
        if (mSm == null) {
            LogUtil.d(TAG, "StateMachine is null, " + msg + " is not sent");
            return;
        }

        mSm.sendMessage(msg);
    }

    private void sendMessageToSm(int msg, Object obj) {
        // Same guard as the one-argument form; obj carries extra data such as the finish flag from
        // openDialog.
        if (mSm == null) {
            LogUtil.d(TAG, "StateMachine is null, " + msg + " is not sent");
            return;
        }

        mSm.sendMessage(msg, obj);
    }

    private boolean isSupportedFrameRate() {
        // Both bounds are inclusive, so a frame rate equal to either constant is supported.
        if (CommonConstants.RECORDING_MIN_FRAME_RATE <= mRecordingParams.getVideoProfile().getFrameRate()
                && mRecordingParams.getVideoProfile().getFrameRate() <= CommonConstants.RECORDING_MAX_FRAME_RATE) {
            return true;
        }

        return false;
    }

    private boolean isSupportedResolution() {
        // Width and height are checked separately, and both must reach their minimum.
        if (mRecordingParams.getVideoProfile().getWidth() >= CommonConstants.RECORDING_MIN_RESOLUTION_WIDTH
                && mRecordingParams.getVideoProfile().getHeight() >= CommonConstants.RECORDING_MIN_RESOLUTION_HEIGHT) {
            return true;
        }

        return false;
    }

    private boolean canStartRecording() {
        // Covers only frame rate and resolution. Storage space and bit depth are checked later in
        // startRecording.
        if (isSupportedFrameRate() && isSupportedResolution()) {
            return true;
        } else {
            return false;
        }
    }

    private String getExtension() {
        return ".mp4";
    }

    private boolean isStorageFull(long size) {
        // The comparison is inclusive, so a remaining size equal to the constant already counts as
        // full.
        if (size <= CommonConstants.STORAGE_REMAIN_MIN_IN_KB) {
            return true;
        } else {
            return false;
        }
    }

    private void setUpParamsForTest(VideoProfile profile, AudioProfile audioProfile) {
        // Replaces the encode resolution and fps with values from the given profile, then
        // reconfigures the existing RecordingParams, which must already be built.
        mEncodeResolution = new Size(profile.getWidth(), profile.getHeight());

        // Only 13, 15, 24, 25, 50 and 60 have their own case. Any other rate, 30 included, uses
        // UP_TO_30.
        switch (profile.getFrameRate()) {
            case 13:
                mEncodeFps = mCapability.getFps(Preferences.KeyEnum.PreviewFps.UP_TO_13);
                break;
            case 15:
                mEncodeFps = mCapability.getFps(Preferences.KeyEnum.PreviewFps.UP_TO_15);
                break;
            case 24:
                mEncodeFps = mCapability.getFps(Preferences.KeyEnum.PreviewFps.UP_TO_24);
                break;
            case 25:
                mEncodeFps = mCapability.getFps(Preferences.KeyEnum.PreviewFps.UP_TO_25);
                break;
            case 50:
                mEncodeFps = mCapability.getFps(Preferences.KeyEnum.PreviewFps.UP_TO_50);
                break;
            case 60:
                mEncodeFps = mCapability.getFps(Preferences.KeyEnum.PreviewFps.UP_TO_60);
                break;
            default:
                mEncodeFps = mCapability.getFps(Preferences.KeyEnum.PreviewFps.UP_TO_30);
                break;
        }

        mRecordingParams.setup(profile, audioProfile);
    }

    /**
     * Guards against unregistering a receiver that was never registered or is already removed.
     */
    private boolean mIsCmdReceiverRegistered = false;

    private void registerCmdReceiver() {
        // Outside test mode nothing is registered and the flag stays false.
        if (!mPref.getBoolean(Preferences.KeyBoolean.ENABLE_TEST_MODE)) {
            return;
        }

        IntentFilter f = new IntentFilter();
        f.addAction(ACTION_SM);
        f.addAction(ACTION_CB);
        f.addAction(ACTION_START_REC);
        f.addAction(ACTION_STOP_REC);
        this.getContext().registerReceiver(mCmdReceiver, f, Context.RECEIVER_EXPORTED);
        mIsCmdReceiverRegistered = true;
    }

    private void unregisterCmdReceiver() {
        // The test-mode preference is checked again, so if it was turned off after registering,
        // this call returns early and leaves the receiver registered.
        if (!mPref.getBoolean(Preferences.KeyBoolean.ENABLE_TEST_MODE)) {
            return;
        }

        if (mIsCmdReceiverRegistered) {
            mIsCmdReceiverRegistered = false;
            try {
                // An IllegalArgumentException from unregisterReceiver is logged, and the flag was
                // already cleared.
                this.getContext().unregisterReceiver(mCmdReceiver);
            } catch (IllegalArgumentException e) {
                LogUtil.w(TAG, "unregisterReceiver error e=" + e);
            }
        }
    }

    private final BroadcastReceiver mCmdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_SM.equals(action)) {
                // A missing extra becomes 0 and is still sent.
                int cmd = intent.getIntExtra(EXTRA_SM_CMD, 0);
                LogUtil.v(TAG, "onReceive action=" + action + " cmd=" + RecordingStateMachine.getCmdName(cmd));
                sendMessageToSm(cmd);

            } else if (ACTION_CB.equals(action)) {

                String name = intent.getStringExtra(EXTRA_CB_NAME);
                LogUtil.v(TAG, "onReceive action=" + action + " name=" + name);

                // A null name is turned into an empty string so the String switch does not throw,
                // and unknown names fall to default.
                switch (name == null ? "" : name) {
                    case "onExtCameraConnected":
                        onExtCameraConnected();
                        break;

                    case "onExtCameraDisconnected":
                        onExtCameraDisconnected();
                        break;

                    case "onConnectionStartedRtmp":
                        mConnectCheckerRtmp.onConnectionStartedRtmp("debug");
                        break;

                    case "onConnectionSuccessRtmp":
                        mConnectCheckerRtmp.onConnectionSuccessRtmp();
                        break;

                    case "onConnectionFailedRtmp":
                        mConnectCheckerRtmp.onConnectionFailedRtmp("debug");
                        break;

                    case "onDisconnectRtmp":
                        mConnectCheckerRtmp.onDisconnectRtmp();
                        break;

                    case "onAuthErrorRtmp":
                        mConnectCheckerRtmp.onAuthErrorRtmp();
                        break;

                    default:
                        break;
                }
            } else if (ACTION_START_REC.equals(action)) {
                // Parses the profile names and starts recording directly, without the state
                // machine. setUpParamsForTest configures the encode values first.
                String videoProfileStr = intent.getStringExtra(EXTRA_VIDEO_PROFILE);
                String audioProfileStr = intent.getStringExtra(EXTRA_AUDIO_PROFILE);

                VideoProfile videoProfile = (videoProfileStr == null) ? null : VideoProfile.valueOf(videoProfileStr);
                AudioProfile audioProfile = (audioProfileStr == null) ? null : AudioProfile.valueOf(audioProfileStr);

                // Builds the name prefix for VideoFileHelper as video, dash, audio, dash; extras
                // "X" and "Y" give "X-Y-", and a missing extra is appended as "null".
                StringBuffer sb = new StringBuffer();
                sb.append(videoProfileStr);
                sb.append("-");
                sb.append(audioProfileStr);
                sb.append("-");

                mVideoFileHelper =
                        new VideoFileHelper(context, sb.toString());

                setUpParamsForTest(videoProfile, audioProfile);

                startRecording();

            } else if (ACTION_STOP_REC.equals(action)) {
                // Stops directly through stopRecording, without going through the state machine.
                stopRecording();
            }
        }
    };

}
