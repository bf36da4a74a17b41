/*
 * Shows a live preview from an external camera and the monitor tools drawn over it, with a
 * concrete Camera2Base supplied by a subclass through createCamera. onViewCreated builds the
 * views, the camera and the controllers; onResume registers surface, USB and connection listeners
 * and tries openCamera; onPause undoes these and closes the camera. openCamera is retried from
 * surface callbacks, USB broadcasts and a delayed reopen, and it returns early until a camera id,
 * its characteristics, matching surface sizes and (for UVC) USB permission are all in place;
 * mIsCameraOpened keeps these repeated calls from starting the preview twice. Camera, battery and
 * thermal failures all go through showErrorDialog, which shows one dialog at a time and hides the
 * fragment view.
 */
package com.velnenor.extmonitorapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pedro.encoder.input.video.CameraHelper;
import com.pedro.encoder.input.video.CameraStateCallbacks;
import com.pedro.encoder.input.video.MonitorAppApi;
import com.pedro.rtplibrary.base.Camera2Base;
import com.velnenor.extmonitorapp.audio.AudioPlayer;
import com.velnenor.extmonitorapp.brightness.BrightnessController;
import com.velnenor.extmonitorapp.capability.Capability;
import com.velnenor.extmonitorapp.connection.ConnectionController;
import com.velnenor.extmonitorapp.connection.NoConnectionActivity;
import com.velnenor.extmonitorapp.device.SomcCaptureRequestKeys;
import com.velnenor.extmonitorapp.disp.DispController;
import com.velnenor.extmonitorapp.encodingview.EncodingViewController;
import com.velnenor.extmonitorapp.endurancemode.EnduranceModeController;
import com.velnenor.extmonitorapp.frame.CenterMarkerController;
import com.velnenor.extmonitorapp.frame.FrameLineController;
import com.velnenor.extmonitorapp.grid.GridLinesController;
import com.velnenor.extmonitorapp.imagereader.ImageReaderController;
import com.velnenor.extmonitorapp.imagereader.falsecolor.settings.SettingsFalseColorActivity;
import com.velnenor.extmonitorapp.imagereader.zebra.ZebraController;
import com.velnenor.extmonitorapp.monitorassistlist.BaseMonitorAssistController;
import com.velnenor.extmonitorapp.monitorassistlist.MonitorAssist;
import com.velnenor.extmonitorapp.monitorassistlist.MonitorAssistListView;
import com.velnenor.extmonitorapp.monitorassistlist.MonitorAssistSettingsDialog;
import com.velnenor.extmonitorapp.orientation.OrientationController;
import com.velnenor.extmonitorapp.overlay.OverlayController;
import com.velnenor.extmonitorapp.peaking.PeakingController;
import com.velnenor.extmonitorapp.permission.PermissionUtil;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.prefrencelist.PreferenceListView;
import com.velnenor.extmonitorapp.reflection.OSVersion;
import com.velnenor.extmonitorapp.reflection.OutputConfigurationR;
import com.velnenor.extmonitorapp.settings.SettingsDialog;
import com.velnenor.extmonitorapp.systemmonitor.SystemMonitorController;
import com.velnenor.extmonitorapp.usb.UsbChecker;
import com.velnenor.extmonitorapp.util.ErrorDialog;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.widgets.BatteryTextView;
import com.velnenor.extmonitorapp.zoom.ZoomController;
import com.velnenor.extmonitorapp.zoom.ZoomTextureView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This fragment contains a camera preview and camera functions.
 */
