package com.velnenor.extmonitorapp;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part of a TextureView (the device's hardware renderer): once the view has a size and is shown, it
 * gets a SurfaceTexture and reports onSurfaceTextureAvailable, as a device does on the first hardware draw (after a
 * layout, or next after the view is shown). A view that is not shown is not drawn and gets none.
 */
@Implements(TextureView.class)
public class HostTextureView extends ShadowTextureView {
    @RealObject
    private TextureView mView;

    @Implementation
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        reflector(TextureViewReflector.class, mView).onSizeChanged(width, height, oldWidth, oldHeight);
        draw();
    }

    @Implementation
    protected void onVisibilityChanged(View changedView, int visibility) {
        reflector(TextureViewReflector.class, mView).onVisibilityChanged(changedView, visibility);
        new Handler(Looper.getMainLooper()).post(this::draw);
    }

    private void draw() {
        int width = mView.getWidth();
        int height = mView.getHeight();
        if (mView.isAvailable() || !mView.isShown() || width == 0 || height == 0) {
            return;
        }
        SurfaceTexture texture = new SurfaceTexture(false);
        texture.setDefaultBufferSize(width, height);
        mView.setSurfaceTexture(texture);
        if (mView.getSurfaceTextureListener() != null) {
            mView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, width, height);
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);

        @Direct
        void onVisibilityChanged(View changedView, int visibility);
    }
}
