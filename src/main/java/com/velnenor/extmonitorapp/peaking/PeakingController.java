package com.velnenor.extmonitorapp.peaking;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;

import com.pedro.rtplibrary.base.Camera2Base;
import com.velnenor.extmonitorapp.connection.ConnectionController;
import com.velnenor.extmonitorapp.device.SomcCameraCharacteristicsKeys;
import com.velnenor.extmonitorapp.device.SomcCaptureRequestKeys;
import com.velnenor.extmonitorapp.monitorassistlist.BaseMonitorAssistController;
import com.velnenor.extmonitorapp.monitorassistlist.MonitorAssist;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.DispMode;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.PeakingMode;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.PeakingMode.Color;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.PeakingMode.Level;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The controller of the peaking feature.<br/>
 */
public class PeakingController extends BaseMonitorAssistController {
    /** The log tag. */
    private static final String TAG = PeakingController.class.getSimpleName();
    /** The {@link Context}. */
    private final Context mContext;
    /** The instance of {@link Preferences}. */
    private final Preferences mPref;
    /** The instance of {@link Camera2Base}. */
    private final Camera2Base mCamera;
    /** The instance of {@link Handler} for the UI thread. */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** The instance of {@link CameraCharacteristics}. */
    private CameraCharacteristics mCharacteristic;
    /** The boolean value whether if the camera was configured already. */
    private boolean mIsCameraConfigured;
    /** The whole capture requests to update. */
    private final Map<CaptureRequest.Key, Object> mCaptureRequests = new HashMap<>();
    /** The latest peaking mode. */
    private PeakingMode mLastMode;
    /** the indication whether this peaking mode is available on this device */
    private Boolean mIsPeakingModeAvailable;

    /**
     * The constructor.
     * @param context the context.
     */
    public PeakingController(Context context, Camera2Base camera) {
        // The controller starts with the camera unconfigured and no cached characteristics, so it
        // is unavailable until onCameraConfigured is called.
        super(context);

        mContext = context;
        mPref = Preferences.getInstance(context);
        mCamera = camera;
    }

    /**
     * It will be called when the camera was configured.
     */
    public void onCameraConfigured() {
        LogUtil.d(TAG, "onCameraConfigured");

        // This flag is set before the post, so the posted setAvailable sees the configured state
        // and sends the peaking request.
        mIsCameraConfigured = true;
        // Availability is re-evaluated on the main looper, so the listener callbacks always run on
        // the UI thread whatever thread reports the camera state.
        mMainHandler.post(() -> setAvailable());
    }

    /**
     * It will be called when the camera was closed.
     */
    public void onCameraClosed() {
        LogUtil.d(TAG, "onCameraClosed");
        // A closed camera is treated like a disconnected one: peaking becomes unavailable until
        // the next onCameraConfigured.
        unavailableCamera();
    }

    /**
     * Set whether the camera is connected.
     * @param isCameraConnected true if the camera is connected.
     */
    public void setCameraConnected(boolean isCameraConnected){
        LogUtil.d(TAG, "setCameraConnected isCameraConnected=" + isCameraConnected);
        if (!isCameraConnected) {
            unavailableCamera();
        }
    }

    /**
     * Set [not available] for camera.
     */
    private void unavailableCamera() {
        LogUtil.d(TAG, "unavailableCamera");
        // Clearing the cached characteristics makes the next lookup read them again for whatever
        // camera id is current.
        mIsCameraConfigured = false;
        mCharacteristic = null;
        mIsPeakingModeAvailable = null;
        mMainHandler.post(() -> setAvailable());
    }

    @Override
    protected void onEncodingChanged(boolean isEncoding) {
        // Encoding is one of the disable conditions, so availability is recomputed and
        // re-announced whenever it changes.
        mMainHandler.post(() -> setAvailable());
    }

