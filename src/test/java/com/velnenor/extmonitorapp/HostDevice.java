package com.velnenor.extmonitorapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.util.Range;
import android.util.Size;

import com.velnenor.extmonitorapp.recording.MediaStoreHost;
import com.velnenor.extmonitorapp.tutorial.TutorialSet;

import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * The host's part of a device, set up in Robolectric's shadows: an external USB (UVC) camera, its USB device,
 * a battery level, the shared storage, a Wi-Fi network. It holds no app behaviour.
 */
public final class HostDevice {
    public static final String CAMERA_ID = "101";

    private HostDevice() {
    }

    /** Plugs in the external camera: a camera2 device with LENS_FACING_EXTERNAL and its UVC USB device. */
    public static void attachCamera(Context context) {
        attachUsbVideoDevice(context, true);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_EXTERNAL);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : new Size[] {new Size(3840, 2160), new Size(1920, 1080), new Size(1280, 720)}) {
            map.addOutputSize(size);
            map.addOutputSize(ImageFormat.YUV_420_888, size);
            map.addOutputSize(ImageFormat.PRIVATE, size);
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[] {new Range<>(30, 30), new Range<>(60, 60), new Range<>(24, 24)});
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 0);
        shadowOf(context.getSystemService(CameraManager.class)).addCamera(CAMERA_ID, characteristics);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Unplugs the external camera. */
    public static void detachCamera(Context context) {
        shadowOf(context.getSystemService(CameraManager.class)).removeCamera(CAMERA_ID);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a USB video-class device, with or without the app's permission to use it. */
    public static UsbDevice attachUsbVideoDevice(Context context, boolean permission) {
        return attachUsbDevice(context, UsbConstants.USB_CLASS_MISC, UsbConstants.USB_CLASS_VIDEO, permission);
    }

    /**
     * Adds a USB device of the given class with one interface of the given class, with or without the app's
     * permission to use it.
     */
    public static UsbDevice attachUsbDevice(Context context, int deviceClass, int interfaceClass, boolean permission) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "interface", interfaceClass, 1, 0);
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0x80, 250);
        configuration.setInterfaces(new UsbInterface[] {usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678,
                deviceClass, 2, 1, "Maker", "USB capture", "2.00",
                new UsbConfiguration[] {configuration}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, permission);
        return device;
    }

    /** A device that has been started before: the first-boot tutorial was finished then. */
    public static void finishFirstBoot(Context context) {
        TutorialSet.getInstance(context).setCompleted();
    }

    /** Sets the battery level and that it is discharging. */
    public static void setBattery(Context context, int level) {
        BatteryManager battery = context.getSystemService(BatteryManager.class);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
    }

    /** Mounts the shared storage (the volume holding the app's external files) as the primary volume. */
    public static void mountStorage(Context context, int totalBlocks, int freeBlocks) {
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                MediaStoreHost.volume(context), "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).build());
        ShadowStatFs.registerStats(context.getExternalFilesDir(null), totalBlocks, freeBlocks, freeBlocks);
    }

    /** A validated Wi-Fi network with internet access. */
    public static NetworkCapabilities wifi() {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).setTransportInfo(new WifiInfo.Builder().setRssi(-60).build());
        return capabilities;
    }

    /** Connects the device to a Wi-Fi network, its default network. */
    public static void connectWifi(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi());
    }
}
