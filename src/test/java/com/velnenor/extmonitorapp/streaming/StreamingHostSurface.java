package com.velnenor.extmonitorapp.streaming;

import android.graphics.ImageFormat;
import android.media.ImageReader;
import android.view.SurfaceView;

import com.velnenor.extmonitorapp.HostSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;

/**
 * The host's compositor for the streaming screen tests: in NATIVE graphics a Surface made from a SurfaceTexture has
 * no native window, so the preview's holder gets a window surface (an ImageReader's) before it is created.
 */
@Implements(SurfaceView.class)
public class StreamingHostSurface extends HostSurfaceView {
    @Override
    @Implementation
    protected void onAttachedToWindow() {
        try {
            Object holder = getHolder();
            Field surface = holder.getClass().getDeclaredField("mSurface");
            surface.setAccessible(true);
            surface.set(holder, ImageReader.newInstance(16, 16, ImageFormat.PRIVATE, 2).getSurface());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onAttachedToWindow();
    }
}
