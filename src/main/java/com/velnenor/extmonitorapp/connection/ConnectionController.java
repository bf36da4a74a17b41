/*
 * Tracks whether an external camera is attached by listening to the camera service, and tells
 * registered listeners on the main thread when one appears or goes away. start() clears the
 * latched camera ID and registers the availability callback, and stop() unregisters it. When a
 * camera becomes available, its ID must look external and must equal what
 * findFirstExternalCameraId returns. That method prefers an HDMI capture camera when HDMI is
 * available and chosen as the connection priority, and otherwise takes the first external-facing
 * lens. The latched mExternalCameraId stops another available camera from sending a second connect
 * until a disconnect or start() clears it.
 */
package com.velnenor.extmonitorapp.connection;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.DeviceProperty;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ConnectionController {

    private static final String TAG = "ConnectionController";

    /**
     * Process-wide single instance, created once by getInstance from the application context.
     */
    private static ConnectionController sInstance;

    private final Preferences mPref;
    private final Context mContext;
    private final CameraManager mCameraManager;
    /**
     * True only after registerAvailabilityCallback succeeded, so repeated start() or stop() calls
     * do not register or unregister twice.
     */
    private boolean mIsRegistered;
    private Handler mCameraHandler;
    /**
     * ID that a connect was last sent for; null means no connect since the last start() or
     * disconnect.
     */
    private String mExternalCameraId;
    /**
     * Connect and disconnect events are posted here so that listeners always run on the main
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private List<CameraConnectionListener> mCameraConnectionListeners;

    /**
     * Two ID schemes are recognized: device paths and numeric IDs. The HDMI capture camera is
     * "/dev/video63" or "163", and "/dev/video255" is skipped by the lens search.
     */
    private static final String LEGACY_EXTERNAL_CAMERA_HDMI = "/dev/video63";
    private static final String LEGACY_EXTERNAL_CAMERA = "/dev/video";
    private static final String LEGACY_IGNORE_EXTERNAL_CAMERA = "/dev/video255";
    private static final int EXTERNAL_CAMERA = 101;
    private static final String EXTERNAL_CAMERA_HDMI = "163";

    /**
     * Both methods are called on the main thread through mMainHandler.
     */
    public interface CameraConnectionListener {

        void onCameraConnected();

        void onCameraDisconnected();
    }

    private final CameraManager.AvailabilityCallback mAvailabilityCallback = new CameraManager.AvailabilityCallback() {

        @Override
        public void onCameraAvailable(final String cameraId) {
            LogUtil.d(TAG, ".onCameraAvailable(" + cameraId + ")");
            LogUtil.d(TAG, ".onCameraAvailable mExternalCameraId=" + mExternalCameraId);
            // The ID is re-resolved through findFirstExternalCameraId so that the HDMI priority
            // setting decides which camera counts. The result is latched only when it is
            // cameraId, and then a connect is sent.
            if (mExternalCameraId == null
                    && isExternalCamera(cameraId)) {
                String resolvedId = findFirstExternalCameraId();
                if (resolvedId != null
                        && cameraId.equals(resolvedId)) {
                    mExternalCameraId = resolvedId;
                    mMainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            onCameraConnected();
                        }
                    });
                }

            }
        }

        @Override
        public void onCameraUnavailable(String cameraId) {
            LogUtil.d(TAG, ".onCameraUnavailable(" + cameraId + ")");
            // Any camera going away triggers this check, not only the latched one. A disconnect is
            // sent when the back-camera preference is off, since getCameraKind returns BACK_CAMERA
            // only then, and no external camera is left. For example, unplugging the only UVC
            // camera sends one.
            if (getCameraKind(mContext, cameraId) != CameraKind.BACK_CAMERA
                    && findFirstExternalCameraId() == null) {
                LogUtil.d(TAG, ".onCameraUnavailable external camera is disconnected");
                onDisconnected(cameraId);
            }
        }
    };

    /**
     * Private, so instances come only from getInstance.
     */
    private ConnectionController(Context context) {
        mCameraConnectionListeners = new ArrayList<CameraConnectionListener>();
        mContext = context;
        mPref = Preferences.getInstance(context);
        mCameraManager = (CameraManager)mContext.getSystemService(Context.CAMERA_SERVICE);
    }

    public static synchronized ConnectionController getInstance(Context context) {
        if (sInstance == null) {
            // The application context is stored so the singleton does not hold on to the calling
            // activity.
            sInstance = new ConnectionController(context.getApplicationContext());
        }
        return sInstance;
    }

    public void start() {
        // Clearing the latch lets the next availability callback send a connect again, and the
        // camera service reports cameras that are already available right after registration.
        mExternalCameraId = null;
        registerCameraAvailability();
    }

    public void stop() {
        unregisterCameraAvailability();
    }

    /**
     * Returns the back camera when that preference is on, otherwise the external camera, or null
     * when no match is found.
     */
    public String getCameraId() {
        String cameraId;
        if (mPref.getBoolean(Preferences.KeyBoolean.ENABLE_BACK_CAMERA)) {
            cameraId = findFirstBackCameraId();
        } else {
            cameraId = findFirstExternalCameraId();
        }
        LogUtil.d(TAG, ".getCameraId cameraId=" + cameraId);
        return cameraId;
    }

    public String findFirstBackCameraId() {
        String cameraId = findFirstCameraIdFacing(CameraMetadata.LENS_FACING_BACK);
        if (cameraId == null) {
            LogUtil.w(TAG, ".No back-facing camera found.");
        }
        return cameraId;
    }

    public String findFirstFrontCameraId() {
        String cameraId = findFirstCameraIdFacing(CameraMetadata.LENS_FACING_FRONT);
        if (cameraId == null) {
            LogUtil.w(TAG, ".No front-facing camera found.");
        }
        return cameraId;
    }

    public String findFirstExternalCameraId() {
        String cameraId = null;
        // HDMI is tried only when the device has HDMI and the priority is HDMI. If no HDMI camera
        // is present, the search falls back to any external-facing lens, so a plugged-in UVC
        // camera is still found.
        if (DeviceProperty.isHdmiAvailable(mPref)
                && Preferences.KeyEnum.ConnectionPriority.HDMI == mPref.getEnum(Preferences.KeyEnum.CONNECTION_PRIORITY)) {
            cameraId = findHdmiExternalCameraId();
        }

        if (cameraId == null) {
            cameraId = findFirstCameraIdFacing(CameraMetadata.LENS_FACING_EXTERNAL);
        }

        if (cameraId == null) {
            LogUtil.w(TAG, ".No external-facing camera found.");
        }
        return cameraId;
    }

    /**
     * Walks the camera list in service order and returns the first ID whose LENS_FACING equals
     * facing. It returns null when none match or when the service cannot be reached.
     */
    private String findFirstCameraIdFacing(int facing) {
        try {
            LogUtil.d(TAG, ".findFirstCameraIdFacing facing=" + facing);
            final String[] ids = mCameraManager.getCameraIdList();
            for (String id : ids) {
                LogUtil.d(TAG, ".findFirstCameraIdFacing cameraId=" + id);
                CameraCharacteristics characteristics =
                        mCameraManager.getCameraCharacteristics(id);
                Integer lensFacing = characteristics
                        .get(CameraCharacteristics.LENS_FACING);
                // A camera without LENS_FACING ends the whole scan, so later cameras are not
                // checked and null is returned.
                if (lensFacing == null) {
                    break;
                }
                LogUtil.d(TAG, ".findFirstCameraIdFacing cameraId=" + id
                        + " lensFacing=" + lensFacing);
                // This ID is skipped even when its facing would match.
                if (LEGACY_IGNORE_EXTERNAL_CAMERA.equals(id)) {
                    continue;
                }
                if (facing == lensFacing) {
                    return id;
                }
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            LogUtil.e(TAG, "Unable to get camera ID e=" + e);
        }
        return null;
    }

    /**
     * Like findFirstCameraIdFacing, but it also needs an external lens whose ID is one of the HDMI
     * IDs.
     */
    private String findHdmiExternalCameraId() {
        try {
            LogUtil.d(TAG, ".findHdmiExternalCameraId");
            final String[] ids = mCameraManager.getCameraIdList();
            for (String id : ids) {
                CameraCharacteristics characteristics =
                        mCameraManager.getCameraCharacteristics(id);
                Integer lensFacing = characteristics
                        .get(CameraCharacteristics.LENS_FACING);
                if (lensFacing == null) {
                    // The result is null at once, and findFirstExternalCameraId then falls back to
                    // the plain external-lens search.
                    return null;
                }
                if (lensFacing == CameraMetadata.LENS_FACING_EXTERNAL && isHdmiConnected(id)) {
                    LogUtil.d(TAG, ".findHdmiExternalCameraId cameraId=" + id);
                    return id;
                }
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            LogUtil.w(TAG, "Unable to get camera ID e=" + e);
        }
        LogUtil.d(TAG, ".findHdmiExternalCameraId cameraId is null");
        return null;
    }

    public enum CameraKind {
        UVC,
        HDMI,
        BACK_CAMERA
    }

    /**
     * BACK_CAMERA is returned whenever the preference is on, whatever the ID. "163" or
     * "/dev/video63", compared ignoring case, gives HDMI, and every other ID, built-in ones
     * included, gives UVC.
     */
    public static CameraKind getCameraKind(Context context, String cameraId) {
        Preferences pref = Preferences.getInstance(context);
        if (pref.getBoolean(Preferences.KeyBoolean.ENABLE_BACK_CAMERA)) {
            return CameraKind.BACK_CAMERA;
        } else if (isHdmiConnected(cameraId)) {
            return CameraKind.HDMI;
        }
        return CameraKind.UVC;
    }

    private static boolean isHdmiConnected(String cameraId) {
        return EXTERNAL_CAMERA_HDMI.equalsIgnoreCase(cameraId)
                || LEGACY_EXTERNAL_CAMERA_HDMI.equalsIgnoreCase(cameraId);
    }

    private void registerCameraAvailability() {
        if (!mIsRegistered) {
            try {
                LogUtil.d(TAG, ".registerCameraAvailability");
                // A main-looper handler delivers the availability callbacks on the main thread.
                mCameraHandler = new Handler(Looper.getMainLooper());
                mCameraManager.registerAvailabilityCallback(mAvailabilityCallback,
                        mCameraHandler);
                // Set only on success, so a failed registration is tried again on the next
                // start().
                mIsRegistered = true;
            } catch (IllegalArgumentException e) {
                LogUtil.e(TAG, ".registerCameraAvailability e=" + e);
            }
        }
    }

    private void unregisterCameraAvailability() {
        if (mIsRegistered) {
            try {
                LogUtil.d(TAG, ".unregisterCameraAvailability");
                mCameraManager.unregisterAvailabilityCallback(mAvailabilityCallback);
            } catch (IllegalArgumentException e) {
                LogUtil.e(TAG, ".unregisterCameraAvailability e=" + e);
            }
            // Cleared even when unregistering threw, so after stop() the controller always counts
            // as unregistered.
            mIsRegistered = false;
        }
    }

    // Numeric IDs from EXTERNAL_CAMERA upward and legacy device paths are external cameras.
    private static boolean isExternalCamera(String cameraId) {
        boolean isExternalCamera = false;
        try {
            // "105" gives 105 ≥ 101, so true, and "0" gives false. "/dev/video3" throws and passes
            // the path-prefix test, and so does "/dev/video255".
            int numCameraId = Integer.parseInt(cameraId);
            isExternalCamera = EXTERNAL_CAMERA <= numCameraId;
        } catch (NumberFormatException e) {
            isExternalCamera = cameraId.startsWith(LEGACY_EXTERNAL_CAMERA);
        }
        LogUtil.d(TAG, "isExternalCamera isExternalCamera=" + isExternalCamera
                + " cameraId=" + cameraId);
        return isExternalCamera;
    }

    public void onDisconnected(String cameraId) {
        LogUtil.d(TAG, ".onDisconnected cameraId=" + cameraId);
        // The latch is cleared even when not registered, so the next external camera can send a
        // connect.
        mExternalCameraId = null;

        // Posting only while registered keeps disconnects from reaching listeners after stop().
        if (mIsRegistered) {
            mMainHandler.post(new Runnable() {

                @Override
                public void run() {
                    onCameraDisconnected();
                }
            });
        }
    }

    /**
     * Duplicates are kept, so a listener added twice gets each event twice, and a remove drops
     * only one entry.
     */
    public void addCameraConnectionListener(CameraConnectionListener cameraConnectionListener) {
        mCameraConnectionListeners.add(cameraConnectionListener);
    }

    public void removeCameraConnectionListener(CameraConnectionListener cameraConnectionListener) {
        mCameraConnectionListeners.remove(cameraConnectionListener);
    }

    /**
     * Runs on the main thread from the mMainHandler post in onCameraAvailable.
     */
    private void onCameraConnected() {
        for (CameraConnectionListener cameraConnectionListener : mCameraConnectionListeners) {
            cameraConnectionListener.onCameraConnected();
        }
    }

    private void onCameraDisconnected() {
        for (CameraConnectionListener cameraConnectionListener : mCameraConnectionListeners) {
            cameraConnectionListener.onCameraDisconnected();
        }
    }
}
