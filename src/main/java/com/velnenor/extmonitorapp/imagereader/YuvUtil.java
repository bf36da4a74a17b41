package com.velnenor.extmonitorapp.imagereader;

import android.media.Image;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * {@code YuvUtil} is an utility about Yuv format.
 */
public final class YuvUtil {
    private static final String TAG = "YuvUtil";

    public enum Format {
        NV12,
        NV21,
        I420,
    }

    /**
     * Returns the format of the {@link Image} plane buffers.
     *
     * @param image the {@link Image} to query
     * @return the arranged format of the {@link Image} plane buffers
     */
    public static Format getPixelFormat(Image image) {
        // A chroma pixel stride of 1 means U and V are separate planes. Otherwise they are
        // interleaved, and the order is told by which buffer starts first in memory.
        int pixelStride =  image.getPlanes()[1].getPixelStride();
        if (pixelStride == 1) {
            return Format.I420;
        } else {
            ByteBuffer uPlane = image.getPlanes()[1].getBuffer();
            ByteBuffer vPlane = image.getPlanes()[2].getBuffer();

            return getPixelFormatNV(getByteBufferAddress(uPlane),
                    getByteBufferAddress(vPlane));
        }
    }

    // U plane placed before V plane in memory means interleaved UV (NV12)
    private static Format getPixelFormatNV(long uAddress, long vAddress) {
        return uAddress < vAddress ? Format.NV12 : Format.NV21;
    }

    private static long getByteBufferAddress(ByteBuffer buffer) {
        try {
            // This reads the buffer's private native address by reflection. If that fails, both
            // addresses are 0, and getPixelFormatNV then returns NV21.
            Field address = Buffer.class.getDeclaredField("address");
            address.setAccessible(true);
            return address.getLong(buffer);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
