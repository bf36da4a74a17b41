/*
 * Runs the streaming mode of the monitor screen. It builds an RTMP camera on the base fragment's
 * surface and turns lifecycle events, button clicks, back presses, external camera changes,
 * network availability and RTMP connection callbacks into commands for an RtmpStateMachine. The
 * machine answers through an IAction implementation, which opens or closes the camera, starts or
 * stops the stream and switches between the preview and streaming UI. The machine is built and
 * started in onStart and stopped in onStop; sendMessageToSm logs and drops events that arrive
 * before the first onStart. The encode size and frame rate are captured when the camera finishes
 * opening, and encoders can't be prepared without them.
 */
package com.velnenor.extmonitorapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.velnenor.extmonitorapp.encodingview.EncodingViewController;
import com.velnenor.extmonitorapp.network.NetworkController;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.streaming.RtmpStateMachine;
import com.velnenor.extmonitorapp.util.DebugToast;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.zoom.ZoomIndicatorView;

/**
 * This fragment displays preview and streaming UI.
 */
public class RtmpFragment extends MonitorProFragmentBase {

    private static final String TAG = RtmpFragment.class.getSimpleName();

    /**
     * Action and extra names for the command receiver: ACTION_SM carries an int machine command in
     * EXTRA_SM_CMD, and ACTION_CB carries a callback name in EXTRA_CB_NAME.
     */
    private static final String ACTION_CB = "com.velnenor.extmonitorapp.action.CB";
    private static final String EXTRA_CB_NAME = "com.velnenor.extmonitorapp.extra.CB_NAME";
    private static final String ACTION_SM = "com.velnenor.extmonitorapp.action.SM";
    private static final String EXTRA_SM_CMD = "com.velnenor.extmonitorapp.extra.SM_CMD";

    /**
     * Set in createCamera and kept as the RTMP type so the stream, audio and no-signal calls can
     * be made on it.
     */
    private RtmpCamera2 mCamera;
    /**
     * Stays null until the first onStart, which is why sendMessageToSm checks it; the back-press
     * callback and onStop call it directly without that check.
     */
    private RtmpStateMachine mSm;

    private ImageView mStreamingButton;
    private ImageView mStopStreamingButton;
    private ImageView mMuteButton;
    private View mRadioStrength;
    private View mNoCameraView;
    private ZoomIndicatorView mZoomIndicatorView;

    /**
     * True while an external camera is attached, or forced true in onStart by the back camera
     * setting. It decides whether the no-signal image is sent, what isNoSignal answers and which
     * overlay updateMessage shows.
     */
    private boolean mIsCameraConnected;
    /**
     * Text drawn on the no-signal image that startStream sends while the camera is disconnected;
     * loaded in onStart.
     */
    private String mNoSignalLabel;

    /**
     * Non-null only between registerNetworkCallback and unregisterNetworkCallback, so it also
     * works as the "registered" flag.
     */
    private ConnectivityManager mConnectivityManager;
    /**
     * A single instance is reused for every register and unregister, because ConnectivityManager
     * unregisters a callback by the same object that was registered.
     */
    private final NetworkCallback mNetworkCallback = new NetworkCallback();
    private NetworkController mNetworkController;
    private OnBackPressedCallback mOnBackPressedCallback;

    /**
     * Both are set in onOpenCameraCompleted and stay null until the camera first opens;
     * prepareEncoders refuses to run while either is null.
     */
    private Size mEncodeResolution;
    private Range<Integer> mEncodeFps;

    /**
     * Gets a new instance of this fragment.
     *
     * @return new instance
     */
    public static RtmpFragment newInstance() {
        return new RtmpFragment();
    }

