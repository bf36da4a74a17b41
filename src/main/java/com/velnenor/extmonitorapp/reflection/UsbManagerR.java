/*
 * Calls grantPermission(UsbDevice, String) on the given UsbManager instance through reflection,
 * logging any lookup or invocation failure and rethrowing it as IllegalArgumentException.
 */
package com.velnenor.extmonitorapp.reflection;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.velnenor.extmonitorapp.util.LogUtil;

import java.lang.reflect.Method;

public class UsbManagerR extends ReflectionUtil {

    private static final String TAG = UsbManagerR.class.getSimpleName();

    private static final String METHOD_GRANT_PERMISSION = "grantPermission";

    public static void grantPermission(UsbManager instance, UsbDevice device, String packageName) {
        try {
            // The method is looked up again on every call and must be declared on UsbManager
            // itself; the value the invocation returns is discarded.
            Method m = getMethod(UsbManager.class, METHOD_GRANT_PERMISSION, new Class[] { UsbDevice.class,
                    String.class });
            invokeMethod(m, instance, device, packageName);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e, "Error accessing method: " + METHOD_GRANT_PERMISSION);
            throw e;
        }
    }

}
