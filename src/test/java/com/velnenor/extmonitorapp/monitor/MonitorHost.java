package com.velnenor.extmonitorapp.monitor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.view.SurfaceView;
import android.view.TextureView;

import com.velnenor.extmonitorapp.HostSurfaceView;
import com.velnenor.extmonitorapp.HostTextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;

/**
 * More of the host's compositor for the monitor screen tests. In NATIVE graphics a Surface made from a SurfaceTexture
 * has no native window, so the preview's holder is given a window surface (an ImageReader's) before it is created, and
 * a TextureView's lockCanvas draws into a bitmap of the view's size that the tests read back (the device shows it).
 */
final class MonitorHost {
    private MonitorHost() {
    }

    @Implements(SurfaceView.class)
    public static class Surface extends HostSurfaceView {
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

    @Implements(TextureView.class)
    public static class Texture extends HostTextureView {
        @RealObject
        private TextureView mView;
        private Bitmap mBitmap;

        /** What was last posted to the view's window. */
        Bitmap bitmap() {
            return mBitmap;
        }

        @Implementation
        protected Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Implementation
        protected Canvas lockCanvas(Rect dirty) {
            if (!mView.isAvailable()) {
                return null;
            }
            if (mBitmap == null || mBitmap.getWidth() != mView.getWidth() || mBitmap.getHeight() != mView.getHeight()) {
                mBitmap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(mBitmap);
        }

        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
        }
    }
}