    /**
     * Set peaking mode.
     * @param mode Peaking mode.
     */
    public void setPeakingMode(PeakingMode mode) {
        // When peaking is unavailable, the requested mode is neither stored nor sent.
        boolean isAvailable = isAvailable();
    	LogUtil.d(TAG, ".setPeakingMode mode=" + mode.name() + " isAvailable="+isAvailable);
        if (isAvailable) {
            // The preference is written before sendPeaking because sendPeaking reads the mode back
            // from preferences.
            setPreferencesMode(mode);
            // mLastMode starts as null, so the first available call always sends. Repeating the
            // same mode stores it but sends nothing.
            if (mLastMode != mode) {
                sendPeaking();
        		mLastMode = mode;
            }
        }
    }

    /**
     * To know PEAKING ability.
     * @return boolean true if Peaking is available.
     */
    @Override
    public boolean isAvailable() {
        // All three conditions must hold: the base-class conditions, device support, and a
        // configured camera.
        if (!super.isAvailable()) {
            return false;
        }

        if (!isFeatureSupported()) {
            return false;
        }

        if (!mIsCameraConfigured) {
            return false;
        }

        return true;
    }

    @Override
    protected void setAvailable() {
        boolean isAvailable = isAvailable();
        LogUtil.d(TAG, "setAvailable isAvailable=" + isAvailable);
        // The request is sent before the listener is notified, so listeners see peaking already
        // applied.
        if (isAvailable) {
            sendPeaking();
        }
        if (isAvailable) {
            mAvailabilityListener.onAvailable();
        } else {
            mAvailabilityListener.onUnavailable();
        }
    }

    @Override
    public boolean isFeatureSupported() {
        // When the ENABLE_PEAKING_UI preference is true, the feature counts as supported without
        // consulting the camera characteristics.
        if (mPref.getBoolean(Preferences.KeyBoolean.ENABLE_PEAKING_UI)) {
            return true;
        }

        // Check key and value.
        return isPeakingModeAvailable();
    }

    /**
     * Confirm that Peaking mode is supported or not.<br/>
     * @return true if Peaking mode is supported, false if not.
     */
    private boolean isPeakingModeAvailable() {
        CameraCharacteristics characteristics = getCameraCharacteristics();
        // Without characteristics nothing is cached, so a later call checks again.
        if (characteristics == null) {
            return false;
        }

        // null means the capability has not been checked yet. After the first check the result is
        // reused and is not recomputed here.
        if (mIsPeakingModeAvailable == null) {
            // This defaults to false, so a missing or unknown key leaves peaking unsupported.
            mIsPeakingModeAvailable = false;

            int[] supportedModes = tryGetCharacteristics(
                characteristics, SomcCameraCharacteristicsKeys.SONYMOBILE_STATISTICS_INFO_AVAILABLE_PEAKING_MODES);
            // An empty mode array counts as unsupported, just like a missing key.
            if (supportedModes != null && supportedModes.length > 0) {
                mIsPeakingModeAvailable = true;
            }
        }
        LogUtil.d(TAG, "isPeakingModeAvailable mIsPeakingModeAvailable="+mIsPeakingModeAvailable);
        return mIsPeakingModeAvailable;
    }

    @Override
    public MonitorAssist getMonitorAssist() {
        return MonitorAssist.PEAKING;
    }

    @Override
    protected Enum getMode() {
        return getPreferencesMode();
    }

    @Override
    public void setMode(Enum mode) {
        setPeakingMode((PeakingMode) mode);
    }

    @Override
    public void onDispModeChanged(DispMode dispMode) {
        // Turning the display mode off, or losing availability, sends an explicit OFF instead of
        // leaving the last mode active.
        if (dispMode == DispMode.OFF || !isAvailable()) {
            sendPeakingOff();
        } else {
            sendPeaking();
        }
    }

    /**
     * Send the capture requests for Peaking mode, color and level.<br/>
     */
    private void sendPeaking() {
        // The mode (or color) and the level entries are both updated in the map before one
        // combined request is built.
        setPeakingParam();
        setLevelParam();
        sendRepeatingRequest();
    }

    /**
     * Send the capture requests for turning off Peaking.<br/>
     */
    private void sendPeakingOff() {
        // Only the mode entry is overwritten. The previous level entry stays in the map and is
        // sent again.
        setPeakingParam(PeakingMode.OFF);
        sendRepeatingRequest();
    }

