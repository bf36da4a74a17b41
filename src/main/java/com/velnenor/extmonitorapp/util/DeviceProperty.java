/*
 * Answers device and capability questions by reading two system properties, the device name and
 * the software variant, and matching them against fixed lists or yearly name prefixes. Each public
 * check stores its answer in a static Boolean that stays null until the first call, so the
 * property is read once per process and later calls return the stored value. The UVC and HDMI
 * checks first consult a debug preference that can force the answer, and defaultShowLauncher
 * combines several of the checks in a fixed priority order.
 */
package com.velnenor.extmonitorapp.util;

import android.content.Context;
import android.text.TextUtils;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.reflection.SystemPropertiesR;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Utility class for filtering {@link DeviceProperty}.
 */
public final class DeviceProperty {
    private static final String TAG = DeviceProperty.class.getSimpleName();
    private static final String DEVICE_NAME_PROPERTY = "ro.semc.product.device";
    private static final String SW_VARIANT_NAME_PROPERTY = "ro.semc.version.sw_variant";
    /**
     * The prefix of device names released in 22H.
     */
    private static final String DEVICE_22H_SERIES = "CA";
    /**
     * The prefix of device names released in 23H.
     */
    private static final String DEVICE_23H_SERIES = "DA";

    /**
     * Null means not yet computed; after the first isPdx203 call it holds the cached result.
     */
    private static Boolean sIsPdx203;
    /**
     * Device names are matched against these entries by exact, case-sensitive equality in
     * isDeviceIncluded.
     */
    private static final List<String> PDX203_DEVICE_LIST = new ArrayList<String>() {
        {
            add("AT");
        }
    };
    private static Boolean sIsPdx204;
    private static final List<String> PDX204_DEVICE_LIST = new ArrayList<String>() {
        {
            add("AQ");
        }
    };
    private static Boolean sIsPdx206;
    private static final List<String> PDX206_DEVICE_LIST = new ArrayList<String>() {
        {
            add("AS");
        }
    };
    private static Boolean sIsPdx217;
    private static final List<String> PDX217_DEVICE_LIST = new ArrayList<String>() {
        {
            add("BE");
        }
    };
    private static Boolean sIsDevice22h;
    private static Boolean sIsDevice23h;
    private static Boolean sIsDevice23hOrLater;
    private static Boolean sIsJpOperators;
    /**
     * Entries are lowercase because isSwVariantIncluded lowercases the variant before a substring
     * search.
     */
    private static final List<String> JP_OPERATORS_VARIANT_LIST = new ArrayList<String>() {
        {
            add("docomo");
            add("kddi");
            add("softbank");
            add("rakuten");
        }
    };
    /**
     * UVC capability used when no debug override is set.
     */
    private static final boolean UVC_CAPABILITY = true;
    /**
     * Lazily filled caches; for UVC and HDMI only the AUTO path fills them, so a forced AVAILABLE
     * or UNAVAILABLE preference is never stored and switching back to AUTO reuses any earlier
     * automatic answer.
     */
    private static Boolean sIsUsb3UacAvailable;
    private static Boolean sIsUvcAvailable;
    private static Boolean sIsHdmiAvailable;

    public static boolean isPdx204(){
        // The cache is set to false before the lookup, so a non-matching or empty device name is
        // remembered as false too.
        if (sIsPdx204 == null){
            sIsPdx204 = false;
            if (isDeviceIncluded(PDX204_DEVICE_LIST)) {
                sIsPdx204 = true;
            }
        }
        return sIsPdx204;
    }

    public static boolean isPdx206() {
        if (sIsPdx206 == null){
            sIsPdx206 = false;
            if (isDeviceIncluded(PDX206_DEVICE_LIST)) {
                sIsPdx206 = true;
            }
        }
        return sIsPdx206;
    }

    public static boolean isJpOperators(){
        if (sIsJpOperators == null){
            sIsJpOperators = false;
            if (isSwVariantIncluded(JP_OPERATORS_VARIANT_LIST)) {
                sIsJpOperators = true;
            }
        }
        return sIsJpOperators;
    }