    @Override
    Camera2Base createCamera(MonitorProFragmentBase.SurfaceInfo surfaceInfo) {
        // Connection events from this camera go to mConnectCheckerRtmp, which forwards them to the
        // state machine.
        mCamera = new RtmpCamera2(surfaceInfo.surfaceView, mConnectCheckerRtmp);
        return mCamera;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the views this class handles itself are looked up here; the streaming and mute
        // buttons are found in createOverlayButton.
        final View rootView = inflater.inflate(R.layout.fragment_monitor_pro, container, false);

        mNoCameraView = rootView.findViewById(R.id.no_camera);

        mStopStreamingButton = rootView.findViewById(R.id.stop_streaming);
        // The stop button shares the onClick handler, where it sends the same toggle command as
        // the overlay streaming button.
        mStopStreamingButton.setOnClickListener(this);

        mZoomIndicatorView = rootView.findViewById(R.id.zoom_indicator);

        return rootView;
    }

    @Override
    protected void createController(View view) {
        super.createController(view);

        // Built from the same view as the base controllers; onResume starts it and onPause stops
        // it.
        mNetworkController = new NetworkController(getContext(), view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registered with this fragment as lifecycle owner, so the dispatcher removes it along
        // with the fragment. While it is enabled, back presses go to the machine as CMD_BACK_KEY
        // instead of the default back action.
        mOnBackPressedCallback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                mSm.sendMessage(RtmpStateMachine.CMD_BACK_KEY);
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, mOnBackPressedCallback);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG, ".onStart");

        // Does anything only in test mode; see registerCmdReceiver.
        registerCmdReceiver();

        // Any earlier registration is removed first, so repeated starts leave one callback
        // registered.
        registerNetworkCallback();

        // treat the camera as connected when the back camera setting is enabled
        if (mPref.getBoolean(Preferences.KeyBoolean.ENABLE_BACK_CAMERA)) {
            mIsCameraConnected = true;
        }

        mNoSignalLabel = getString(R.string.monitor_strings_streaming_camera_disconnected_title_txt);

        // A new machine is built on every start, and its IAction callbacks do the camera, stream
        // and UI work that the machine decides on.
        mSm = RtmpStateMachine.makeRtmpStateMachine(getActivity(), new RtmpStateMachine.IAction() {
            @Override
            public void returnToPreviousMode() {
                LogUtil.v(TAG, "returnToPreviousMode");

                // Only the monitor activity can switch modes; under any other host the request is
                // ignored.
                if (!(getActivity() instanceof MonitorProActivity)) {
                    return;
                }

                // The launch mode saved as the previous one is written back as the current mode
                // before its fragment is shown.
                Preferences.KeyEnum.LaunchMode launchMode = (Preferences.KeyEnum.LaunchMode)
                        mPref.getEnum(Preferences.KeyEnum.PREVIOUS_LAUNCH_MODE);
                mPref.setLaunchMode(launchMode);
                showFragment(launchMode);
            }

            @Override
            public void enableBack(boolean doEnable) {
                LogUtil.v(TAG, "enableBack");

                // the callback intercepts back only while the default back action is disabled
                mOnBackPressedCallback.setEnabled(!doEnable);
            }

            @Override
            public void doOpenCamera() {
                LogUtil.v(TAG, "doOpenCamera");

                openCamera();

                // The overlay is refreshed after the camera change because updateMessage reads the
                // connection flag and the camera's streaming state.
                updateMessage();
            }

            @Override
            public void doCloseCamera() {
                LogUtil.v(TAG, "doCloseCamera");

                closeCamera();

                updateMessage();
            }

            @Override
            public void doStartStream() {
                LogUtil.v(TAG, "doStartStream");

                startStream();

                // Run after startStream, so when the camera already reports streaming and no
                // camera is connected, the in-streaming message is shown instead of the stand-by
                // one.
                updateMessage();

                if (mPref.getBoolean(Preferences.KeyBoolean.ENABLE_FPS_LOG)) {
                    // start monitoring frame drops
                    FrameDropChecker.getInstance().startFrameDropMonitoring(true,
                            mSurfaceInfo.previewFps.getUpper().intValue(), mCamera);
                }
            }

            @Override
            public void doStopStream() {
                LogUtil.v(TAG, "doStopStream");

                stopStream();

                // Run after stopStream, so a disconnected camera falls back to the stand-by
                // message once the camera no longer reports streaming.
                updateMessage();

                // stop monitoring frame drops
                FrameDropChecker.getInstance().stopFrameDropMonitoring();
            }

            @Override
            public void doShowPreviewUI(boolean isCameraOpenCompleted) {
                showPreviewUI(isCameraOpenCompleted);
            }

            @Override
            public void doShowStreamingUI() {
                showStreamingUI();
            }

            @Override
            public void updateBitrate(long bitrate) {
                // The encoding view controller may not exist yet, so the bitrate is shown only
                // once it does.
                if (mEncodingViewController != null) {
                    mEncodingViewController.setBitrateText(bitrate);
                }
            }

            @Override
            public boolean isNoSignal() {
                LogUtil.v(TAG, "isNoSignal");
                return !mIsCameraConnected;
            }

            @Override
            public boolean isBt709SdrAvailable() {
                LogUtil.v(TAG, "isBt709SdrAvailable");
                // The answer comes from the base fragment's recommended data space check.
                return isRecommendDataSpaceBt709Sdr();
            }
        });

