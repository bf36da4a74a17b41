/*
 * Declares the Java side of the native image-decoder-lib library as static methods. Setters
 * configure preview, waveform, false color, zebra and mirroring, and hand over the Y and VU plane
 * buffers with the frame size. Getters draw their output into Bitmaps supplied by the caller.
 */
package com.velnenor.extmonitorapp.jni;

import android.graphics.Bitmap;

public class JniImageDecoder {
    private final static String TAG = JniImageDecoder.class.getSimpleName();

    static {
        // Runs once when the class is initialized, so a missing library surfaces as
        // UnsatisfiedLinkError on first use of the class.
        System.loadLibrary("image-decoder-lib");
    }

    public static native void setWaveFromConfig(int width, int levels, int samplingHeight);

    public static native void setPreviewConfig(int width, int height);

    public static native void setFalseColorConfig(int width, int height);

    public static native void setFalseColor(char[][] lookupTable);

    public static native void setZebraConfig(int width, int height);

    public static native void setMirroring(boolean enabled);

    public static native void setYuvData(Object yBuffer, Object vuBuffer, int width,
            int height);

    public static native void getBitmapPreview(Bitmap bitmap);

    public static native void getBitmapWaveformY(Bitmap bitmap);

    public static native void getBitmapWaveformRGBParade(Bitmap red, Bitmap green, Bitmap blue);

    public static native void getBitmapWaveformRGBOverlay(Bitmap bitmap);

    public static native void getBitmapFalseColor(Bitmap bitmap);

    public static native void getBitmapZebra(Bitmap bitmap, int minLevel, int maxLevel);

    public static native void getBitmapFalseColorBar(Bitmap bitmap);

}