public abstract class MonitorProFragmentBase extends Fragment implements View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Log tag passed to every LogUtil call in this class.
     */
    private static final String TAG = "MonitorProFragmentBase";

    /**
     * Tag under which the ErrorDialog is added to the child fragment manager.
     */
    private static final String FRAGMENT_DIALOG = "dialog";

    /** If a delay time is required until the reverse button become enabled, change here. */
    private static final int REVERSE_BUTTON_DISABLE_TIME = 2000;

    /**
     * Milliseconds reOpenCamera waits between closing and reopening; the pending open is dropped
     * if onPause clears mIsReOpenCamera first.
     */
    private static final int RE_OPEN_CAMERA_DELAY_TIME = 500;

    /**
     * Milliseconds dispatchTouchEvent waits before closing the monitor assist list after a touch
     * outside it.
     */
    private static final int ASSIST_LIST_CLOSE_DELAY_TIME = 200;

    /**
     * Milliseconds between onCameraError and the device-not-available dialog; onPause removes the
     * pending runnable so it cannot show after leaving.
     */
    private static final int SHOW_CAMERA_ERROR_DIALOG_DELAY_TIME = 1000;

    /**
     * Taken from the activity in onViewCreated and handed to each new Capability in openCamera to
     * read camera characteristics.
     */
    private CameraManager mCameraManager;

    /**
     * Main-looper handler that runs every delayed runnable here, so their view updates already
     * happen on the UI thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ImageView mReverseButton;

    private TextView mPreviewSizeText;

    private TextView mModeText;

    private TextView mFrameRateText;

    private BatteryTextView mBatteryText;

    private TextView mColorSpaceAndHdrModeText;

    private ImageView mBrightnessButton;

    private ImageView mDispButton;

    private ImageView mMonitorAssistButton;

    private ImageView mSettingsButton;

    private ImageView mScreenLockButton;

    private ImageView mMirroringButton;

    private TextView mModeSwitchButton;

    /**
     * Buttons that screen lock hides and shows together; filled in createOverlayButton and open to
     * subclasses through getOverlayButtonList.
     */
    private List<View> mOverlayButtonList = new ArrayList<>();

    /**
     * Non-null only while an error dialog is shown; read and written under synchronized(this) so
     * showErrorDialog never stacks a second dialog.
     */
    private ErrorDialog mErrorDialog;

    private BrightnessController mBrightnessController;

    private FrameLineController mFrameLineController;

    private CenterMarkerController mCenterMarkerController;

    private GridLinesController mGridLinesController;

    private DispController mDispController;

    private ZoomController mZoomController;

    private ImageReaderController mImageReaderController;

    private PeakingController mPeakingController;

    private OverlayController mOverlayController;

    protected EncodingViewController mEncodingViewController;

    private SystemMonitorController mSystemMonitorController;

    protected OrientationController mOrientationController;

    private PreferenceListView mModeListView;

    protected MonitorAssistListView mMonitorAssistListView;

    private EnduranceModeController mEnduranceModeController;

    /**
     * True from a successful USB permission request until permission is seen or the camera
     * disconnects; it stops repeated requests and lets the permission broadcast reopen the camera
     * only for a request made here.
     */
    private boolean isUsbPermissionRequest = false;

    /**
     * Tracks whether mUsbConnectedReceiver is registered so unregisterUsbConnected acts at most
     * once per registration.
     */
    boolean mIsUsbConnectedRegistered;

    UsbConnectedReceiver mUsbConnectedReceiver = new UsbConnectedReceiver();

    private ConnectionController mConnectionController;

    private UsbChecker mUsbChecker;

    private ZebraController mZebraController;

    protected Preferences mPref;

    protected AudioPlayer mAudioPlayer;

    protected Capability mCapability;

    protected ConnectionController.CameraKind mCameraKind;

    /**
     * Copy of the no-permission notice's visibility, kept by setNoUsbPermissionView, so
     * dispatchTouchEvent can ignore touches while the notice is up.
     */
    private int mNoUsbPermissionVisibility;

    /**
     * Full-screen shield made visible while a settings dialog is open; a touch on it closes the
     * dialog.
     */
    private View mIgnoreTouchView;

    private PermissionUtil mPermissionUtil;
    private ActivityResultLauncher<String[]> mPermissionResult;

    /**
     * Wall-clock time of the last camera error, 0 until one occurs; used only for the debug log in
     * onPause.
     */
    private long mErrorTime;

    /**
     * Subclasses add their own buttons here so that screen lock hides them with the rest.
     */
    protected List<View> getOverlayButtonList() {
        return mOverlayButtonList;
    }

    /**
     * Uses getView() without a null check, so it must only run while the fragment view exists.
     */
    private void setNoUsbPermissionView(final int visibility) {
        getView().findViewById(R.id.no_usb_permission).setVisibility(visibility);
        mNoUsbPermissionVisibility = visibility;
    }

    /**
     * UVC cameras are opened only while UsbChecker reports an attached USB device.
     */
    private boolean isUsbDeviceAvailable() {
        return mUsbChecker.getUsbDevice() != null;
    }

    /** Surfaces, sizes and frame rate used for the camera preview. */
    final class SurfaceInfo {

        /**
         * Main preview surface; openCamera gives its holder a fixed size equal to previewSize.
         */
        AutoFitSurfaceView surfaceView;

        SurfaceHolder surfaceHolder;

        /**
         * Texture view owned by the zoom indicator; set in createController and must be available
         * and laid out before the camera opens.
         */
        ZoomTextureView zoomTextureView;

        /**
         * Size from Capability.getZoomPreviewSize; configureTransform does nothing while it is
         * null.
         */
        Size zoomPreviewSize;

        /**
         * Preview size chosen by Capability; the surface frame must match it exactly before the
         * camera opens.
         */
        Size previewSize;

        /**
         * Frame rate range passed to the camera; its upper bound is the fps shown on screen, and a
         * null range leaves the text unchanged.
         */
        Range<Integer> previewFps;
    }

    /**
     * The same instance is passed to createCamera, so the subclass camera sees the sizes and views
     * that createController and openCamera fill in later.
     */
    protected SurfaceInfo mSurfaceInfo = new SurfaceInfo();

    /**
     * Built by the subclass in onViewCreated; closeCamera and openCamera stop and start its
     * preview.
     */
    private Camera2Base mCamera;

    /**
     * Set true only at the end of a successful openCamera and cleared by closeCamera and onResume,
     * so the many callbacks that call openCamera start the preview at most once.
     */
    protected boolean mIsCameraOpened;

    /**
     * Read from preferences on each resume, flipped by the screen lock button and written back.
     */
    private boolean mIsScreenLocked;

    /**
     * Set by reOpenCamera and cleared in onPause, so a delayed reopen posted before pausing does
     * nothing afterwards.
     */
    private boolean mIsReOpenCamera;

    /*
     * Listener for battery and thermal alert.
     */
    private SystemMonitorController.SystemEventListener mSystemEventListener
            = new SystemMonitorController.SystemEventListener() {
        // A CRITICAL state shows a launch or running message, chosen by isOnStartup, and closes
        // the camera; every state then updates the alert icon and the image reader's thermal
        // state.
        @Override
        public void onThermalStateChanged(final SystemMonitorController.ThermalState state,
                final boolean isOnStartup) {
            if (state == SystemMonitorController.ThermalState.CRITICAL) {
                showErrorDialog(R.string.monitor_strings_error_dialog_note_title_txt,
                        (isOnStartup) ? R.string.monitor_strings_error_dialog_high_temp_launch_txt
                                      : R.string.monitor_strings_error_dialog_high_temp_shutting_down_txt
                );
                closeCamera();
            }
            updateThermalAlertVisibility(state);
            mImageReaderController.setThermalState(state);
        }

        // A CRITICAL battery state shows the low-battery dialog and closes the camera; the icon is
        // refreshed for every state.
        @Override
        public void onBatteryStateChanged(SystemMonitorController.BatteryState state,
                int batteryLevel, boolean isOnStartup, boolean isCharging) {
            if (state == SystemMonitorController.BatteryState.CRITICAL) {
                showErrorDialog(R.string.monitor_strings_error_dialog_note_title_txt,
                        R.string.monitor_strings_error_dialog_low_battery_txt
                );
                closeCamera();
            }
            updateBatteryIcon(state, isCharging);
        }

        // Charging changes only the icon; no dialog or camera action.
        @Override
        public void onChargingStateChanged(SystemMonitorController.BatteryState state,
                boolean isCharging) {
            updateBatteryIcon(state, isCharging);
        }

        // WARNING, WARNING_EXTRA and CRITICAL show the alert; other states make it INVISIBLE so
        // the layout keeps its space. Returns quietly when the view is gone, since monitor events
        // can arrive after it is destroyed.
        private void updateThermalAlertVisibility(
                final SystemMonitorController.ThermalState state) {
            View parent = getView();
            if (parent == null) {
                return;
            }
            View alert = parent.findViewById(R.id.thermal_alert);
            if (alert == null) {
                return;
            }
            boolean isAlertNeeded = (state == SystemMonitorController.ThermalState.CRITICAL
                    || state == SystemMonitorController.ThermalState.WARNING
                    || state == SystemMonitorController.ThermalState.WARNING_EXTRA);

            alert.setVisibility((isAlertNeeded) ? View.VISIBLE : View.INVISIBLE);
        }

        // Charging wins over level: a low battery on the charger shows the charger icon, and any
        // non-NORMAL state while discharging shows the low-battery icon.
        private void updateBatteryIcon(SystemMonitorController.BatteryState state,
                boolean isCharging) {
            View parent = getView();
            if (parent == null) {
                return;
            }
            ImageView batteryIcon = (ImageView)parent.findViewById(R.id.battery);
            if (batteryIcon == null) {
                return;
            }

            final int drawableId;
            final int stringId;
            if (isCharging) {
                drawableId = R.drawable.somc_monitor_battery_charger_status_icn;
                stringId = R.string.monitor_strings_accessibility_battery_charging_txt;
            } else if (state == SystemMonitorController.BatteryState.NORMAL) {
                drawableId = R.drawable.somc_monitor_battery_icn;
                stringId = R.string.monitor_strings_accessibility_battery_discharging_txt;
            } else {
                drawableId = R.drawable.somc_monitor_low_battery_icn;
                stringId = R.string.monitor_strings_accessibility_battery_low_battery_txt;
            }
            batteryIcon.setImageResource(drawableId);
            batteryIcon.setContentDescription(getString(stringId));
        }
    };

    /*
     * SurfaceHolder listener, called when a surface is ready to use or an operation has been
     * configured.
     */
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        // openCamera returns early until sizes and surfaces are ready, so calling it here and on
        // every change is harmless.
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtil.d(TAG, "surfaceCreated");
            openCamera();
        }

        // After openCamera calls setFixedSize the surface resizes and lands here; the next
        // openCamera then passes the size check.
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogUtil.d(TAG, new String[] { "surfaceChanged width=" + width + " height=" + height });
            openCamera();
        }

        // Nothing to release here; the camera is closed in onPause.
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtil.d(TAG, "surfaceDestroyed");
        }
    };

    private final TextureView.SurfaceTextureListener
            mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        // The texture view is the second surface the camera needs, so its availability and size
        // changes retry openCamera too.
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            LogUtil.d(TAG, new String[] {
                    "onSurfaceTextureAvailable width=" + width + " height=" + height });
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            LogUtil.d(TAG, new String[] {
                    "onSurfaceTextureSizeChanged width=" + width + " height=" + height });
            openCamera();
        }

        // Returning false tells TextureView not to release the SurfaceTexture itself.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            LogUtil.d(TAG, "onSurfaceTextureDestroyed");
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }

    };

    /**
     * Callbacks from Camera2Base about the camera device and capture session.
     */
    private final CameraStateCallbacks mCameraStateCallbacks = new CameraStateCallbacks() {
        @Override
        public void onCameraOpened() {
        }

        @Override
        public void onCameraConfigured() {
            // Peaking is told once the capture session is configured.
            mPeakingController.onCameraConfigured();
        }

        @Override
        public void onCameraConfigureFailed() {
            // A failed session shows the device-not-available dialog at once, unlike onCameraError
            // which delays it.
            LogUtil.e(TAG, "onCaptureSessionConfigureFailed");
            showErrorDialog(R.string.monitor_strings_error_dialog_title_error_txt,
                            R.string.monitor_strings_error_device_not_available_txt);
        }

        @Override
        public void onCameraDisconnected(@NonNull CameraDevice device) {
            // Audio is marked disconnected before ConnectionController receives the id of the lost
            // camera.
            mAudioPlayer.setIsDisconnected(true);
            final String cameraId = device.getId();
            mConnectionController.onDisconnected(cameraId);
        }

        @Override
        public void onCameraError(int error) {
            LogUtil.e(TAG, ".onError error=" + error);
            // Device errors use the delayed dialog so that a pause soon after can still cancel it.
            showDeviceNotAvailableDialogWithDelay();
        }

        @Override
        public void onCameraChanged(CameraHelper.Facing facing) {
        }

        // Each new request builder gets the manual data-space key when the camera kind allows it,
        // so every request carries the chosen color space.
        @Override
        public void onCaptureRequestBuilderCreated(CaptureRequest.Builder builder) {
            if (isManualDataSpaceEnable()) {
                setManualDataSpace(builder);
            }
        }

        // IllegalStateException is only warned about and ignored; access, null and interrupted
        // errors show device-not-available, IllegalArgumentException shows the fatal text, and any
        // other exception is only logged, all with a stack trace.
        @Override
        public void onError(final Exception e) {
            if (e instanceof IllegalStateException) {
                LogUtil.w(TAG, "onError : Ignore this exception since known error log. e=" + e);
                return ;
            }

            LogUtil.e(TAG, "onError e=" + e);
            if (e instanceof CameraAccessException) {
                showErrorDialog(R.string.monitor_strings_error_dialog_title_error_txt,
                                R.string.monitor_strings_error_device_not_available_txt);
            } else if (e instanceof NullPointerException) {
                showErrorDialog(R.string.monitor_strings_error_dialog_title_error_txt,
                                R.string.monitor_strings_error_device_not_available_txt);
            } else if (e instanceof InterruptedException) {
                showErrorDialog(R.string.monitor_strings_error_dialog_title_error_txt,
                                R.string.monitor_strings_error_device_not_available_txt);
            } else if (e instanceof IllegalArgumentException) {
                showErrorDialog(R.string.monitor_strings_error_dialog_title_error_txt,
                                R.string.monitor_strings_error_fatal_txt);
            }
            e.printStackTrace();
        }
    };

    /**
     * Records the error time for logErrorTimeForDebug, then posts the dialog, which onPause can
     * still remove.
     */
    private void showDeviceNotAvailableDialogWithDelay() {
        mErrorTime = System.currentTimeMillis();
        mMainHandler.postDelayed(mShowCameraErrorDialogRunnable,
                SHOW_CAMERA_ERROR_DIALOG_DELAY_TIME);
    }

    /**
     * Shows the device-not-available error dialog, unless the fragment has already detached.
     */
    private Runnable mShowCameraErrorDialogRunnable = () -> {
        if (getActivity() == null) {
            LogUtil.w(TAG,
                    ".ShowCameraErrorDialogRunnable MonitorProFragment has already detached.");
            return;
        }
        showErrorDialog(R.string.monitor_strings_error_dialog_title_error_txt,
                R.string.monitor_strings_error_device_not_available_txt);
    };

    /**
     * Registered in onResume and removed in onPause; forwards connection changes to the endurance
     * and peaking controllers and then the subclass hooks.
     */
    private ConnectionController.CameraConnectionListener mCameraConnectionListener
            = new ConnectionController.CameraConnectionListener() {

        @Override
        public void onCameraConnected() {
            mEnduranceModeController.setCameraConnected(true);
            mPeakingController.setCameraConnected(true);
            onExtCameraConnected();
        }

        @Override
        public void onCameraDisconnected() {
            // Cleared so a later connection sends a fresh USB permission request.
            isUsbPermissionRequest = false;
            mEnduranceModeController.setCameraConnected(false);
            mPeakingController.setCameraConnected(false);
            onExtCameraDisconnected();
        }
    };

    /**
     * Posted by enableReverseButtonWithDelay after the camera opens.
     */
    private Runnable mEnableReverseButtonStateRunnable = () -> setReverseButtonState(true);

    private Runnable mEnableMirroringButtonStateRunnable = () -> setMirrorModeButtonState(true);

    /**
     * Hook for subclasses; the base only logs.
     */
    protected void onExtCameraConnected() {
        LogUtil.d(TAG, ".onExtCameraConnected");
    }

    /**
     * By default a lost camera sends the user to the no-connection screen and finishes the hosting
     * activity.
     */
    protected void onExtCameraDisconnected() {
        LogUtil.d(TAG, ".onExtCameraDisconnected");
        startNoConnectionActivity();
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Hook run at the end of every closeCamera, even when no preview was running.
     */
    protected void onCloseCameraCompleted() {
        LogUtil.d(TAG, ".onCloseCameraCompleted");
    }

    /**
     * Hook run only after a preview was started.
     */
    protected void onOpenCameraCompleted() {
        LogUtil.d(TAG, ".onOpenCameraCompleted");
    }

    /**
     * Order matters: mPref must be loaded before createOverlayButton reads the test mode flag, and
     * mCamera must exist before createController hands it to PeakingController.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        LogUtil.d(TAG, ".onViewCreated");
        mCameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        mPref = Preferences.getInstance(getContext());

        mPermissionUtil = PermissionUtil.getInstance();
        // The launcher kept here is used by requestVideoPermissions and unregistered in onDestroy.
        mPermissionResult = mPermissionUtil.registerForActivityResult(this);

        mSurfaceInfo.surfaceView = view.findViewById(R.id.surface);
        mSurfaceInfo.surfaceHolder = mSurfaceInfo.surfaceView.getHolder();
        // When createCamera runs, only surfaceView and surfaceHolder are filled; zoomTextureView
        // is set later in createController.
        mCamera = createCamera(mSurfaceInfo);
        mCamera.setCameraStateCallbacks(mCameraStateCallbacks);
        mCamera.setMonitorAppApi(mMonitorAppApi);

        mIgnoreTouchView = view.findViewById(R.id.ignore_touch);
        // Consumes every touch on the shield and closes any open settings dialog.
        mIgnoreTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeSettingsDialog();
                return true;
            }
        });
        createAudioPlayer(view);
        createOverlayButton(view);
        createOverlayInfo(view);
        createController(view);
    }

    /**
     * Subclass supplies the concrete camera that renders into the given surfaces.
     */
    abstract Camera2Base createCamera(SurfaceInfo surfaceInfo);

    private void createAudioPlayer(@NonNull View view) {
        mAudioPlayer = new AudioPlayer(getContext().getApplicationContext(), view);
    }

    /**
     * Each button uses this fragment as click listener and onClick dispatches by view id; the
     * brightness long click is wired only in test mode.
     */
    protected void createOverlayButton(@NonNull View view) {
        mReverseButton = view.findViewById(R.id.reverse_button);
        mReverseButton.setOnClickListener(this);
        mOverlayButtonList.add(mReverseButton);

        mBrightnessButton = view.findViewById(R.id.brightness);
        mBrightnessButton.setOnClickListener(this);
        if (mPref.getBoolean(Preferences.KeyBoolean.ENABLE_TEST_MODE)) {
            mBrightnessButton.setOnLongClickListener(this);
        }
        mOverlayButtonList.add(mBrightnessButton);

        mSettingsButton = view.findViewById(R.id.settings);
        mSettingsButton.setOnClickListener(this);
        mOverlayButtonList.add(mSettingsButton);

        mDispButton = view.findViewById(R.id.disp_button);
        mDispButton.setOnClickListener(this);
        mOverlayButtonList.add(mDispButton);

        // The screen lock button stays out of mOverlayButtonList so it remains visible while
        // locked and can unlock again.
        mScreenLockButton = view.findViewById(R.id.screen_lock);
        mScreenLockButton.setOnClickListener(this);

        mModeSwitchButton = view.findViewById(R.id.mode_switch_button);
        mModeSwitchButton.setOnClickListener(this);
        mOverlayButtonList.add(mModeSwitchButton);

        mMirroringButton = view.findViewById(R.id.screen_mirroring);
        // On S the mirroring button is made INVISIBLE, gets no listener and stays out of the list,
        // so screen lock never shows it again.
        if (OSVersion.isS()) {
            mMirroringButton.setVisibility(View.INVISIBLE);
        } else {
            mMirroringButton.setOnClickListener(this);
            mOverlayButtonList.add(mMirroringButton);
        }

        mModeListView = view.findViewById(R.id.mode_list_view);

        mMonitorAssistButton = view.findViewById(R.id.monitor_assist_button);
        mMonitorAssistButton.setOnClickListener(this);
        mOverlayButtonList.add(mMonitorAssistButton);

        mMonitorAssistListView = view.findViewById(R.id.monitor_assist_list_view);
    }

    protected void createOverlayInfo(@NonNull View view) {
        mModeText = view.findViewById(R.id.mode_text);
        mPreviewSizeText = view.findViewById(R.id.preview_size);
        mFrameRateText = view.findViewById(R.id.frame_rate);
        mBatteryText = view.findViewById(R.id.battery_text);
        mColorSpaceAndHdrModeText = view.findViewById(R.id.color_space_and_hdr_mode_text);
    }

    /**
     * ZoomController is built first because the grid, marker, frame, image reader, overlay and
     * encoding controllers take it, and the texture view comes from it.
     */
    protected void createController(@NonNull View view) {
        mBrightnessController = new BrightnessController(getActivity(), view);
        mZoomController = new ZoomController(getContext(), view);
        mSurfaceInfo.zoomTextureView = mZoomController.getZoomIndicatorController()
                                                .getZoomTextureView();
        mGridLinesController = new GridLinesController(getContext(), view, mZoomController);
        mCenterMarkerController = new CenterMarkerController(getContext(), view, mZoomController);
        mFrameLineController = new FrameLineController(getContext(), view, mZoomController,
                mCenterMarkerController);
        mDispController = new DispController(getContext());
        mImageReaderController = new ImageReaderController(getContext(), view, mZoomController);
        // The zebra controller comes from the image reader by MonitorAssist.ZEBRA; its listener
        // hides or shows the overlay with the zebra seek bar.
        mZebraController = (ZebraController) mImageReaderController.getController(MonitorAssist.ZEBRA);
        mZebraController.addListener(mZebraControllerListener);
        // Needs mCamera, so createCamera must already have run.
        mPeakingController = new PeakingController(getContext(), mCamera);
        mOverlayController = new OverlayController(getContext(), view, mZoomController,
                mBrightnessController, mZebraController);
        mConnectionController = ConnectionController.getInstance(getContext());
        mSystemMonitorController = new SystemMonitorController(getActivity());
        mSystemMonitorController.addSystemEventListeners(mBatteryText);
        mSystemMonitorController.addSystemEventListeners(mSystemEventListener);
        mOrientationController = new OrientationController(getActivity());
        // Applies the user orientation once here; setButtonAndBarState repeats it on every resume.
        mOrientationController.requestOrientationByUser();
        mEncodingViewController = new EncodingViewController(getContext(), view, mZoomController);
        // LayoutChecker gathers the layout-fixed listeners of these controllers; onCameraOpened
        // calls postLayoutFixed to notify them.
        mLayoutChecker = new LayoutChecker();
        mLayoutChecker.addListener(mGridLinesController.getLayoutFixedListener());
        mLayoutChecker.addListener(mFrameLineController.getLayoutFixedListener());
        mLayoutChecker.addListener(mCenterMarkerController.getLayoutFixedListener());
        mLayoutChecker.addListener(mEncodingViewController.getLayoutFixedListener());
        for (LayoutChecker.LayoutFixedListener listener :
                mImageReaderController.getLayoutFixedListeners()) {
            mLayoutChecker.addListener(listener);
        }
        mLayoutChecker.addListener(mZoomController.getLayoutFixedListener());
        mUsbChecker = new UsbChecker(getContext());
        mEnduranceModeController = new EnduranceModeController(getContext(), view);
    }

    /**
     * Assigned in createController and resumed, paused and triggered with the camera.
     */
    private LayoutChecker mLayoutChecker;

    /**
     * Always returns false. On touch-down, checks run in order: settings shield, no-permission
     * notice, mode list, then assist list, and a down caught by any of them never reaches the
     * overlay; other actions always go to mOverlayController.
     */
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (mIgnoreTouchView.getVisibility() == View.VISIBLE) {
                closeSettingsDialog();
                return false;
            }
            if (mNoUsbPermissionVisibility == View.VISIBLE) {
                return false;
            }
            // With the mode list open, a touch inside it or on the mode switch button is left to
            // them; any other touch closes the list and goes no further.
            if (mModeListView.isListViewVisible()) {
                if (mModeListView.isListViewTouched(motionEvent, mModeSwitchButton)) {
                    return false;
                } else {
                    mModeListView.closeListView();
                    return false;
                }
            }

            // The assist list only counts while the overlay is visible; a touch outside it closes
            // it after the short delay.
            if (mOverlayController.isOverlayViewVisible()
                    && mMonitorAssistListView.isListViewVisible()) {
                if (mMonitorAssistListView.isListViewTouched(motionEvent,
                        mMonitorAssistButton, mDispButton)) {
                    return false;
                }
                /*
                 * Delay closing the monitor assist list when it was touched outside.
                 */
                mMainHandler.postDelayed(() -> mMonitorAssistListView.closeListView(),
                        ASSIST_LIST_CLOSE_DELAY_TIME);
                return false;
            }
        }
        mOverlayController.onTouchEvent(motionEvent);
        return false;
    }

    /**
     * Without video permissions this returns before registering anything or opening the camera.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, ".onResume");

        if (!hasVideoPermissionsGranted()) {
            return;
        }

        setButtonAndBarState();
        setNoUsbPermissionView(View.GONE);
        mConnectionController.addCameraConnectionListener(mCameraConnectionListener);
        mConnectionController.start();
        registerSurfaceListener();
        registerUsbConnected();
        onResumeController();
        // Cleared so the openCamera that follows is not blocked by a stale flag.
        mIsCameraOpened = false;
        openCamera();
    }

    protected boolean hasVideoPermissionsGranted() {
        return PermissionUtil.hasVideoPermissionsGranted(getContext());
    }

    protected void requestVideoPermissions() {
        mPermissionUtil.requestVideoPermissions(mPermissionResult);
    }

    /**
     * Both surfaces retry openCamera, so both listeners must be registered.
     */
    private void registerSurfaceListener() {
        mSurfaceInfo.surfaceHolder.addCallback(mSurfaceCallback);
        mSurfaceInfo.zoomTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
    }

    /**
     * One receiver handles the USB permission result and device attach broadcasts.
     */
    private void registerUsbConnected(){
        IntentFilter filter = new IntentFilter(UsbChecker.ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        getContext().registerReceiver(mUsbConnectedReceiver, filter, Context.RECEIVER_EXPORTED);
        mIsUsbConnectedRegistered = true;
    }

    /**
     * The flag is cleared first; an IllegalArgumentException from unregisterReceiver is only
     * logged.
     */
    private void unregisterUsbConnected() {
        if(mIsUsbConnectedRegistered) {
            mIsUsbConnectedRegistered = false;
            try {
                getContext().unregisterReceiver(mUsbConnectedReceiver);
            } catch (IllegalArgumentException e) {
                LogUtil.w(TAG, "unregisterReceiver error e=" + e);
            }
        }
    }

    /**
     * Resumes the layout checker, system monitor, zoom, endurance mode for the current camera id,
     * and image reader.
     */
    private void onResumeController() {
        mLayoutChecker.onResume();
        mSystemMonitorController.onResume();
        mZoomController.onResume();
        mEnduranceModeController.onResume(getCameraId());
        mImageReaderController.onResume();
    }

    /**
     * A permission broadcast reopens the camera only if this fragment asked and permission is now
     * granted; an attach broadcast reopens only when a camera id is known.
     */
    public class UsbConnectedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbChecker.ACTION_USB_PERMISSION.equals(action)) {
                LogUtil.d(TAG, " onReceive action=" + action
                        + " isUsbPermissionRequest=" + isUsbPermissionRequest);
                if (isUsbPermissionRequest && mUsbChecker.hasPermission()) {
                    setNoUsbPermissionView(View.GONE);
                    openCamera();
                }
            } else if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                LogUtil.d(TAG, " onReceive action=" + action);
                if (getCameraId() != null) {
                    openCamera();
                }
            }
        }
    }

    /**
     * Rebuilds the overlay from preferences on each resume; reverse and mirror buttons start
     * disabled and are enabled again after the camera opens.
     */
    protected void setButtonAndBarState() {
        mOrientationController.requestOrientationByUser();
        setMonitorAssistIconAndMode();
        setDispIconAndMode();
        setReverseButtonState(false);
        setReverseIcon();
        setMirrorModeButtonState(false);
        setMirrorModeIcon();
        setModeSwitchIconAndMode();
        mMonitorAssistListView.setCurrentMode();
        mBrightnessController.initializeProgress();
        mBrightnessController.getBrightnessBar().setVisibility(View.GONE);
        mIsScreenLocked = mPref.getBoolean(Preferences.KeyBoolean.ENABLE_SCREEN_LOCK);
        changeScreenLockState();
    }

    /**
     * Stops connection events, cancels the pending error dialog and any delayed reopen,
     * unregisters listeners and controllers, then closes the camera and removes a shown error
     * dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG, ".onPause");
        mConnectionController.removeCameraConnectionListener(mCameraConnectionListener);
        mConnectionController.stop();
        mMainHandler.removeCallbacks(mShowCameraErrorDialogRunnable);
        mIsReOpenCamera = false;
        unregisterSurfaceListener();
        unregisterUsbConnected();
        onPauseController();
        logErrorTimeForDebug();
        closeCamera();
        dismissErrorDialog();
    }

    /**
     * Logs milliseconds from the last error to this pause; an error at time T with a pause at
     * T+1500 logs 1500.
     */
    private void logErrorTimeForDebug() {
        if (mErrorTime != 0) {
            long errorToPauseTime = System.currentTimeMillis() - mErrorTime;
            LogUtil.d(TAG, "onPause errorToPauseTime=" + errorToPauseTime);
        }
    }

    private void unregisterSurfaceListener() {
        mSurfaceInfo.surfaceHolder.removeCallback(mSurfaceCallback);
        // A null listener stops texture callbacks from reaching openCamera while paused.
        mSurfaceInfo.zoomTextureView.setSurfaceTextureListener(null);
    }

    private void onPauseController() {
        mSystemMonitorController.onPause();
        mLayoutChecker.onPause();
        mZoomController.onPause();
        mEnduranceModeController.onPause();
        mImageReaderController.onPause();
    }

    /**
     * Null checks cover a destroy without a created view; settings dialogs are closed so none
     * outlives the fragment.
     */
    @Override
    public void onDestroy() {
        LogUtil.d(TAG, ".onDestroy");
        if (mSystemMonitorController != null) {
            mSystemMonitorController.onDestroy();
        }
        if (mPermissionResult != null) {
            mPermissionResult.unregister();
        }
        closeSettingsDialog();
        super.onDestroy();
    }

    /**
     * Any click first hides the brightness bar and zebra seek bar, and closes the mode list unless
     * the click is on its own button.
     */
    @Override
    public void onClick(@NonNull View view) {
        final View brightnessBar = mBrightnessController.getBrightnessBar();
        final int brightnessBarVisibility = brightnessBar.getVisibility();
        if (brightnessBarVisibility == View.VISIBLE) {
            brightnessBar.setVisibility(View.GONE);
            mBrightnessButton.setContentDescription(
                    getString(R.string.monitor_strings_accessibility_hide_brightness_txt));
        }
        mZebraController.hideZebraSeekBar();

        if (mModeListView.isListViewClose(view.getId(), R.id.mode_switch_button)) {
            mModeListView.closeListView();
        }

        switch (view.getId()) {
            case R.id.reverse_button:
                toggleReverse();
                break;
            case R.id.brightness:
                // Uses the visibility read before hiding, so tapping brightness while the bar
                // shows leaves it hidden, making the button a toggle.
                if (brightnessBarVisibility != View.VISIBLE) {
                    brightnessBar.setVisibility(View.VISIBLE);
                    mBrightnessButton.setContentDescription(
                            getString(R.string.monitor_strings_accessibility_display_brightness_txt));
                }
                break;
            case R.id.screen_lock:
                // Stored so the next resume restores the same lock state.
                mIsScreenLocked = !mIsScreenLocked;
                changeScreenLockState();
                mPref.putBoolean(Preferences.KeyBoolean.ENABLE_SCREEN_LOCK, mIsScreenLocked);
                break;
            case R.id.disp_button:
                mDispController.toggleDisp();
                setDispIconAndMode();
                break;
            case R.id.screen_mirroring:
                toggleMirrorMode();
                break;
            case R.id.monitor_assist_button:
                mMonitorAssistListView.toggleListView();
                setMonitorAssistIcon();
                break;
            case R.id.mode_switch_button:
                mModeListView.toggleListView();
                break;
            default:
                return;
        }
    }

    /**
     * Only the brightness button in test mode has a long-click action: it opens
     * DimLayerTestActivity in a new task.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.brightness:
                if (mPref.getBoolean(Preferences.KeyBoolean.ENABLE_TEST_MODE)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DimLayerTestActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                    return true;

                }
            default:
                break;
        }
        return false;
    }

    /**
     * Cancels first so only one enable is pending; a new open restarts the full wait.
     */
    private void enableReverseButtonWithDelay() {
        cancelEnableReverseButtonWithDelay();
        mMainHandler.postDelayed(mEnableReverseButtonStateRunnable, REVERSE_BUTTON_DISABLE_TIME);
    }

    private void enableMirroringButtonWithDelay() {
        cancelEnableMirroringButtonWithDelay();
        // The mirroring button reuses the reverse button's delay.
        mMainHandler.postDelayed(mEnableMirroringButtonStateRunnable, REVERSE_BUTTON_DISABLE_TIME);
    }

    private void cancelEnableReverseButtonWithDelay() {
        mMainHandler.removeCallbacks(mEnableReverseButtonStateRunnable);
    }

    private void cancelEnableMirroringButtonWithDelay() {
        mMainHandler.removeCallbacks(mEnableMirroringButtonStateRunnable);
    }

    /**
     * Disabling also cancels a pending enable, so the scheduled enable cannot override it.
     */
    protected void setReverseButtonState(boolean enabled) {
        if (!enabled) {
            cancelEnableReverseButtonWithDelay();
        }
        setButtonState(mReverseButton, enabled);
    }

    protected void setMirrorModeButtonState(boolean enabled) {
        if (!enabled) {
            cancelEnableMirroringButtonWithDelay();
        }
        setButtonState(mMirroringButton, enabled);
    }

    protected void setSettingsButtonState(boolean enabled) {
        setButtonState(mSettingsButton, enabled);
    }

    protected void setModeSwitchButtonState(boolean enabled) {
        setButtonState(mModeSwitchButton, enabled);
    }

    /**
     * setImageViewAlpha also sets the enabled state along with the dimming.
     */
    protected void setButtonState(View button, boolean enabled) {
        button.setEnabled(enabled);
        setImageViewAlpha(button, enabled);
    }

    /**
     * Shows the stored launch mode and fills the mode list with only those modes whose isAvailable
     * returns true, in enum order.
     */
    private void setModeSwitchIconAndMode() {
        Preferences.KeyEnum.LaunchMode mode = (Preferences.KeyEnum.LaunchMode)
                mPref.getEnum(Preferences.KeyEnum.LAUNCH_MODE);
        mModeText.setText(mode.toString());

        List<Preferences.KeyEnum.LaunchMode> launchModeList = new ArrayList<>();
        for (Preferences.KeyEnum.LaunchMode launchMode : Preferences.KeyEnum.LaunchMode.values()) {
            if (launchMode.isAvailable(getContext())) {
                launchModeList.add(launchMode);
            }
        }

        mModeListView.createList(Preferences.KeyEnum.LAUNCH_MODE,
                launchModeList.toArray(new Preferences.KeyEnum.LaunchMode[launchModeList.size()]),
                mModeListListener);
    }

    /**
     * Acts only when the chosen value differs: tells endurance mode, then switches to the fragment
     * for the new mode.
     */
    private PreferenceListView.PreferenceListListener mModeListListener =
            new PreferenceListView.PreferenceListListener() {
        @Override
        public void onClick(@NonNull PreferenceListView.ClickInfo clickInfo) {
            if (clickInfo.isValueChanged) {
                mEnduranceModeController.onModeChanged();
                Preferences.KeyEnum.LaunchMode mode = (Preferences.KeyEnum.LaunchMode)
                        clickInfo.value;
                showFragment(mode);
            }
        }
    };

    /**
     * These six controllers are handed to the list view before createList, which takes its entries
     * from MonitorAssist.getVisibleValues.
     */
    private void setMonitorAssistIconAndMode() {
        List<BaseMonitorAssistController> controllerList = new ArrayList<>();
        controllerList.add(mGridLinesController);
        controllerList.add(mFrameLineController);
        controllerList.add(mImageReaderController.getController(MonitorAssist.WAVE_FORM));
        controllerList.add(mImageReaderController.getController(MonitorAssist.FALSE_COLOR));
        controllerList.add(mImageReaderController.getController(MonitorAssist.ZEBRA));
        controllerList.add(mPeakingController);
        mMonitorAssistListView.addControllerList(controllerList);
        mMonitorAssistListView.createList(MonitorAssist.getVisibleValues(getContext(),
                mMonitorAssistListView), mMonitorAssistListListener);
        setMonitorAssistIcon();
    }

    /**
     * A settings tap opens per-tool settings: false color gets a dialog with a settings button,
     * peaking the settings top at its category, zebra toggles its seek bar, others a plain dialog.
     * A normal tap toggles the tool.
     */
    private MonitorAssistListView.MonitorAssistListListener
            mMonitorAssistListListener = new MonitorAssistListView.MonitorAssistListListener() {
        @Override
        public void onClick(@NonNull MonitorAssistListView.ClickInfo clickInfo) {
            if (clickInfo.isSettings) {
                switch (clickInfo.monitorAssist) {
                    case FALSE_COLOR:
                        openMonitorAssistDialog(clickInfo.monitorAssist, true);
                        break;
                    case PEAKING:
                        openCategoryTopDialog(SettingsDialog.CategoryTop.PEAKING);
                        break;
                    case ZEBRA:
                        if (mZebraController.isZebraSeekBarVisible()) {
                            mZebraController.hideZebraSeekBar();
                        } else {
                            mZebraController.showZebraSeekBar();
                        }
                        break;
                    default:
                        openMonitorAssistDialog(clickInfo.monitorAssist, false);
                        break;
                }
            } else {
                mMonitorAssistListView.toggleFunction(clickInfo.monitorAssist);
            }
        }

        // A selected tab changes the display mode, then refreshes icon and list.
        @Override
        public void onTabSelected(Preferences.KeyEnum.DispMode dispMode) {
            mDispController.setDispMode(dispMode);
            setDispIconAndMode();
        }
    };

    private void setMonitorAssistIcon() {
        if (mMonitorAssistListView.isListOn()) {
            mMonitorAssistButton.setImageResource(R.drawable.somc_monitor_shooting_assist_icn);
            mMonitorAssistButton.setContentDescription(getString(
                    R.string.monitor_strings_accessibility_monitor_assist_hide_txt));
        } else {
            mMonitorAssistButton.setImageResource(R.drawable.somc_monitor_shooting_assist_icn);
            mMonitorAssistButton.setContentDescription(getString(
                    R.string.monitor_strings_accessibility_monitor_assist_display_txt));
        }
    }

    /**
     * Zoom preferences are cleared and the overlay forced visible before the activity swaps
     * fragments; the swap happens only when hosted by MonitorProActivity.
     */
    public void showFragment(Preferences.KeyEnum.LaunchMode launchMode) {
        ZoomController.clearZoomPreferences(getContext());
        mPref.putBoolean(Preferences.KeyBoolean.OVERLAY_VISIBILITY, true);
        if (getActivity() instanceof MonitorProActivity) {
            ((MonitorProActivity) getActivity()).showFragment(launchMode);
        }
    }

    /**
     * Icon and list are both driven by the same current display mode.
     */
    private void setDispIconAndMode() {
        Preferences.KeyEnum.DispMode dispMode = mDispController.getDispMode();
        setDispIcon(dispMode);
        mMonitorAssistListView.updateList(dispMode);
    }

    /**
     * A mode not listed leaves the icon and description unchanged.
     */
    private void setDispIcon(Preferences.KeyEnum.DispMode dispMode) {
        switch (dispMode) {
            case DISP1:
                mDispButton.setImageResource(R.drawable.somc_monitor_disp_1_icn);
                mDispButton.setContentDescription(
                        getString(R.string.monitor_strings_accessibility_disp_1_txt));
                break;
            case DISP2:
                mDispButton.setImageResource(R.drawable.somc_monitor_disp_2_icn);
                mDispButton.setContentDescription(
                        getString(R.string.monitor_strings_accessibility_disp_2_txt));
                break;
            case OFF:
                mDispButton.setImageResource(R.drawable.somc_monitor_disp_off_icn);
                mDispButton.setContentDescription(
                        getString(R.string.monitor_strings_accessibility_disp_off_txt));
                break;
            default:
                break;
        }
    }

    /**
     * Ignored while disabled. Both reverse and mirror buttons are disabled until the reopened
     * camera re-enables them, then orientation flips, the camera is reopened and zoom reset.
     */
    private void toggleReverse() {
        if (mReverseButton.isEnabled()) {
            setReverseButtonState(false);
            setMirrorModeButtonState(false);
            boolean isReverse = mOrientationController.isReverse();
            mOrientationController.setReverse(!isReverse);
            mOrientationController.requestOrientation(!isReverse);
            setReverseIcon();
            reOpenCamera();
            mZoomController.resetZoomStatus();
        }
    }

    private void setReverseIcon() {
        if (mOrientationController.isReverse()) {
            mReverseButton.setContentDescription(
                    getString(R.string.monitor_strings_accessibility_reverse_on_txt));
        } else {
            mReverseButton.setContentDescription(
                    getString(R.string.monitor_strings_accessibility_reverse_off_txt));
        }
    }

    /**
     * Mirroring lives in preferences, which openCamera passes to setCustomParams on the reopen;
     * the image reader is told the new value directly.
     */
    private void toggleMirrorMode() {
        if (mMirroringButton.isEnabled()) {
            setReverseButtonState(false);
            setMirrorModeButtonState(false);
            final boolean isMirroring = mPref.getBoolean(Preferences.KeyBoolean.ENABLE_MIRRORING);
            mPref.putBoolean(Preferences.KeyBoolean.ENABLE_MIRRORING, !isMirroring);
            setMirrorModeIcon();
            reOpenCamera();
            mZoomController.resetZoomStatus();
            mImageReaderController.setMirroring(!isMirroring);
        }
    }

    /**
     * Icon and spoken description both follow the stored mirroring flag.
     */
    private void setMirrorModeIcon() {
        if (mPref.getBoolean(Preferences.KeyBoolean.ENABLE_MIRRORING)) {
            mMirroringButton.setImageResource(R.drawable.somc_monitor_mirror_mode_on_icn);
            mMirroringButton.setContentDescription(getString(
                    R.string.monitor_strings_accessibility_mirror_mode_button_txt,
                    getString(R.string.monitor_strings_accessibility_on_txt)));
        } else {
            mMirroringButton.setImageResource(R.drawable.somc_monitor_mirror_mode_off_icn);
            mMirroringButton.setContentDescription(getString(
                    R.string.monitor_strings_accessibility_mirror_mode_button_txt,
                    getString(R.string.monitor_strings_accessibility_off_txt)));
        }
    }

    /**
     * Enabled gives full opacity 1.0, disabled dims to 0.3.
     */
    protected void setImageViewAlpha(View imageView, boolean enabled) {
        if(enabled) {
            imageView.setAlpha(1.0f);
        } else {
            imageView.setAlpha(0.3f);
        }
        imageView.setEnabled(enabled);
    }

    /**
     * Locking makes every non-GONE overlay button INVISIBLE and unlocking makes them VISIBLE; GONE
     * buttons stay as they are.
     */
    private void changeScreenLockState() {
        int buttonVisibility = (mIsScreenLocked) ? View.INVISIBLE: View.VISIBLE;
        for (View button: mOverlayButtonList) {
            if (button.getVisibility() == View.GONE) {
                continue;
            }
            button.setVisibility(buttonVisibility);
        }
        mZoomController.setScreenLocked(mIsScreenLocked);

        // Locking also closes the brightness bar.
        if (mIsScreenLocked) {
            View brightnessBar = mBrightnessController.getBrightnessBar();

            if (brightnessBar.getVisibility() == View.VISIBLE) {
                brightnessBar.setVisibility(View.GONE);
            }
        }

        // The assist list is hidden or shown with the lock only when its function is on.
        if (mMonitorAssistListView.isListOn()) {
            mMonitorAssistListView.setVisibility((mIsScreenLocked)? View.GONE: View.VISIBLE);
        }

        int screenLockButtonIconId = (mIsScreenLocked) ? R.drawable.somc_monitor_screen_lock_on_icn
                : R.drawable.somc_monitor_screen_lock_off_icn;
        mScreenLockButton.setImageResource(screenLockButtonIconId);

        int screenLockButtonContentDescriptionId = (mIsScreenLocked)
                ? R.string.monitor_strings_accessibility_screen_unlock_txt
                : R.string.monitor_strings_accessibility_screen_lock_txt;
        mScreenLockButton.setContentDescription(getString(screenLockButtonContentDescriptionId));
    }

    /**
     * Closes now and opens after 500 ms unless onPause has cleared mIsReOpenCamera meanwhile.
     */
    private void reOpenCamera() {
        closeCamera();
        mIsReOpenCamera = true;
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsReOpenCamera) {
                    openCamera();
                }
            }
        }, RE_OPEN_CAMERA_DELAY_TIME);
    }

    /**
     * When the zebra seek bar appears the overlay view goes INVISIBLE, and it returns when the bar
     * is hidden.
     */
    private ZebraController.Listener
            mZebraControllerListener = new ZebraController.Listener() {
        @Override
        public void onZebraSeekBarVisibilityChanged(boolean isVisible) {
            if (isVisible) {
                mOverlayController.setOverlayView(View.INVISIBLE);
            } else {
                mOverlayController.setOverlayView(View.VISIBLE);
            }
        }
    };

    /** Camera api for external library. */
    private final MonitorAppApi mMonitorAppApi = new MonitorAppApi() {
        // BACK maps to the first back camera id, any other facing to the first external camera id.
        @Override
        public String getCameraIdForFacing(CameraHelper.Facing facing) {
            return getCameraId(facing);
        }

        @Override
        public boolean isOSVersionS() {
            return OSVersion.isS();
        }

        // OutputConfiguration objects with a fixed rotation of 0 or 180 are built through
        // OutputConfigurationR.
        @Override
        public OutputConfiguration getOutputConfigurationRotation0(Surface surface) {
            return OutputConfigurationR.getInstance(surface, OutputConfigurationR.ROTATION_0);
        }

        @Override
        public OutputConfiguration getOutputConfigurationRotation180(Surface surface) {
            return OutputConfigurationR.getInstance(surface, OutputConfigurationR.ROTATION_180);
        }
    };

    /**
     * Returns null when the preference disables it, otherwise the image reader surface the camera
     * also renders into.
     */
    protected Surface getOptionalSurface() {
        if (mPref.getBoolean(Preferences.KeyBoolean.DISABLE_OPTIONAL_SURFACE)) {
            return null;
        } else {
            return mImageReaderController.getSurface();
        }
    }

    /**
     * Open camera.
     */
    protected void openCamera() {
        // Steps run in order and any failed check returns early, leaving a later callback or
        // broadcast to call again.
        LogUtil.d(TAG, ".openCamera start mIsCameraOpened=" + mIsCameraOpened);
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Surface and USB callbacks arrive many times; only the first one after a close opens the
        // preview.
        if (mIsCameraOpened) {
            LogUtil.d(TAG, ".openCamera Camera is already opened");
            return;
        }

        // Check available camera id
        String cameraId = getCameraId();
        // No camera connected: show the no-connection screen and finish the activity.
        if (cameraId == null) {
            startNoConnectionActivity();
            getActivity().finish();
            return;
        }
        // The camera kind decides the UVC permission path and whether manual data space applies.
        mCameraKind = ConnectionController.getCameraKind(getContext(), cameraId);

        /* set fixed zoomPreviewSize for requesting calculation of the viewSurface */
        mCapability = new Capability(getContext(), mCameraManager, cameraId);
        // A camera that went away meanwhile is not opened; its disconnection ends this screen.
        if (!mCapability.hasCharacteristics()) {
            return;
        }
        // Sizes are stored before the surface check; setPreviewSize resizes the surface, whose
        // change callback re-enters here.
        Size previewSize = mCapability.getPreviewSize();
        mSurfaceInfo.previewSize = previewSize;
        mSurfaceInfo.zoomPreviewSize = mCapability.getZoomPreviewSize(previewSize);
        mSurfaceInfo.previewFps = mCapability.getPreviewFps(previewSize, cameraId);
        setPreviewSize(previewSize);

        if (!isSurfaceExpected(mSurfaceInfo)) { // called again when the surface status is changed (surfaceChanged or onSurfaceTextureSizeChanged)
            return;
        }

        // A UVC camera needs an attached USB device and permission; permission is granted directly
        // when the permission dialog preference is off.
        if (mCameraKind == ConnectionController.CameraKind.UVC) {
            if (!isUsbDeviceAvailable()) {
                LogUtil.d(TAG, "openCamera() isUsbDeviceAvailable is false");
                return;
            }
            if (!mPref.getBoolean(Preferences.KeyBoolean.ENABLE_USB_PEMISSION_DIALOG)) {
                mUsbChecker.grantPermission();
            }
            boolean hasPermission = mUsbChecker.hasPermission();
            LogUtil.d(TAG, ".openCamera hasPermission=" + hasPermission
                    + " isUsbPermissionRequest=" + isUsbPermissionRequest);
            if (hasPermission == false) {
                setNoUsbPermissionView(View.VISIBLE);
                // Only one request is sent; the result of requestPermission becomes the pending
                // flag, and the permission broadcast retries the open.
                if (!isUsbPermissionRequest) {
                    isUsbPermissionRequest = mUsbChecker.requestPermission();
                }
                return;
            } else {
                isUsbPermissionRequest = false;
                setNoUsbPermissionView(View.GONE);
            }
        }

        // Custom parameters must be set before startPreview so the session uses them.
        Surface optionalSurface = getOptionalSurface();
        mCamera.setCustomParams(optionalSurface, mSurfaceInfo.previewFps,
                mOrientationController.isReverse(),
                mPref.getBoolean(Preferences.KeyBoolean.ENABLE_MIRRORING));

        // Facing comes from the ENABLE_BACK_CAMERA preference: BACK when set, FRONT otherwise.
        if (mPref.getBoolean(Preferences.KeyBoolean.ENABLE_BACK_CAMERA)) {
            mCamera.startPreview(CameraHelper.Facing.BACK);
        } else {
            mCamera.startPreview(CameraHelper.Facing.FRONT);
        }
        // The flag is set only after onCameraOpened, so its work runs before further opens are
        // blocked.
        onCameraOpened(cameraId);
        mIsCameraOpened = true;
        onOpenCameraCompleted();
    }

    /**
     * CLEAR_TOP with NEW_TASK lets this start from a context that is not an activity; nothing
     * happens without a context.
     */
    private void startNoConnectionActivity() {
        final Context context = getContext();
        if (context != null) {
            Intent intent = new Intent(context, NoConnectionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * stopPreview runs only if opened, but audio, image reader and peaking are stopped and the
     * hook runs on every call.
     */
    protected void closeCamera() {
        LogUtil.d(TAG, ".closeCamera start mIsCameraOpened=" + mIsCameraOpened);
        if (mIsCameraOpened) {
            mCamera.stopPreview();
            mIsCameraOpened = false;
        }
        onCameraClosed();
        onCloseCameraCompleted();
    }

    protected String getCameraId() {
        return mConnectionController.getCameraId();
    }

    /**
     * Used by the library through mMonitorAppApi to map a facing to a camera id.
     */
    private String getCameraId(CameraHelper.Facing facing) {
        if (facing == CameraHelper.Facing.BACK) {
            return mConnectionController.findFirstBackCameraId();
        } else {
            return mConnectionController.findFirstExternalCameraId();
        }
    }

    /**
     * The fixed holder size sets the surface buffer size, and both views take the preview aspect
     * ratio; zoom and image reader get the size for their overlays.
     */
    private void setPreviewSize(Size previewSize) {

        mSurfaceInfo.surfaceHolder.setFixedSize(
                previewSize.getWidth(), previewSize.getHeight());
        mSurfaceInfo.surfaceView.setAspectRatio(
                previewSize.getWidth(), previewSize.getHeight());

        mSurfaceInfo.zoomTextureView.setAspectRatio(
                previewSize.getWidth(), previewSize.getHeight());
        mZoomController.setPreviewSize(previewSize);
        mImageReaderController.setPreviewSize(previewSize);

    }

    /**
     * All three checks must pass: exact surface size, laid-out texture view, and valid surfaces.
     */
    private boolean isSurfaceExpected(SurfaceInfo surfaceInfo) {
        if (!isSurfaceSizeExpected(surfaceInfo.previewSize, surfaceInfo.surfaceHolder)) {
            return false;
        }
        if (!surfaceInfo.zoomTextureView.isLayoutFixed()) {
            return false;
        }
        if (!isSurfaceValid()) {
            return false;
        }
        return true;
    }

    /**
     * Needs an exact match: preview 1920x1080 with a 1920x1080 frame passes, while a 1080x1920
     * frame fails until surfaceChanged brings the new size.
     */
    private boolean isSurfaceSizeExpected(Size previewSize, SurfaceHolder surfaceHolder) {
        int surfaceWidth = surfaceHolder.getSurfaceFrame().width();
        int surfaceHeight = surfaceHolder.getSurfaceFrame().height();
        boolean isSurfaceSizeExpected = previewSize.getWidth() == surfaceWidth
                && previewSize.getHeight() == surfaceHeight;
        LogUtil.d(TAG, new String[] {
                "isSurfaceSizeExpected isSurfaceSizeExpected=" + isSurfaceSizeExpected
                + " surfaceWidth=" + surfaceWidth
                + " surfaceHeight=" + surfaceHeight
                + " previewSize.getWidth=" + previewSize.getWidth()
                + " previewSize.getHeight=" + previewSize.getHeight() });
        return isSurfaceSizeExpected;
    }

    /**
     * The holder surface, the texture view and the image reader surface must all be ready.
     */
    private boolean isSurfaceValid() {
        if (mSurfaceInfo.surfaceHolder.getSurface().isValid() == false) {
            return false;
        }
        if (mSurfaceInfo.zoomTextureView.isAvailable() == false) {
            return false;
        }
        if (mImageReaderController.getSurface().isValid() == false) {
            return false;
        }
        return true;
    }

    /**
     * Called when camera opened.
     */
    private void onCameraOpened(String cameraId) {
        // Runs after startPreview: fills overlay text, notifies layout listeners, starts audio,
        // schedules button enables, sets the transform and registers the image reader.
        LogUtil.d(TAG, "onCameraOpened");
        setOverlayInfo();
        mLayoutChecker.postLayoutFixed();
        mAudioPlayer.start(mCameraKind, mUsbChecker);
        // The reverse and mirror buttons become usable 2000 ms after the camera opens.
        enableReverseButtonWithDelay();
        enableMirroringButtonWithDelay();
        configureTransform(mSurfaceInfo.zoomTextureView);
        mZoomController.getZoomIndicatorController().onZoomSurfaceAdded();
        mImageReaderController.registerImageReader();
        if (mPref.getBoolean(Preferences.KeyBoolean.ENABLE_PREVIEW_SINGLE_COLOR)) {
            mSurfaceInfo.surfaceView.setColorPreviewForDebug();
        }
    }

    private void setOverlayInfo() {
        setPreviewSizeAndFpsText();
        setColorSpaceAndHdrModeText();
    }

    /**
     * Shows the upper bound of the range; a range of 30 to 60 shows 60.
     */
    private void setPreviewSizeAndFpsText() {
        Size previewSize = mSurfaceInfo.previewSize;
        if (mSurfaceInfo.previewFps != null) {
            setResolutionSizeAndFpsText(previewSize, mSurfaceInfo.previewFps.getUpper());
        }
    }

    /**
     * Locale.US keeps the numbers in ASCII digits whatever the device language.
     */
    protected void setResolutionSizeAndFpsText(Size previewSize, int fps) {
        String previewSizeText = String.format(Locale.US,
                getString(R.string.monitor_strings_resolution_txt),
                previewSize.getWidth(),
                previewSize.getHeight());
        mPreviewSizeText.setText(previewSizeText);
        String fpsText = String.format(Locale.US,
                getString(R.string.monitor_strings_frame_rate_txt), fps);
        mFrameRateText.setText(fpsText);
    }

    private void setColorSpaceAndHdrModeText() {
        setColorSpaceAndHdrModeText(false);
    }

    /**
     * Shown only when manual data space applies; a UVC transfer always shows BT709, otherwise the
     * resolved mode from mCapability.
     */
    protected void setColorSpaceAndHdrModeText(boolean isUvcTransfer) {
        if (isManualDataSpaceEnable()) {
            mColorSpaceAndHdrModeText.setVisibility(View.VISIBLE);
            if (isUvcTransfer) {
                mColorSpaceAndHdrModeText.setText(
                        R.string.monitor_strings_color_space_bt709_txt);
            } else {
                String text = getColorSpaceAndHdrModeText(getColorSpaceAndHdrMode(mCapability));
                mColorSpaceAndHdrModeText.setText(text);
            }

        } else {
            mColorSpaceAndHdrModeText.setVisibility(View.GONE);
        }
    }

    /**
     * A null mode gives empty text.
     */
    private String getColorSpaceAndHdrModeText(Preferences.KeyEnum.ColorSpaceAndHdrMode colorSpaceAndHdrMode) {
        return colorSpaceAndHdrMode != null ? colorSpaceAndHdrMode.toString() : "";
    }

    /**
     * AUTO returns the recommended mode; a manual setting is used only if it is in the camera's
     * available list, otherwise the recommendation is returned and logged.
     */
    private Preferences.KeyEnum.ColorSpaceAndHdrMode getColorSpaceAndHdrMode(Capability capability) {
        Preferences.KeyEnum.ColorSpaceAndHdrMode colorSpaceAndHdrModeSetting  = getColorSpaceAndHdrModeSetting();
        Preferences.KeyEnum.ColorSpaceAndHdrMode recommend = capability.getRecommendDataSpace();

        if (Preferences.KeyEnum.ColorSpaceAndHdrMode.AUTO == colorSpaceAndHdrModeSetting) {
            return recommend;
        } else {
            List<Enum> availableManualDataSpaceList = capability.getAvailableManualDataSpaceList();
            if (availableManualDataSpaceList != null && availableManualDataSpaceList.contains(colorSpaceAndHdrModeSetting)) {
                return colorSpaceAndHdrModeSetting;
            }
            LogUtil.i(TAG, "getColorSpaceAndHdrMode " + colorSpaceAndHdrModeSetting.toString()
                + " is not included in availableManualDataSpaceList. return recommendDataSpace=" + recommend);
            return recommend;
        }
    }

    private Preferences.KeyEnum.ColorSpaceAndHdrMode getColorSpaceAndHdrModeSetting() {
        return (Preferences.KeyEnum.ColorSpaceAndHdrMode)mPref.getEnum(Preferences.KeyEnum.COLOR_SPACE_AND_HDR_MODE);
    }

    /**
     * HDMI cameras always use manual data space, UVC only with the preference on, and other kinds
     * never.
     */
    private boolean isManualDataSpaceEnable() {
        return  mCameraKind == ConnectionController.CameraKind.HDMI
                || (mCameraKind == ConnectionController.CameraKind.UVC
                        && mPref.getBoolean(Preferences.KeyBoolean.ENABLE_COLOR_SPACE_AND_HDR_MODE_SETTING));
    }

    /**
     * True whenever manual data space does not apply; otherwise only when the camera recommends
     * BT709 SDR.
     */
    protected boolean isRecommendDataSpaceBt709Sdr() {
        if (isManualDataSpaceEnable()) {
            return mCapability.getRecommendDataSpace() == Preferences.KeyEnum.ColorSpaceAndHdrMode.BT709_SDR;
        } else {
            return true;
        }
    }

    /**
     * Called when camera closed.
     */
    private void onCameraClosed() {
        // Releases what onCameraOpened started: audio, image reader and peaking.
        mAudioPlayer.stop();
        mImageReaderController.unregisterImageReader();
        mPeakingController.onCameraClosed();
    }

    /**
     * AUTO adds no key and leaves the device default; any other mode sets the device-specific
     * data-space key to its platform value, and a rejected key is only logged.
     */
    private void setManualDataSpace(@NonNull CaptureRequest.Builder builder) {
        Preferences.KeyEnum.ColorSpaceAndHdrMode colorSpaceAndHdrMode = getColorSpaceAndHdrModeSetting();
        LogUtil.d(TAG, "setManualDataSpace colorSpaceAndHdrMode=" + colorSpaceAndHdrMode.name()
                + " platformDataSpace="
                + colorSpaceAndHdrMode.getPlatformDataSpace());
        if (colorSpaceAndHdrMode == Preferences.KeyEnum.ColorSpaceAndHdrMode.AUTO) {
            return;
        } else {
            try {
                builder.set(
                        SomcCaptureRequestKeys.SONYMOBILE_EXTERNAL_MANUAL_DATA_SPACE,
                        colorSpaceAndHdrMode.getPlatformDataSpace());
            } catch (IllegalArgumentException e) {
                LogUtil.w(TAG, "setManualColorSpace e=" + e);
            }
        }
    }

    /**
     * Configure the necessary {@link android.graphics.Matrix} transformation to the given
     * texture view.
     * This method should not be called until the camera preview size is determined
     * in openCamera, or until the size of the texture view is fixed.
     */
    private void configureTransform(TextureView textureView) {
        // For 90 or 270 the buffer rect has swapped sides centered on the view; for a 1600x900
        // view it spans 350,-350 to 1250,1250, FILL scales x by 0.5625 and y by about 1.78, then
        // the content turns -90 degrees about the center. Other rotations get the identity matrix.
        LogUtil.d(TAG, ".configureTransform");
        FragmentActivity activity = getActivity();
        if (textureView != null && mSurfaceInfo.zoomPreviewSize != null && activity != null) {
            int rotation = mOrientationController.getRotationByUser();
            int viewWidth = textureView.getWidth();
            int viewHeight = textureView.getHeight();
            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
            RectF bufferRect = new RectF(0, 0, viewHeight, viewWidth); // rotate 90 or 270
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();
            if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                matrix.postScale(1f, 1f, centerX, centerY);
                matrix.postRotate(-90f, centerX, centerY);
            }
            textureView.setTransform(matrix);
        }
    }

    /**
     * Settings dialogs close first and nothing shows unless resumed; the lock keeps one dialog at
     * a time, and the fragment view is hidden behind it.
     */
    private void showErrorDialog(int messageId, int detailId) {
        closeSettingsDialog();
        if (!isResumed()) {
            return;
        }

        synchronized (this) {
            if (mErrorDialog == null) {
                mErrorDialog = ErrorDialog.newInstance(
                        getString(messageId),
                        getString(detailId));
                mErrorDialog.show(getChildFragmentManager(), FRAGMENT_DIALOG);

                View view = getView();
                if (view != null) {
                    getActivity().runOnUiThread(() -> view.setVisibility(View.GONE));
                }
            }
        }
    }

    /**
     * Called from onPause so the next resume can show a new dialog.
     */
    private void dismissErrorDialog() {
        synchronized (this) {
            if (mErrorDialog != null) {
                mErrorDialog.dismiss();
                mErrorDialog = null;
            }
        }
    }

    /**
     * The shield shows while the dialog is open and hides on dismiss; a click refreshes that
     * tool's list entry, and false color settings open their activity with the mode name.
     */
    private void openMonitorAssistDialog(MonitorAssist monitorAssist, boolean hasSettingsButton) {
        MonitorAssistSettingsDialog.getInstance(getContext()).open(getContext(), monitorAssist,
            hasSettingsButton, new MonitorAssistSettingsDialog.SettingsDialogListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mMonitorAssistListView.updateList(monitorAssist.getPrefKey());
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                mIgnoreTouchView.setVisibility(View.GONE);
            }

            @Override
            public void onSettingsClick(Enum value) {
                switch(monitorAssist) {
                    case FALSE_COLOR:
                        Intent intent = new Intent(getContext(), SettingsFalseColorActivity.class);
                        intent.putExtra(SettingsFalseColorActivity.EXTRA_FALSE_COLOR_MODE, value.name());
                        getContext().startActivity(intent);
                        break;
                    default:
                        break;
                }

            }
        });
        mIgnoreTouchView.setVisibility(View.VISIBLE);
    }

    /**
     * After the top dialog closes with a chosen category, that category's settings dialog opens
     * next.
     */
    private void openCategoryTopDialog(SettingsDialog.CategoryTop category) {
        SettingsDialog.getInstance(getContext()).openCategoryTop(getContext(), category,
                new SettingsDialog.SettingsCategoryDialogListener() {
            @Override
            public void onDismissWithClick(DialogInterface dialog, SettingsDialog.Category category) {
                mIgnoreTouchView.setVisibility(View.GONE);
                if (category != null) {
                    openSettingsDialog(category);
                }
            }
        });
        mIgnoreTouchView.setVisibility(View.VISIBLE);
    }

    /**
     * A click pushes the change via updateSettings; dismissing removes the shield.
     */
    private void openSettingsDialog(SettingsDialog.Category category) {
        SettingsDialog.getInstance(getContext()).open(getContext(), category,
                new SettingsDialog.SettingsDialogListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateSettings(category);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                mIgnoreTouchView.setVisibility(View.GONE);
            }

        });
        mIgnoreTouchView.setVisibility(View.VISIBLE);
    }

    /**
     * Both dialog singletons are closed; called on shield touches, error dialogs and onDestroy.
     */
    private void closeSettingsDialog() {
        MonitorAssistSettingsDialog.getInstance(getContext()).close();
        SettingsDialog.getInstance(getContext()).close();
    }

    /**
     * Only peaking color and level are pushed to the peaking controller; other categories need no
     * action here.
     */
    private void updateSettings(SettingsDialog.Category category) {
        switch (category) {
            case PEAKING_COLOR:
                mPeakingController.sendColor();
                break;
            case PEAKING_LEVEL:
                mPeakingController.sendLevel();
                break;
            default:
                break;
        }
    }
}
