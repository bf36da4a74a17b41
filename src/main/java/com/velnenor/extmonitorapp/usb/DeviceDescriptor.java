package com.velnenor.extmonitorapp.usb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * The standard USB device descriptor, the first 18 bytes of
 * {@link android.hardware.usb.UsbDeviceConnection#getRawDescriptors()}. Multi-byte fields are
 * little endian.
 */
public class DeviceDescriptor {

    private static final int OFFSET_BCD_USB = 2;
    private static final int OFFSET_DEVICE_CLASS = 4;
    private static final int OFFSET_VENDOR_ID = 8;
    private static final int OFFSET_PRODUCT_ID = 10;

    /**
     * USB specification release as BCD, e.g. 0x0200 for USB 2.0 and 0x0320 for USB 3.2.
     */
    private final int mBcdUsb;
    private final int mDeviceClass;
    private final int mVendorId;
    private final int mProductId;

    private DeviceDescriptor(int bcdUsb, int deviceClass, int vendorId, int productId) {
        mBcdUsb = bcdUsb;
        mDeviceClass = deviceClass;
        mVendorId = vendorId;
        mProductId = productId;
    }

    public static DeviceDescriptor parseResponse(byte[] rawDescriptors) {
        ByteBuffer buffer = ByteBuffer.wrap(rawDescriptors).order(ByteOrder.LITTLE_ENDIAN);
        return new DeviceDescriptor(
                buffer.getShort(OFFSET_BCD_USB) & 0xFFFF,
                buffer.get(OFFSET_DEVICE_CLASS) & 0xFF,
                buffer.getShort(OFFSET_VENDOR_ID) & 0xFFFF,
                buffer.getShort(OFFSET_PRODUCT_ID) & 0xFFFF);
    }

    /**
     * @return true if the major version in bcdUSB is 2, as for USB 2.0 and 2.1.
     */
    public boolean isUsbVersion2() {
        return (mBcdUsb >> 8) == 0x02;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "DeviceDescriptor{bcdUSB=%04x, class=%d, vendorId=%04x, productId=%04x}",
                mBcdUsb, mDeviceClass, mVendorId, mProductId);
    }
}
