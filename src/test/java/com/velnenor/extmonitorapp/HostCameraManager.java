package com.velnenor.extmonitorapp;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraManager;

/**
 * The host's part of CameraManager (the device's camera service): registering an availability callback reports
 * each camera already present to it at once, on the callback's handler, as a device does. Robolectric's own
 * CameraManager only stores the callback.
 */
@Implements(CameraManager.class)
public class HostCameraManager extends ShadowCameraManager {
    @Override
    @Implementation
    protected void registerAvailabilityCallback(CameraManager.AvailabilityCallback callback, Handler handler) {
        super.registerAvailabilityCallback(callback, handler);
        Handler target = handler != null ? handler : new Handler(Looper.myLooper());
        try {
            for (String id : getCameraIdList()) {
                target.post(() -> callback.onCameraAvailable(id));
            }
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