    /**
     * Send the capture request for the peaking color.
     */
    public void sendColor() {
        setColorParam();
        sendRepeatingRequest();
    }

    /**
     * Send the capture request for the peaking level.
     */
    public void sendLevel() {
        setLevelParam();
        sendRepeatingRequest();
    }

    /**
     * Set PEAKING_MODE as the CaptureRequest key.
     */
    private void setPeakingParam() {
        // The mode comes from preferences, not from mLastMode.
        PeakingMode mode = (PeakingMode) getPreferencesMode();

        setPeakingParam(mode);
    }

    /**
     * Set PEAKING_MODE as the CaptureRequest key.
     * @param mode  Peaking mode.
     */
    private void setPeakingParam(PeakingMode mode) {
        // OFF writes its own vendor value. Any other mode writes the current color's vendor value
        // under the same key, so the color alone selects which on-mode is sent.
        if (mode == PeakingMode.OFF) {
            mCaptureRequests.put(SomcCaptureRequestKeys.SONYMOBILE_STATISTICS_PEAKING_MODE, mode.getVendorMode());
        } else {
            setColorParam();
        }
    }

    /**
     * Set Color as the CaptureRequest key.
     */
    private void setColorParam() {
        // The color is read from the slot for the current display mode, so DISP1 and DISP2 keep
        // separate colors.
        Color color = (Color) mPref.getEnum(getKeyEnumColor());

        mCaptureRequests.put(SomcCaptureRequestKeys.SONYMOBILE_STATISTICS_PEAKING_MODE, color.getVendorMode());
    }

    /**
     * Set Level as the CaptureRequest key.
     */
    private void setLevelParam() {
        // The level likewise comes from the per-display-mode slot.
        Level level = (Level) mPref.getEnum(getKeyEnumLevel());

        mCaptureRequests.put(SomcCaptureRequestKeys.SONYMOBILE_STATISTICS_PEAKING_LEVEL, level.getVendorLevel());
    }

    /**
     * The process for sending the capture requests.<br/>
     */
    private void sendRepeatingRequest() {
        // With no characteristics nothing is sent, but the entries stay in the map and go out with
        // the next successful send.
        CameraCharacteristics characteristics = getCameraCharacteristics();
        if (characteristics == null) {
            return;
        }

        // Check whether if the camera has already been configured.
        CaptureRequest.Builder builderInputSurface = mCamera.getBuilderInputSurface();
        CameraCaptureSession cameraCaptureSession = mCamera.getCameraCaptureSession();
        Handler handler = mCamera.getCameraHandler();

        // The builder and session are null until the camera session exists. In that case the call
        // is only logged.
        if (builderInputSurface != null && cameraCaptureSession != null) {
            try {
                // Every entry gathered so far is reapplied on each send, not just the latest
                // change.
                for (Map.Entry<CaptureRequest.Key, Object> entry : mCaptureRequests.entrySet()) {
                    LogUtil.d(TAG, "sendRepeatingRequest key=" + entry.getKey().getName() + " value=" + entry.getValue());
                    builderInputSurface.set(entry.getKey(), entry.getValue());
                }
                CaptureRequest request = builderInputSurface.build();
                // This replaces the session's current repeating request. No capture callback is
                // registered.
                cameraCaptureSession.setRepeatingRequest(request, null /* listener */, handler);
            } catch (Exception e) {
                LogUtil.e(TAG, "sendRepeatingRequest e=" + e);
            }
        } else {
            LogUtil.w(TAG, "sendRepeatingRequest Can't call this method due to null. " +
                    "builderInputSurface=" + builderInputSurface + " cameraCaptureSession=" + cameraCaptureSession);
        }
    }

