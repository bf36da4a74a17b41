package com.pedro.encoder.utils.device;

import android.hardware.camera2.CaptureRequest;

/**
 * Same name as the result key, so the value the device applied can be read back from the capture
 * result.
 */
public final class SomcCaptureRequestKeys {

  // Color space conversion. (int, one of the SONYMOBILE_EXTERNAL_DATA_SPACE_* values)
  public static final CaptureRequest.Key<Integer> SONYMOBILE_EXTERNAL_MANUAL_DATA_SPACE = new CaptureRequest.Key<>("com.velnenor.external.manualDataSpace", int.class );

}
