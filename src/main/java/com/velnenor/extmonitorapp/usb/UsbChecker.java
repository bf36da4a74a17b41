package com.velnenor.extmonitorapp.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.velnenor.extmonitorapp.reflection.UsbManagerR;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the first attached USB device matching mUsbKind, then handles permission and descriptor
 * reads for it. Every lookup re-queries the device list, so a device unplugged between calls
 * yields null.
 */
public class UsbChecker {

    private static final String TAG = "UsbChecker";

    /**
     * Action of the PendingIntent sent by requestPermission. A receiver for the result must
     * register this same action string.
     */
    public static final String ACTION_USB_PERMISSION =
            "com.android.example.USB_PERMISSION";

    private UsbManager mUsbManager;

    private final UsbKind mUsbKind;

    private Context mContext;

    /**
     * UVC matches by video class on the device or on any interface. CONTROL_USB matches by device
     * class only.
     */
    public enum UsbKind {
        UVC,
        CONTROL_USB,
    }

    /**
     * Defaults to UVC.
     */
    public UsbChecker(final Context context) {
        this(context, UsbKind.UVC);
    }

    public UsbChecker(final Context context, final UsbKind usbKind) {
        this.mContext = context;
        this.mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        this.mUsbKind = usbKind;
    }

    /**
     * Check if this application can communicate with the connected product.
     * @return true if this application can communicate with the connected product.
     */
    public boolean hasPermission() {
        UsbDevice usbDevice = getUsbDevice();

        boolean hasPermission = false;
        if (usbDevice != null) {
            hasPermission = mUsbManager.hasPermission(usbDevice);
        }
        LogUtil.d(TAG, " hasPermission hasPermission=" + hasPermission);

        if (usbDevice != null) {
            LogUtil.d(TAG, " hasPermission ProductName=" + usbDevice.getProductName());
        }

        return hasPermission;
    }

    /**
     * Get the connected UsbDevice which is specified by {@link #mUsbKind}.
     * @return the connected UsbDevice which is specified by {@link #mUsbKind}.
     */
    public UsbDevice getUsbDevice() {

        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        LogUtil.d(TAG, "UsbManager.getDeviceList() size is " + deviceList.size());

        UsbDevice usbDevice;
        // HashMap iteration order is unspecified, so with several matching devices the one
        // returned is not fixed. Returns null on an empty list or when nothing matches.
        for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {

            usbDevice = entry.getValue();

            if (mUsbKind == UsbKind.UVC && isCameraDevicePresent(usbDevice)) {
                return usbDevice;
            } else if (mUsbKind == UsbKind.CONTROL_USB
                    && isCtrlCameraDevicePresent(usbDevice)) {
                return usbDevice;
            }
        }
        LogUtil.w(TAG, "getUsbDevice() return null");
        return null;
    }

