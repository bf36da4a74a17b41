package com.velnenor.extmonitorapp.monitor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.view.TextureView;

import com.velnenor.extmonitorapp.HostTextureView;
import com.velnenor.extmonitorapp.imagereader.ImageReaderController;
import com.velnenor.extmonitorapp.imagereader.ImageReaderWorker;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/**
 * More of the host for the monitor screen tests: the camera's frames, and the compositor's part of a TextureView.
 */
final class MonitorHost {
    private MonitorHost() {
    }

    private static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The camera's part: one YUV_420_888 frame of the preview size (NV21 layout, no colour), whose left half has
     * luma yLeft and the right half yRight, handed to the app's ImageReader listener as the reader hands it on.
     */
    static void frame(ImageReaderController controller, int yLeft, int yRight) throws Exception {
        ImageReaderWorker worker = (ImageReaderWorker) field(controller, ImageReaderController.class,
                "mImageReaderWorker");
        ImageReader.OnImageAvailableListener listener = (ImageReader.OnImageAvailableListener) field(worker,
                ImageReaderWorker.class, "mOnImageAvailableListener");
        int width = worker.getImageReader().getWidth();
        int height = worker.getImageReader().getHeight();
        ByteBuffer y = ByteBuffer.allocateDirect(width * height);
        for (int i = 0; i < width * height; i++) {
            y.put((byte) (i % width < width / 2 ? yLeft : yRight));
        }
        y.clear();
        ByteBuffer vu = ByteBuffer.allocateDirect(width * height / 2);
        while (vu.hasRemaining()) {
            vu.put((byte) 128);
        }
        ByteBuffer u = ((ByteBuffer) vu.position(1)).slice();
        ByteBuffer v = ((ByteBuffer) vu.position(0).limit(vu.capacity() - 1)).slice();
        listener.onImageAvailable(readerWith(new Frame(width, height, new ByteBuffer[] {y, u, v})));
    }

    /**
     * A reader with the frame queued. ImageReader has no constructor a subclass can call, and the host's reader
     * takes no YUV buffers, so a subclass is made that only hands out the frame.
     */
    private static ImageReader readerWith(Image image) throws Exception {
        String name = "android/media/HostFrameReader";
        Class<?> type;
        try {
            type = Class.forName(name.replace('/', '.'), true, ImageReader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            writer.visit(Opcodes.V11, Opcodes.ACC_PUBLIC, name, null, "android/media/ImageReader", null);
            writer.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "image", "Landroid/media/Image;", null, null);
            MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "acquireLatestImage",
                    "()Landroid/media/Image;", null, null);
            method.visitCode();
            method.visitFieldInsn(Opcodes.GETSTATIC, name, "image", "Landroid/media/Image;");
            method.visitInsn(Opcodes.ARETURN);
            method.visitMaxs(0, 0);
            method.visitEnd();
            type = MethodHandles.privateLookupIn(ImageReader.class, MethodHandles.lookup())
                    .defineClass(writer.toByteArray());
        }
        type.getField("image").set(null, image);
        Object unsafe = field(null, Class.forName("sun.misc.Unsafe"), "theUnsafe");
        return (ImageReader) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type);
    }

    /** A frame as the camera fills it: direct buffers, pixel stride 1 for Y and 2 for U and V. */
    private static final class Frame extends Image {
        private final int mWidth;
        private final int mHeight;
        private final Plane[] mPlanes = new Plane[3];

        Frame(int width, int height, ByteBuffer[] buffers) {
            mWidth = width;
            mHeight = height;
            for (int i = 0; i < 3; i++) {
                ByteBuffer buffer = buffers[i];
                int pixelStride = i == 0 ? 1 : 2;
                mPlanes[i] = new Plane() {
                    @Override
                    public int getRowStride() {
                        return width;
                    }

                    @Override
                    public int getPixelStride() {
                        return pixelStride;
                    }

                    @Override
                    public ByteBuffer getBuffer() {
                        return buffer;
                    }
                };
            }
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return mPlanes;
        }

        @Override
        public void close() {
        }
    }

    /** A TextureView's canvas: a bitmap of the view's size, which the tests read back (the device shows it). */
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
