/*
 * Listener for camera lifecycle events: opening, switching facing, creating the capture request
 * builder, session configuration success or failure, device errors, disconnection and exceptions.
 */
package com.pedro.encoder.input.video;

import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;

public interface CameraStateCallbacks {

    void onCameraOpened();

    void onCameraChanged(CameraHelper.Facing newCamera);

    void onCaptureRequestBuilderCreated(CaptureRequest.Builder builder);

    void onCameraConfigured();

    void onCameraConfigureFailed();

    void onCameraError(int error);

    void onCameraDisconnected(CameraDevice camera);

    void onError(Exception e);
}