    public static boolean isUvcAvailable(Preferences preferences) {
        // The debug preference is read on every call, so changing it takes effect at once without
        // clearing the cache.
        final Preferences.KeyEnum.UvcCapabilityDebug uvcCapabilityDebug =
                (Preferences.KeyEnum.UvcCapabilityDebug) preferences.getEnum(
                        Preferences.KeyEnum.UVC_CAPABILITY_DEBUG);
        LogUtil.d(TAG, "isUvcAvailable : uvcCapabilityDebug is " + uvcCapabilityDebug);
        switch (uvcCapabilityDebug) {
            case AVAILABLE:
                return true;
            case UNAVAILABLE:
                return false;
            case AUTO:
                if (sIsUvcAvailable == null) {
                    // In AUTO mode the answer is the fixed UVC_CAPABILITY constant, not a property
                    // lookup.
                    sIsUvcAvailable = UVC_CAPABILITY;
                    LogUtil.d(TAG, "isUvcAvailable : sIsUvcAvailable=" + sIsUvcAvailable);
                }
                return sIsUvcAvailable;
            default:
                LogUtil.e(TAG, "Unexpected UvcCapabilityDebug !");
                // Reached only if the enum has a value this switch does not handle.
                throw new IllegalStateException("Unexpected value: " + uvcCapabilityDebug);
        }
    }

    public static boolean isHdmiAvailable(Preferences preferences) {
        final Preferences.KeyEnum.HdmiCapabilityDebug hdmiCapabilityDebug =
                (Preferences.KeyEnum.HdmiCapabilityDebug) preferences.getEnum(
                        Preferences.KeyEnum.HDMI_CAPABILITY_DEBUG);
        LogUtil.d(TAG, "isHdmiAvailable : hdmiCapabilityDebug is " + hdmiCapabilityDebug);
        switch (hdmiCapabilityDebug) {
            case AVAILABLE:
                return true;
            case UNAVAILABLE:
                return false;
            case AUTO:
                if (sIsHdmiAvailable == null) {
                    // In AUTO mode HDMI is reported available only on a device whose name is in
                    // the PDX204 list.
                    sIsHdmiAvailable = DeviceProperty.isPdx204();
                    LogUtil.d(TAG, "isHdmiAvailable : sIsHdmiAvailable=" + sIsHdmiAvailable);
                }
                return sIsHdmiAvailable;
            default:
                LogUtil.e(TAG, "Unexpected HdmiCapabilityDebug !");
                throw new IllegalStateException("Unexpected value: " + hdmiCapabilityDebug);
        }
    }

    public static boolean isUvcAndHdmiAvailable(Preferences pref) {
        // Short-circuit: when HDMI is unavailable the UVC preference is not read.
        return isHdmiAvailable(pref) && DeviceProperty.isUvcAvailable(pref);
    }

    /**
     * Returns the default for showing the launcher; the checks run in priority order, so an
     * installed CTA package or a variant matching the JP operator list yields false even on a
     * device that would otherwise yield true.
     */
    public static boolean defaultShowLauncher(Context context) {
        if (CtaUtils.isCtaPackageInstalled(context)) {
            return false;
        }
        if (DeviceProperty.isJpOperators()) {
            return false;
        }
        if (DeviceProperty.isPdx204()
                || DeviceProperty.isPdx217()
                || DeviceProperty.isDevice23hOrLater()) {
            return true;
        }
        // Only devices that match none of the checks above fall back to the config_show_launcher
        // resource.
        return context.getResources().getBoolean(R.bool.config_show_launcher);
    }

    /**
     * Method to determine whether the device supports USB3 and UAC.
     * @return True if device has USB3 and UAC, false otherwise.
     */
    public static boolean isUsb3UacAvailable() {
        if (sIsUsb3UacAvailable == null) {
            // Uses the same or-later comparison as isDevice23hOrLater but keeps its own cache.
            sIsUsb3UacAvailable = isDeviceOnOrLaterThan(DEVICE_23H_SERIES);
            LogUtil.d(TAG, "isUsb3UacAvailable sIsUsb3UacAvailable=" + sIsUsb3UacAvailable);
        }
        return sIsUsb3UacAvailable;
    }

