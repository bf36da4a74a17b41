/*
 * Decides whether the device runs a given platform release by reading the named constant from
 * Build.VERSION_CODES at run time. The answer for release S is cached: isS accepts either S or
 * S_V2, and its first call fixes the result for the life of the process.
 */
package com.velnenor.extmonitorapp.reflection;

import android.os.Build;

import com.velnenor.extmonitorapp.util.LogUtil;

public class OSVersion extends ReflectionUtil {

    private static final String TAG = OSVersion.class.getSimpleName();

    private static boolean isSdk(String versionCodeName) {
        boolean result = false;
        int sdkInt = -1;
        try {
            sdkInt = (int)getField(android.os.Build.VERSION_CODES.class, versionCodeName, null);
            // A constant equal to CUR_DEVELOPMENT also counts as a match; a name missing from
            // VERSION_CODES is caught below, gives false and is logged with sdkInt still at -1.
            result = (android.os.Build.VERSION_CODES.CUR_DEVELOPMENT == sdkInt
                    || android.os.Build.VERSION.SDK_INT == sdkInt);
        } catch (Exception e) {
            result = false;
        }
        LogUtil.v(TAG, "isSdk(" + versionCodeName + ")=" + result
                + " SDK_INT:" + android.os.Build.VERSION.SDK_INT
                + " CUR_DEVELOPMENT:" + android.os.Build.VERSION_CODES.CUR_DEVELOPMENT
                + " VERSION_CODES." + versionCodeName + ":" + sdkInt);
        return result;
    }

    private static Boolean sIsS = null;

    public static boolean isS() {
        if (sIsS == null) {
            sIsS = isSdk("S") || isSdk("S_V2");
        }
        return sIsS;
    }

}