    /**
     * Get the instance of {@link CameraCharacteristics}.<br/>
     * @return {@link CameraCharacteristics} if successful else null.
     */
    private CameraCharacteristics getCameraCharacteristics() {
        // The characteristics are cached until unavailableCamera clears them or validation below
        // rejects them.
        if (mCharacteristic == null) {
            CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            String cameraId = ConnectionController.getInstance(mContext).getCameraId();
            // With no camera id there is nothing to look up, and null is returned without caching.
            if (cameraId == null) {
                return null;
            }

            try {
                // The characteristics are accepted only if a vendor key is present: one key for
                // the back camera, another for every other camera kind.
                mCharacteristic = manager.getCameraCharacteristics(cameraId);

                // Confirm that Characteristic is correct.
                if (ConnectionController.getCameraKind(mContext, cameraId)
                    == ConnectionController.CameraKind.BACK_CAMERA) {
                    int supportedModes[] = tryGetCharacteristics(
                        mCharacteristic, SomcCameraCharacteristicsKeys.SONYMOBILE_STATISTICS_INFO_AVAILABLE_EYE_DETECT_MODE
                    );
                    if (supportedModes == null) {
                        LogUtil.w(TAG, "getCameraCharacteristics Characteristic is not correct.");
                        // Rejected characteristics are not cached, so the next call queries the
                        // camera manager again.
                        mCharacteristic = null;
                    }
                } else {
                    int supportedModes[] = tryGetCharacteristics(
                        mCharacteristic, SomcCameraCharacteristicsKeys.SONYMOBILE_EXTERNAL_AVAILABLE_MANUAL_DATA_SPACE
                    );
                    if (supportedModes == null) {
                        LogUtil.w(TAG, "getCameraCharacteristics Characteristic is not correct.");
                        mCharacteristic = null;
                    }
                }
            } catch (CameraAccessException e) {
                // If the query throws, the cache stays null and null is returned.
                LogUtil.e(TAG, "getCameraCharacteristics e=" + e);
            }
        }

        return mCharacteristic;
    }

    /**
     * Get the value of {@link CameraCharacteristics} with key.<br/>
     * @param characteristics  The {@link CameraCharacteristics}.
     * @param key              The key to get.
     * @return                 The value for the key or null.
     */
    private <T> T tryGetCharacteristics(
        CameraCharacteristics characteristics, CameraCharacteristics.Key<T> key) {

        try {
            // An unknown key yields null instead of an exception, so callers treat "unknown" the
            // same as "absent".
            return characteristics.get(key);
        } catch (IllegalArgumentException e) {
            // Fail safe process for getting the supported modes.
            // In order not to be stopped the opening camera process
            // due to get unknown key(SONYMOBILE_EXTERNAL_AVAILABLE_MANUAL_DATA_SPACE) etc.
            LogUtil.w(TAG, "tryGetCharacteristics Unknown key=" + key.getName());
            return null;
        }
    }

    /**
     * Get the current PEAKING_COLOR/PEAKING_COLOR2 based on the current dispMode
     * @return Preferences.KeyEnum The location for peaking color in preferences.
     */
    private Preferences.KeyEnum getKeyEnumColor() {
        // Any display mode other than DISP1 or DISP2 falls back to the first color slot.
        switch(getDispMode()) {
            case DISP1:
                return Preferences.KeyEnum.PEAKING_COLOR;
            case DISP2:
                return Preferences.KeyEnum.PEAKING_COLOR2;
        }
        return Preferences.KeyEnum.PEAKING_COLOR;
    }

    /**
     * Get the current PEAKING_LEVEL/PEAKING_LEVEL2 based on the current dispMode
     * @return Preferences.KeyEnum The location for peaking level in preferences.
     */
    private Preferences.KeyEnum getKeyEnumLevel() {
        // The fallback matches getKeyEnumColor, so color and level always come from the same
        // display slot.
        switch(getDispMode()) {
            case DISP1:
                return Preferences.KeyEnum.PEAKING_LEVEL;
            case DISP2:
                return Preferences.KeyEnum.PEAKING_LEVEL2;
        }
        return Preferences.KeyEnum.PEAKING_LEVEL;
    }

    @Override
    protected void setModeDisableWhen(ModeDisableWhen disable) {
        // Only the encoding condition is set here.
        disable.encoding = true;
    }

    @Override
    protected void setModeOffWhen(ModeOffWhen off) {
        // Only the false-color condition is set here.
        off.falseColor = true;
    }
}
