package com.pedro.encoder.utils.device;

import android.hardware.camera2.CameraCharacteristics;

/**
 * Vendor keys looked up by name string. The name must match exactly, since
 * CameraCharacteristics.get returns null for a key the device does not define rather than failing.
 */
public final class SomcCameraCharacteristicsKeys {

  // Set of recommendable data spaces, according to the connected monitor (int array)
  public static final CameraCharacteristics.Key<int[]> SONYMOBILE_EXTERNAL_AVAILABLE_MANUAL_DATA_SPACE = new CameraCharacteristics.Key<>("com.velnenor.external.availableManualDataSpace", int[].class );
  // One of the data spaces in the SONYMOBILE_EXTERNAL_AVAILABLE_MANUAL_DATA_SPACE key. (int)
  public static final CameraCharacteristics.Key<Integer> SONYMOBILE_EXTERNAL_RECOMMEND_DATA_SPACE = new CameraCharacteristics.Key<>("com.velnenor.external.recommendDataSpace", int.class );
  // One of SONYMOBILE_EXTERNAL_CONNECTION_TYPE_HDMI or SONYMOBILE_EXTERNAL_CONNECTION_TYPE_UVC (int)
  public static final CameraCharacteristics.Key<Integer> SONYMOBILE_EXTERNAL_CONNECTION_TYPE = new CameraCharacteristics.Key<>("com.velnenor.external.connectionType", int.class );
  // Actual max frame rate usable for a 30fps video stream. (float)
  public static final CameraCharacteristics.Key<Float> SONYMOBILE_EXTERNAL_REAL_SUPPORTED_FRAME_RATE_FOR_30FPS = new CameraCharacteristics.Key<>("com.velnenor.external.realSupportedFrameRateFor30fps", float.class );
  // Actual max frame rate usable for a 60fps video stream. (float)
  public static final CameraCharacteristics.Key<Float> SONYMOBILE_EXTERNAL_REAL_SUPPORTED_FRAME_RATE_FOR_60FPS = new CameraCharacteristics.Key<>("com.velnenor.external.realSupportedFrameRateFor60fps", float.class );

}
