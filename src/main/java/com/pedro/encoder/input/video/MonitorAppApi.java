/*
 * Device helpers used in camera setup: an OS version S check, OutputConfigurations for a surface
 * at rotation 0 or 180, and a camera id lookup by facing.
 */
package com.pedro.encoder.input.video;

import android.hardware.camera2.params.OutputConfiguration;
import android.view.Surface;

public interface MonitorAppApi {
    boolean isOSVersionS();
    OutputConfiguration getOutputConfigurationRotation0(Surface surface);
    OutputConfiguration getOutputConfigurationRotation180(Surface surface);
    String getCameraIdForFacing(CameraHelper.Facing cameraFacing);
}
