package com.velnenor.extmonitorapp;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part of a TextureView (the device's hardware renderer): when the view gets its size it gets a
 * SurfaceTexture and reports onSurfaceTextureAvailable, as a device does on the first hardware draw.
 */
@Implements(TextureView.class)
public class HostTextureView extends ShadowTextureView {
    @RealObject
    private TextureView mView;

    @Implementation
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        boolean created = !mView.isAvailable() && width > 0 && height > 0;
        SurfaceTexture texture = null;
        if (created) {
            texture = new SurfaceTexture(false);
            texture.setDefaultBufferSize(width, height);
            mView.setSurfaceTexture(texture);
        }
        reflector(TextureViewReflector.class, mView).onSizeChanged(width, height, oldWidth, oldHeight);
        if (created && mView.getSurfaceTextureListener() != null) {
            mView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, width, height);
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }
}
