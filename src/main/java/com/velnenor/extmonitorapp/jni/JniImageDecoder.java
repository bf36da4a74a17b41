package com.velnenor.extmonitorapp.jni;

import android.graphics.Bitmap;

/**
 * Static JNI bridge. Every method is implemented in the native library loaded below.
 */
public class JniImageDecoder {
    private final static String TAG = JniImageDecoder.class.getSimpleName();

    static {
        // Loaded when the class is first initialized. If the library cannot be loaded, class
        // initialization fails and none of the native methods below can be called.
        System.loadLibrary("image-decoder-lib");
    }

    public static native void setWaveFromConfig(int mode, int gainLevel, int graticule);

    public static native void setPreviewConfig(int mode, int framerate);

    public static native void setFalseColorConfig(int extremeBrightLevel, int extremeDarkLevel);

    public static native void setFalseColor(char[][] lookupTable);

    public static native void setZebraConfig(int highExposure, int tolerance);

    public static native void setMirroring(boolean enabled);

    public static native void setYuvData(Object outSurfaceY2, Object outSurfaceUV2, int width,
            int height);

    public static native void getBitmapPreview(Bitmap bitmap);

    public static native void getBitmapWaveformY(Bitmap bitmap);

    public static native void getBitmapWaveformRGBParade(Bitmap bitmap, Bitmap R, Bitmap G);

    public static native void getBitmapWaveformRGBOverlay(Bitmap bitmap);

    public static native void getBitmapFalseColor(Bitmap bitmap);

    public static native void getBitmapZebra(Bitmap bitmap, int zebraHighExposure, int zebraRange);

    public static native void getBitmapFalseColorBar(Bitmap bitmap);

}