    /**
     * Check the connected device is USB Video Class.
     * @return if USB camera is connected.
     */
    public boolean hasUsbVideoClassDevices() {
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
            UsbDevice usbDevice = entry.getValue();
            if (isCameraDevicePresent(usbDevice)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether the UsbDevice is USB camera or not.
     * @param usbDevice device to verify
     * @return if the UsbDevice is USB camera.
     */
    private boolean isCameraDevicePresent(final UsbDevice usbDevice) {
        // Composite devices report their class per interface rather than on the device, so
        // interfaces are scanned when the device class is not video.
        if (usbDevice.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) {
            LogUtil.d(TAG, "getDeviceClass() is USB_CLASS_VIDEO");
            return true;
        }
        final int intfcount = usbDevice.getInterfaceCount();
        for (int i = 0; i < intfcount; ++i) {
            UsbInterface usbInterface = usbDevice.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                LogUtil.d(TAG, "getInterfaceClass() is USB_CLASS_VIDEO");
                return true;
            }
        }
        LogUtil.w(TAG, "UsbDevice is not USB_CLASS_VIDEO");
        return false;
    }

    /**
     * Check whether the UsbDevice is control camera or not.
     * @param usbDevice device to verify
     * @return if the UsbDevice is control camera.
     */
    private boolean isCtrlCameraDevicePresent(final UsbDevice usbDevice) {
        // Matches on device class alone. Any device declaring per-interface class passes, and no
        // interface is inspected.
        if (usbDevice.getDeviceClass() == UsbConstants.USB_CLASS_PER_INTERFACE) {
            LogUtil.d(TAG, "getDeviceClass() is USB_CLASS_PER_INTERFACE");
            return true;
        }
        LogUtil.w(TAG, "UsbDevice is not USB_CLASS_PER_INTERFACE");
        return false;
    }

    /**
     * Request permission to this application for the connected device.
     *
     * @return true if the call can be executed.
     */
    public boolean requestPermission() {

        UsbDevice usbDevice = getUsbDevice();
        if (usbDevice == null) {

            LogUtil.w(TAG, "requestPermission usbDevice is null. Not ready.");
            return false;
        }

        // Request code 0 with the same action makes repeated calls reuse one PendingIntent.
        // Android 12 and later reject PendingIntents that set neither FLAG_IMMUTABLE nor
        // FLAG_MUTABLE.
        Intent intent = new Intent(ACTION_USB_PERMISSION);
        int flags = PendingIntent.FLAG_IMMUTABLE;
        final PendingIntent pendingIntent =
                PendingIntent.getBroadcast(mContext, 0, intent, flags);
        // Asynchronous: the user's answer arrives later as a broadcast, so returning true means
        // only that the request was sent.
        mUsbManager.requestPermission(usbDevice, pendingIntent);
        LogUtil.d(TAG, "requestPermission ProductName=" + usbDevice.getProductName());

        return true;
    }

    /**
     * Grant permission to this application for the connected device.
     */
    public void grantPermission() {

        // Without MANAGE_USB, or with no matching device, this returns with no effect and no
        // signal to the caller.
        if (!hasManageUsbPermission()) {
            return;
        }

        UsbDevice usbDevice = getUsbDevice();
        if (usbDevice == null) {

            LogUtil.w(TAG, "grantPermission usbDevice is null. Not ready.");
            return;
        }

        UsbManagerR.grantPermission(mUsbManager, usbDevice, mContext.getPackageName());
        LogUtil.d(TAG, " grantPermission");
    }

    /**
     * Check MANAGE_USB permission or not.
     * @return true if MANAGE_USB permission is granted.
     */
    private boolean hasManageUsbPermission() {
        String permission = "android.permission.MANAGE_USB";
        // checkSelfPermission returns only GRANTED or DENIED, so anything but DENIED counts as
        // held.
        if (mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
            LogUtil.w(TAG, "grantPermission MANAGE_USB permission denied.");
            return false;
        }

        return true;
    }

    /**
     * Check whether USB 2.0 or not.
     *
     * @return if this device is USB 2.0 or not.
     */
    public boolean isUsbVersion2() {
        byte[] rawDescriptors = getRawDescriptors();
        // false covers both a missing descriptor read and a device that is not USB 2.0. Callers
        // cannot tell these apart.
        if (rawDescriptors == null) {
            LogUtil.w(TAG, "isUsbVersion2 UVC is not connected. Don't call this.");
            return false;
        }

        DeviceDescriptor descriptor = DeviceDescriptor.parseResponse(rawDescriptors);
        LogUtil.d(TAG, "isUsbVersion2 descriptor=" + descriptor.toString());
        return descriptor.isUsbVersion2();
    }

    /**
     * Get rawDescriptors which request from UsbDevice.
     *
     * @return rawDescriptor which get from UsbDevice
     */
    private byte[] getRawDescriptors() {

        UsbDevice usbDevice = getUsbDevice();
        if (usbDevice == null) {

            LogUtil.w(TAG, "getRawDescriptors usbDevice is null. Not ready.");
            return null;
        }

        // openDevice gives null when the connection cannot be opened, for instance before
        // permission is granted. That case also yields null here.
        UsbDeviceConnection usbDeviceConnection = mUsbManager.openDevice(usbDevice);
        LogUtil.d(TAG, "usbDeviceConnection=" + usbDeviceConnection);
        if (usbDeviceConnection == null) {

            LogUtil.w(TAG, "getRawDescriptors usbDeviceConnection is null.");
            return null;
        }
        try {
            return usbDeviceConnection.getRawDescriptors();
        } finally {
            usbDeviceConnection.close();
        }
    }
}
