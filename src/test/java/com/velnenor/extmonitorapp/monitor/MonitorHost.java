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
import com.velnenor.extmonitorapp.imagereader.ImageReaderController;
import com.velnenor.extmonitorapp.imagereader.ImageReaderWorker;
import com.velnenor.extmonitorapp.jni.JniImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

/**
 * More of the host for the monitor screen tests: the camera's frames, and the compositor. In NATIVE graphics a Surface made from a SurfaceTexture
 * has no native window, so the preview's holder is given a window surface (an ImageReader's) before it is created, and
 * a TextureView's lockCanvas draws into a bitmap of the view's size that the tests read back (the device shows it).
 */
final class MonitorHost {
    private MonitorHost() {
    }

    /**
     * The camera's part: one YUV_420_888 frame (NV21 layout, no colour) of the app's preview size, whose left half
     * has luma yLeft and right half yRight, handed on as the app's ImageReader listener does once it has the image.
     * (Robolectric's native ImageReader takes only RGBA buffers from a Java producer, and has no ImageWriter, so
     * a YUV frame cannot go through the reader itself.)
     */
    static void frame(ImageReaderController controller, int yLeft, int yRight) throws Exception {
        Field workerField = ImageReaderController.class.getDeclaredField("mImageReaderWorker");
        workerField.setAccessible(true);
        ImageReaderWorker worker = (ImageReaderWorker) workerField.get(controller);
        int width = worker.getImageReader().getWidth();
        int height = worker.getImageReader().getHeight();
        ByteBuffer y = ByteBuffer.allocateDirect(width * height);
        for (int i = 0; i < width * height; i++) {
            y.put((byte) (i % width < width / 2 ? yLeft : yRight));
        }
        ByteBuffer vu = ByteBuffer.allocateDirect(width * height / 2 - 1);
        while (vu.hasRemaining()) {
            vu.put((byte) 128);
        }
        // what the listener does with plane 0 and plane 2 of the image
        JniImageDecoder.setYuvData(y, vu, width, height);
        Field isSet = ImageReaderWorker.class.getDeclaredField("mIsSetYuvData");
        isSet.setAccessible(true);
        isSet.set(worker, true);
        Method requestDraw = ImageReaderController.class.getDeclaredMethod("requestDraw");
        requestDraw.setAccessible(true);
        requestDraw.invoke(controller);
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
