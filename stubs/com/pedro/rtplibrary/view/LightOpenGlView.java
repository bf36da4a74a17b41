// Stand-in replacement for the part of the streaming library (com.pedro.*) that is missing from
// this tree: written from its callers, with only the members they use.
package com.pedro.rtplibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Only a preview target here: the camera draws into its surface like into a plain SurfaceView.
 */
public class LightOpenGlView extends SurfaceView {

  public LightOpenGlView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
