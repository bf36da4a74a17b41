// Stand-in replacement for the part of the streaming library (com.pedro.*) that is missing from
// this tree: written from its callers, with only the members they use.
package com.pedro.encoder.input.video;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

public class CameraHelper {

  public enum Facing {
    BACK, FRONT
  }

  /**
   * The encoder rotation in degrees for the current display rotation: 90 in the natural
   * (portrait) orientation, 0 in landscape, 270 and 180 for the reversed ones.
   */
  public static int getCameraOrientation(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    switch (windowManager.getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_90:
        return 0;
      case Surface.ROTATION_180:
        return 270;
      case Surface.ROTATION_270:
        return 180;
      default:
        return 90;
    }
  }
}
