package com.pedro.encoder.utils.device;

import android.hardware.camera2.CaptureResult;

/**
 * Reports the data space the device used for each capture.
 */
public final class SomcCaptureResultKeys {

  // Color space conversion. (int, one of the SONYMOBILE_EXTERNAL_DATA_SPACE_* values)
  public static final CaptureResult.Key<Integer> SONYMOBILE_EXTERNAL_MANUAL_DATA_SPACE = new CaptureResult.Key<>("com.velnenor.external.manualDataSpace", int.class);

}
