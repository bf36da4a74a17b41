package com.velnenor.extmonitorapp.imagereader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.os.Looper;
import android.util.Size;

import com.velnenor.extmonitorapp.AppTest;
import com.velnenor.extmonitorapp.HostDevice;
import com.velnenor.extmonitorapp.MonitorProActivity;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;

import org.junit.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.robolectric.annotation.Config;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;

/**
 * A camera frame through ImageReaderWorker's listener into the native decoder, and what the waveform and false
 * colour views draw from it.
 */
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
public class ImageReaderFrameTest extends AppTest {
    private static final int DARK = 16;     // 0 %: the first default false-colour range (-7..2 %, purple)
    private static final int MIDDLE = 126;  // 50 %: the second one (45..55 %, green)

    @Test
    public void frameOfKnownLevelsDrawsWaveformAndFalseColour() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        HostDevice.setBattery(app(), 80);
        HostDevice.attachCamera(app());
        HostDevice.finishFirstBoot(app());
        Preferences.getInstance(app()).putEnum(KeyEnum.WAVE_FORM_MODE, KeyEnum.WaveFormMode.Y_LARGE);
        Preferences.getInstance(app()).putEnum(KeyEnum.FALSE_COLOR_MODE, KeyEnum.FalseColorMode.ON);
        MonitorProActivity activity = launch(MonitorProActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the camera opens on the surfaces
        BaseView waveForm = activity.findViewById(R.id.wave_form);
        BaseView falseColor = activity.findViewById(R.id.false_color);
        ImageReaderWorker worker = (ImageReaderWorker) field(waveForm.mBaseController, "mImageReaderWorker");
        ImageReader.OnImageAvailableListener listener =
                (ImageReader.OnImageAvailableListener) field(worker, "mOnImageAvailableListener");

        // The camera's frame (left half at 0 %, right half at 50 %), handed over as the reader's listener gets it.
        Size size = waveForm.mPreviewSize;
        listener.onImageAvailable(readerWith(new Frame(size.getWidth(), size.getHeight())));

        // The views are TextureViews the host cannot lock, so they draw into a canvas of their size here.
        Bitmap screen = draw(falseColor);
        Rect image = falseColor.mImageRect;
        assertEquals(0xFF8000FF, screen.getPixel(image.left + image.width() / 4, image.centerY()));
        assertEquals(0xFF00FF00, screen.getPixel(image.left + image.width() * 3 / 4, image.centerY()));

        screen = draw(waveForm);
        int height = app().getResources().getDimensionPixelSize(R.dimen.waveform_large_height);
        Rect wave = new Rect(image.left, image.bottom - height, image.right, image.bottom);
        int left = wave.left + wave.width() / 4;
        int right = wave.left + wave.width() * 3 / 4;
        assertEquals(0xFFFFFFFF, screen.getPixel(left, rowOf(DARK, wave)));
        assertEquals(0x80000000, screen.getPixel(left, rowOf(MIDDLE, wave)));
        assertEquals(0xFFFFFFFF, screen.getPixel(right, rowOf(MIDDLE, wave)));
        assertEquals(0x80000000, screen.getPixel(right, rowOf(DARK, wave)));
    }

    /** Row of a level in the waveform: level 255 at the top, one bitmap row per level. */
    private static int rowOf(int level, Rect wave) {
        return wave.top + (int) ((255 - level + 0.5f) * wave.height() / 256);
    }

    private static Bitmap draw(BaseView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.onRequestDraw(new Canvas(bitmap));
        return bitmap;
    }

    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
    }

    /**
     * The camera's ImageReader with one frame queued. ImageReader has no constructor a subclass can call and the
     * host's reader cannot take YUV buffers, so a subclass that only hands out the frame is made here.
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
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object allocator = unsafe.get(null);
        return (ImageReader) allocator.getClass().getMethod("allocateInstance", Class.class).invoke(allocator, type);
    }

    /** A YUV_420_888 frame as a camera fills it: direct buffers, V and U interleaved in one buffer (NV21). */
    private static class Frame extends Image {
        private final int mWidth;
        private final int mHeight;
        private final Plane[] mPlanes;

        Frame(int width, int height) {
            mWidth = width;
            mHeight = height;
            ByteBuffer y = ByteBuffer.allocateDirect(width * height);
            for (int row = 0; row < height; row++) {
                for (int column = 0; column < width; column++) {
                    y.put((byte) (column < width / 2 ? DARK : MIDDLE));
                }
            }
            y.clear();
            ByteBuffer vu = ByteBuffer.allocateDirect(width * height / 2);
            while (vu.hasRemaining()) {
                vu.put((byte) 128);
            }
            vu.clear();
            ByteBuffer u = ((ByteBuffer) vu.position(1)).slice();
            ByteBuffer v = ((ByteBuffer) vu.position(0).limit(vu.capacity() - 1)).slice();
            mPlanes = new Plane[] {plane(y, width, 1), plane(u, width, 2), plane(v, width, 2)};
        }

        private static Plane plane(ByteBuffer buffer, int rowStride, int pixelStride) {
            return new Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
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
}