        // Sent only after the machine and all its callbacks exist, so the first state can already
        // call back into this fragment.
        mSm.sendMessage(RtmpStateMachine.CMD_START);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG, ".onStop");

        // Teardown mirrors onStart: receiver, then network callback, then the machine.
        unregisterCmdReceiver();

        unregisterNetworkCallback();

        // stop() puts its quit at the front of the queue, so it is posted after the message for
        // the machine to still handle it.
        mSm.sendMessage(RtmpStateMachine.CMD_STOP);

        new Handler(Looper.getMainLooper()).post(mSm::stop);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, ".onResume");

        // started before the permission check, as onPause always stops it
        mNetworkController.start();

        // Without permissions this resume stops after asking for them, so the audio player gets no
        // microphone listener this time.
        if (!hasVideoPermissionsGranted()) {
            requestVideoPermissions();
            return;
        }

        // Hands the camera's microphone manager listener to the audio player.
        mAudioPlayer.setMicrophoneManagerListener(mCamera.getMicrophoneManagerListener());
    }

    @Override
    public void onPause() {
        super.onPause();

        mNetworkController.stop();
    }

    @Override
    protected void onExtCameraConnected() {
        LogUtil.d(TAG, ".onExtCameraConnected");
        // The flag is set before the command is sent, so isNoSignal already reports the new state
        // when the machine asks.
        mIsCameraConnected = true;
        sendMessageToSm(RtmpStateMachine.CMD_CAMERA_CONNECTED);
    }

    @Override
    protected void onExtCameraDisconnected() {
        LogUtil.d(TAG, ".onExtCameraDisconnected");
        mIsCameraConnected = false;
        // Cleared before sending, so a later startStream sends the no-signal image and
        // updateMessage shows an overlay.
        sendMessageToSm(RtmpStateMachine.CMD_CAMERA_DISCONNECTED);
    }

    @Override
    protected void onOpenCameraCompleted() {
        sendMessageToSm(RtmpStateMachine.CMD_CAMERA_OPEN_COMPLETED);

        // Only the streaming size is read here; prepareEncoders later copies the frame rate range
        // into previewFps.
        mEncodeResolution = getEncodeResolution();
        mEncodeFps = getEncodeFps(mEncodeResolution);

        // update setting assist params
        mPref.putInt(Preferences.KeyInt.VIDEO_ENCODE_RESOLUTION_WIDTH, mEncodeResolution.getWidth());
        mPref.putInt(Preferences.KeyInt.VIDEO_ENCODE_RESOLUTION_HEIGHT, mEncodeResolution.getHeight());
        // The saved streaming fps is the upper bound of the range computed again for the same size
        // and camera id. For example, a range of 24 to 30 stores 30.
        mPref.putInt(Preferences.KeyInt.STREAMING_FPS, mCapability.getStreamingFps(mEncodeResolution,
                getCameraId()).getUpper());
    }

    @Override
    protected void onCloseCameraCompleted() {
        sendMessageToSm(RtmpStateMachine.CMD_CAMERA_CLOSE_COMPLETED);

        // Clear setting assist parameters
        mPref.putInt(Preferences.KeyInt.VIDEO_ENCODE_RESOLUTION_WIDTH, 0);
        mPref.putInt(Preferences.KeyInt.VIDEO_ENCODE_RESOLUTION_HEIGHT, 0);
    }

    @Override
    protected void createOverlayButton(View rootView) {
        // add common buttons
        super.createOverlayButton(rootView);

        // add streaming button
        rootView.findViewById(R.id.streaming_button_group).setVisibility(View.VISIBLE);

        mStreamingButton = rootView.findViewById(R.id.streaming);
        mStreamingButton.setOnClickListener(this);
        // Added to the overlay list so it is handled together with the common overlay buttons.
        getOverlayButtonList().add(mStreamingButton);

        mMuteButton = rootView.findViewById(R.id.mute);
        mMuteButton.setOnClickListener(this);
        getOverlayButtonList().add(mMuteButton);
    }

    @Override
    protected void setButtonAndBarState() {
        super.setButtonAndBarState();

        // The mute icon is taken from the saved preference each time the base state is applied, so
        // it matches after any refresh.
        setMuteIconAndMode();
    }

    @Override
    protected void createOverlayInfo(View rootView) {
        // add common overlay info
        super.createOverlayInfo(rootView);

        mRadioStrength = rootView.findViewById(R.id.radio_strength);
        // Shown only in this mode; the base overlay info leaves it as the layout sets it.
        mRadioStrength.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first for the shared buttons. Settings clicks are also forwarded
        // to the machine, and both streaming buttons send the same toggle command, so the machine
        // decides between start and stop.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.mute:
                toggleMute();
                break;
            case R.id.settings:
                sendMessageToSm(RtmpStateMachine.CMD_MENU_SETTINGS);
                break;
            case R.id.streaming:
                sendMessageToSm(RtmpStateMachine.CMD_MENU_START_STOP_STREAMING);
                break;
            case R.id.stop_streaming:
                sendMessageToSm(RtmpStateMachine.CMD_MENU_START_STOP_STREAMING);
                break;
            default:
                break;
        }
    }

    @Override
    protected void closeCamera() {
        // mIsCameraOpened is checked first, so isStreaming is asked only while the camera is open.
        if (mIsCameraOpened && mCamera.isStreaming()) {
            // terminate if streaming is running
            mCamera.stopStream();
        }

        super.closeCamera();
    }

    /**
     * Returns early if a stream is already running. Encoders are prepared only when the camera
     * isn't recording; if preparation fails, a debug toast is shown and no stream starts.
     */
    private void startStream() {
        if (mCamera.isStreaming()) {
            return;
        }

        // send a no-signal image while the camera is disconnected
        mCamera.setNoSignal(!mIsCameraConnected, mNoSignalLabel);

        // prepare encoders if not yet
        if (!mCamera.isRecording() && !prepareEncoders()) {
            DebugToast.show(getActivity(), "Error preparing stream, This device cant do it", false);
            return;
        }

        // The target is the base URL and the stream key joined by a slash; for example, base B and
        // key K give B/K.
        String url;
        // Any account other than custom RTMP uses the live event URL and key.
        if (mPref.getEnum(Preferences.KeyEnum.STREAMING_ACCOUNT) ==
                Preferences.KeyEnum.StreamingAccount.CustomRTMP) {
            url = mPref.getString(Preferences.KeyString.RTMP_URL) + "/" +
                    mPref.getString(Preferences.KeyString.RTMP_STREAM_KEY);
        } else {
            url = mPref.getString(Preferences.KeyString.YOUTUBE_LIVE_EVENT_URL) + "/" +
                    mPref.getString(Preferences.KeyString.YOUTUBE_LIVE_EVENT_KEY);
        }

        mCamera.startStream(url);

        // The restriction stays on for the whole stream; stopStream turns it off before stopping.
        mCamera.setCameraAudioRestriction(true);

        // apply the mute setting to the encoder
        setMuteStatusToEncoder();
    }

    private void stopStream() {
        if (mCamera.isStreaming()) {
            mCamera.setCameraAudioRestriction(false);

            mCamera.stopStream();
        }
    }

    /**
     * Returns false when the encode parameters aren't ready or when either encoder fails to
     * prepare. The order matters: custom params go in before prepareVideo, and audio is prepared
     * only after video succeeds.
     */
    private boolean prepareEncoders() {
        if (mEncodeFps == null || mEncodeResolution == null) {
            // encode parameters are not ready yet
            return false;
        }

        int width = mEncodeResolution.getWidth();
        int height = mEncodeResolution.getHeight();

        // keep the same fps range whether encode or preview
        mSurfaceInfo.previewFps = mEncodeFps;

        // use upper value for streaming
        int fps = mSurfaceInfo.previewFps.getUpper().intValue();

        // call before prepareVideo(); a closed camera (no signal) has no image reader surface
        mCamera.setCustomParams(mIsCameraOpened ? getOptionalSurface() : null, mSurfaceInfo.previewFps,
                mOrientationController.isReverse(), mPref.getBoolean(Preferences.KeyBoolean.ENABLE_MIRRORING));

        Preferences.KeyEnum.StreamingVideoQuality videoQuality = (Preferences.KeyEnum.StreamingVideoQuality)
                mPref.getEnum(Preferences.KeyEnum.STREAMING_VIDEO_QUALITY);
        // The quality value for this size and frame rate is multiplied by 1000 before it goes to
        // the encoder; for example, 6000 becomes 6000000.
        int bitrate = videoQuality.getBitrate(mEncodeResolution, fps) * 1000;
        // Rotation comes from the device's camera orientation as reported for this context.
        int rotation = CameraHelper.getCameraOrientation(getContext());
        if (!mCamera.prepareVideo(width, height, fps, bitrate, rotation)) {
            return false;
        }

        final Preferences.KeyEnum.AudioBitrate audioBitrate = (Preferences.KeyEnum.AudioBitrate)
                mPref.getEnum(Preferences.KeyEnum.STREAMING_AUDIO_BITRATE);
        final Preferences.KeyEnum.AudioSampleRate audioSampleRate = (Preferences.KeyEnum.AudioSampleRate)
                mPref.getEnum(Preferences.KeyEnum.STREAMING_AUDIO_SAMPLE_RATE);
        final Preferences.KeyEnum.AudioChannel audioChannel = (Preferences.KeyEnum.AudioChannel)
                mPref.getEnum(Preferences.KeyEnum.STREAMING_AUDIO_CHANNEL);
        // The audio bitrate is scaled by 1000 in the same way, and stereo is requested only when
        // STEREO is chosen; any other channel setting passes false.
        return mCamera.prepareAudio(audioBitrate.bitrate * 1000, audioSampleRate.sampleRate,
                audioChannel == Preferences.KeyEnum.AudioChannel.STEREO);
    }

    private Size getEncodeResolution() {
        // Read fresh from the capability each time; only onOpenCameraCompleted stores the result.
        return mCapability.getStreamingSize();
    }

    private Range<Integer> getEncodeFps(Size size) {
        // The range depends on both the size and the current camera id.
        return mCapability.getStreamingFps(size, getCameraId());
    }

    /**
     * Changes to UI for preview.
     */
    private void showPreviewUI(boolean isCameraOpenCompleted) {
        // On camera-open completion the current UI is left unchanged; otherwise the buttons and
        // the encoding view are reset.
        if (!isCameraOpenCompleted) {
            // Turning the encoding view off also hides its bitrate and mute indicators.
            mEncodingViewController.setViewMode(EncodingViewController.EncodingViewMode.OFF);

            mStreamingButton.setImageResource(R.drawable.somc_monitor_start_streaming);
            mStreamingButton.setContentDescription(getString(R.string.monitor_strings_accessibility_streaming_start_txt));

            setSettingsButtonState(true);
            setModeSwitchButtonState(true);
            // Settings and the mode switch are enabled again, matching showStreamingUI, which
            // disables them.
            mMonitorAssistListView.setEncoding(false);

            mStopStreamingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Changes to UI for streaming.
     */
    private void showStreamingUI() {
        // The mute icon in the encoding view follows the saved preference, the same one toggleMute
        // flips.
        mEncodingViewController.setViewMode(EncodingViewController.EncodingViewMode.STREAMING);
        mEncodingViewController.setMuteIcon(mPref.getBoolean(Preferences.KeyBoolean.ENABLE_MUTE));

        mStreamingButton.setImageResource(R.drawable.somc_monitor_stop_streaming);
        mStreamingButton.setContentDescription(getString(R.string.monitor_strings_accessibility_streaming_stop_txt));

        setEncodeSizeAndFpsText();
        setColorSpaceBT709Text();
        // Reverse and mirror are disabled while streaming, since prepareEncoders fixed both in the
        // camera's custom params.
        setReverseButtonState(false);
        setMirrorModeButtonState(false);

        setSettingsButtonState(false);
        setModeSwitchButtonState(false);
        mMonitorAssistListView.setEncoding(true);

        // The separate stop button is shown only while streaming; showPreviewUI hides it.
        mStopStreamingButton.setVisibility(View.VISIBLE);
    }

    protected void setEncodeSizeAndFpsText() {
        // The upper bound of previewFps is used, which prepareEncoders set to the encode range, so
        // the text matches the streamed rate.
        setResolutionSizeAndFpsText(mEncodeResolution, mSurfaceInfo.previewFps.getUpper().intValue());
    }

    private void setColorSpaceBT709Text() {
        setColorSpaceAndHdrModeText(true);
    }

    private void registerNetworkCallback() {
        if (mConnectivityManager != null) {
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        }

        // The application context's service is used, so it does not depend on this activity
        // instance.
        mConnectivityManager = (ConnectivityManager) getActivity()
                .getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Android reports the current default network to a newly registered default callback, so
        // the machine gets CMD_NETWORK_AVAILABLE soon after registering if a network is up.
        mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
    }

    private void unregisterNetworkCallback() {
        if (mConnectivityManager != null) {
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            // Cleared so a later register or unregister doesn't remove the callback twice.
            mConnectivityManager = null;
        }
    }

    /**
     * Each RTMP event is first forwarded to the machine as a command. Most events then post a
     * debug toast through runOnUiThread, so it runs on the UI thread whichever thread the callback
     * came on. The activity check skips the toast once the fragment is detached.
     */
    private final ConnectCheckerRtmp mConnectCheckerRtmp = new ConnectCheckerRtmp() {
        @Override
        public void onConnectionStartedRtmp(String rtmpUrl) {
            sendMessageToSm(RtmpStateMachine.CMD_RTMP_CONNECTION_STARTED);
        }

        @Override
        public void onConnectionSuccessRtmp() {
            sendMessageToSm(RtmpStateMachine.CMD_RTMP_CONNECTION_SUCCESS);

            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(() -> DebugToast.show(getActivity(), "Connection success",
                    false));
        }

        @Override
        public void onConnectionFailedRtmp(String reason) {
            sendMessageToSm(RtmpStateMachine.CMD_RTMP_CONNECTION_FAILED);

            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(() -> DebugToast.show(getActivity(), "Connection failed. " + reason,
                    false));
        }

        @Override
        public void onNewBitrateRtmp(long bitrate) {
            // The bitrate goes to the machine as the message object.
            sendMessageToSm(RtmpStateMachine.CMD_RTMP_NEW_BITRATE, bitrate);
        }

        @Override
        public void onDisconnectRtmp() {
            sendMessageToSm(RtmpStateMachine.CMD_RTMP_DISCONNECTED);

            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(() -> DebugToast.show(getActivity(), "Disconnected",
                    false));
        }

        @Override
        public void onAuthErrorRtmp() {
            sendMessageToSm(RtmpStateMachine.CMD_RTMP_AUTH_ERROR);

            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(() -> DebugToast.show(getActivity(), "Auth error",
                    false));
        }

        @Override
        public void onAuthSuccessRtmp() {
            sendMessageToSm(RtmpStateMachine.CMD_RTMP_AUTH_SUCCESS);

            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(() -> DebugToast.show(getActivity(), "Auth success",
                    false));
        }
    };

    /**
     * Only onAvailable is overridden, so network arrival is the only network event that reaches
     * the machine.
     */
    private class NetworkCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            sendMessageToSm(RtmpStateMachine.CMD_NETWORK_AVAILABLE);
        }
    }

    /**
     * Three cases: a connected camera hides the overlay; a disconnected camera while streaming
     * shows the in-streaming text; otherwise the stand-by text is shown. Both shown cases also
     * black out the preview and the zoom indicator.
     */
    private void updateMessage() {
        if (mIsCameraConnected) {
            hideNoCameraView();
        } else if (mCamera.isStreaming()) {
            showNoCameraViewInStreaming();
        } else {
            showNoCameraView();
        }
    }

    private void showNoCameraViewInStreaming() {
        TextView textView = mNoCameraView.findViewById(R.id.connect_external_camera_message_txt);
        textView.setText(R.string.monitor_strings_streaming_camera_disconnected_streaming_txt);

        mNoCameraView.setVisibility(View.VISIBLE);

        // The preview goes black so no stale frame stays on screen while the no-signal image is
        // being streamed.
        mSurfaceInfo.surfaceView.setBlackPreview(true);
        mZoomIndicatorView.setBlackPreview(true);
    }

    private void showNoCameraView() {
        TextView textView = mNoCameraView.findViewById(R.id.connect_external_camera_message_txt);
        textView.setText(R.string.monitor_strings_streaming_camera_disconnected_stand_by_txt);

        mNoCameraView.setVisibility(View.VISIBLE);

        mSurfaceInfo.surfaceView.setBlackPreview(true);
        mZoomIndicatorView.setBlackPreview(true);
    }

    private void hideNoCameraView() {
        mNoCameraView.setVisibility(View.GONE);

        // Both the preview and the zoom indicator are restored together, undoing the black preview
        // set by either show method.
        mSurfaceInfo.surfaceView.setBlackPreview(false);
        mZoomIndicatorView.setBlackPreview(false);
    }

    /**
     * Flips the saved preference and then pushes the new value to the encoding view icon, the mute
     * button and the encoder. For example, a saved true becomes false, so the icon shows unmuted
     * and audio is enabled.
     */
    private void toggleMute() {
        boolean isMute = mPref.getBoolean(Preferences.KeyBoolean.ENABLE_MUTE);
        mPref.putBoolean(Preferences.KeyBoolean.ENABLE_MUTE, !isMute);

        mEncodingViewController.setMuteIcon(!isMute);
        setMuteIconAndMode();

        setMuteStatusToEncoder();
    }

    private void setMuteIconAndMode() {
        boolean isMute = mPref.getBoolean(Preferences.KeyBoolean.ENABLE_MUTE);

        if (isMute) {
            mMuteButton.setImageResource(R.drawable.somc_monitor_mute_on_button);
            mMuteButton.setContentDescription(getString(R.string.monitor_strings_accessibility_streaming_mute_on_txt));
        } else {
            mMuteButton.setImageResource(R.drawable.somc_monitor_mute_off_button);
            mMuteButton.setContentDescription(getString(R.string.monitor_strings_accessibility_streaming_mute_off_txt));
        }
    }

    /**
     * Called both from startStream and on every toggle, so the encoder follows the preference
     * whether or not a stream is running.
     */
    private void setMuteStatusToEncoder() {
        boolean isMute = mPref.getBoolean(Preferences.KeyBoolean.ENABLE_MUTE);
        if (isMute) {
            mCamera.disableAudio();
        } else {
            mCamera.enableAudio();
        }
    }

    /**
     * Commands sent before the first onStart built the machine are logged with their number and
     * dropped.
     */
    private void sendMessageToSm(int cmd) {
        if (mSm == null) {
            LogUtil.d(TAG, "StateMachine is null, " + cmd + " is not sent");
            return;
        }

        mSm.sendMessage(cmd);
    }

    /**
     * Same null guard as the single-argument form, but the object is passed along with the
     * command.
     */
    private void sendMessageToSm(int cmd, Object obj) {
        if (mSm == null) {
            LogUtil.d(TAG, "StateMachine is null, " + cmd + " is not sent");
            return;
        }

        mSm.sendMessage(cmd, obj);
    }

    /**
     * Lets unregister run only after a register that actually happened.
     */
    private boolean mIsCmdReceiverRegistered = false;
    private void registerCmdReceiver() {
        // The receiver exists only when the test mode setting is on.
        if (!mPref.getBoolean(Preferences.KeyBoolean.ENABLE_TEST_MODE)) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SM);
        filter.addAction(ACTION_CB);
        // With RECEIVER_NOT_EXPORTED, only broadcasts from within this app are delivered.
        getContext().registerReceiver(mCmdReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        mIsCmdReceiverRegistered = true;
    }

    private void unregisterCmdReceiver() {
        if (!mPref.getBoolean(Preferences.KeyBoolean.ENABLE_TEST_MODE)) {
            return;
        }

        if (!mIsCmdReceiverRegistered) {
            return;
        }

        // The flag is cleared before the call, so a failed unregister doesn't leave it set; an
        // IllegalArgumentException is only logged.
        mIsCmdReceiverRegistered = false;
        try {
            getContext().unregisterReceiver(mCmdReceiver);
        } catch (IllegalArgumentException e) {
            LogUtil.w(TAG, "unregisterReceiver error e=" + e);
        }
    }

    /**
     * Receives test commands for the state machine and the connection callbacks.
     */
    private final BroadcastReceiver mCmdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SM.equals(action)) {
                // A missing command extra defaults to 0 and is still passed to the machine.
                int cmd = intent.getIntExtra(EXTRA_SM_CMD, 0);
                LogUtil.v(TAG, "onReceive action=" + action + " cmd=" + RtmpStateMachine.getCmdName(cmd));

                sendMessageToSm(cmd);

            } else if (ACTION_CB.equals(action)) {
                String method = intent.getStringExtra(EXTRA_CB_NAME);
                LogUtil.v(TAG, "onReceive action=" + action + " name=" + method);

                // A named callback is invoked directly, with "debug" as the URL or reason, and
                // then goes through the same path as a real event. Names not listed here,
                // including the auth success and bitrate callbacks, fall through and do nothing.
                switch (method) {
                    case "onConnectionFailedRtmp":
                        mConnectCheckerRtmp.onConnectionFailedRtmp("debug");
                        break;
                    case "onConnectionStartedRtmp":
                        mConnectCheckerRtmp.onConnectionStartedRtmp("debug");
                        break;
                    case "onConnectionSuccessRtmp":
                        mConnectCheckerRtmp.onConnectionSuccessRtmp();
                        break;
                    case "onDisconnectRtmp":
                        mConnectCheckerRtmp.onDisconnectRtmp();
                        break;
                    case "onAuthErrorRtmp":
                        mConnectCheckerRtmp.onAuthErrorRtmp();
                        break;
                    case "onExtCameraConnected":
                        onExtCameraConnected();
                        break;
                    case "onExtCameraDisconnected":
                        onExtCameraDisconnected();
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