    /**
     * Returns false when the device name property is empty, which also covers a missing property
     * since getSystemProperty defaults to an empty string.
     */
    private static boolean isDeviceIncluded(List<String> deviceList) {
        String deviceName = getSystemProperty(DEVICE_NAME_PROPERTY);
        if (TextUtils.isEmpty(deviceName)) {
            LogUtil.w(TAG, "isDeviceIncludedDevice name is empty.");
            return false;
        }
        LogUtil.d(TAG, "isDeviceIncluded : deviceName=" + deviceName);
        for (String name : deviceList) {
            if (name.equals(deviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With orLater the whole name is compared case-insensitively in lexicographic order: prefix DA
     * accepts DA, DB or EA and rejects CZ. Without it only the first character is compared,
     * case-sensitively, so prefix CA matches any name starting with C, such as CB.
     */
    private static boolean isDeviceOn(String deviceNamePrefix, boolean orLater) {
        String deviceName = getSystemProperty(DEVICE_NAME_PROPERTY);
        if (TextUtils.isEmpty(deviceName)) {
            LogUtil.w(TAG, "isDeviceOnDevice name is empty.");
            return false;
        }
        boolean result = orLater ? deviceName.compareToIgnoreCase(deviceNamePrefix) >= 0
                : deviceName.charAt(0) == deviceNamePrefix.charAt(0);
        LogUtil.d(TAG, "isDeviceOn includeLater=" + orLater + " result=" + result + " deviceName=" + deviceName
                + " yearlyDeviceNamePrefix=" + deviceNamePrefix);
        return result;
    }

    private static boolean isDeviceOn(String deviceNamePrefix) {
        return isDeviceOn(deviceNamePrefix, false);
    }

    private static boolean isDeviceOnOrLaterThan(String deviceNamePrefix) {
        return isDeviceOn(deviceNamePrefix, true);
    }

    /**
     * Lowercases the variant with Locale.US and accepts it if it contains any list entry as a
     * substring; for example a variant of KDDI_XX lowercases to kddi_xx and matches kddi.
     */
    private static boolean isSwVariantIncluded(List<String> variantList) {
        String swVariantName = getSystemProperty(SW_VARIANT_NAME_PROPERTY);
        if (TextUtils.isEmpty(swVariantName)) {
            LogUtil.w(TAG, "isSwVariantIncludedSW variant name is empty.");
            return false;
        }
        LogUtil.d(TAG, "isSwVariantIncluded : swVariantName=" + swVariantName);
        for (String variant : variantList) {
            if (swVariantName.toLowerCase(Locale.US).contains(variant)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @see android.os.SystemProperties#get(String, String)
     */
    private static String getSystemProperty(String key) {
        // An empty default lets callers treat a missing property like an empty one.
        return SystemPropertiesR.get(key, "");
    }

    /**
     * @see android.os.SystemProperties#getBoolean(String, boolean)
     */
    private static boolean getSystemProperty(String key, boolean defaultValue) {
        return SystemPropertiesR.getBoolean(key, defaultValue);
    }

    public static boolean isPdx217() {
        if (sIsPdx217 == null){
            sIsPdx217 = false;
            if (isDeviceIncluded(PDX217_DEVICE_LIST)) {
                sIsPdx217 = true;
            }
        }
        return sIsPdx217;
    }

    public static boolean isDevice22h() {
        if (sIsDevice22h == null){
            sIsDevice22h = false;
            // A name counts as 22H when its first character equals C, the first character of the
            // CA prefix.
            if (isDeviceOn(DEVICE_22H_SERIES)) {
                sIsDevice22h = true;
            }
        }
        return sIsDevice22h;
    }

    public static boolean isPdx203() {
        if (sIsPdx203 == null){
            sIsPdx203 = false;
            if (isDeviceIncluded(PDX203_DEVICE_LIST)) {
                sIsPdx203 = true;
            }
        }
        return sIsPdx203;
    }

    public static boolean isDevice23h() {
        if (sIsDevice23h == null){
            sIsDevice23h = false;
            if (isDeviceOn(DEVICE_23H_SERIES)) {
                sIsDevice23h = true;
            }
        }
        return sIsDevice23h;
    }

    public static boolean isDevice23hOrLater() {
        if (sIsDevice23hOrLater == null){
            sIsDevice23hOrLater = false;
            // Unlike isDevice23h, this accepts any name that sorts at or after DA ignoring case,
            // not only names starting with D.
            if (isDeviceOnOrLaterThan(DEVICE_23H_SERIES)) {
                sIsDevice23hOrLater = true;
            }
        }
        return sIsDevice23hOrLater;
    }
}
