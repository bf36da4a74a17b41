/*
 * Reports whether the CTA package is present by looking it up through the package manager, unless
 * a preference forces a true result.
 */
package com.velnenor.extmonitorapp.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.reflection.OSVersion;

public class CtaUtils {

    private static final String CTA_PACKAGE_NAME = "com.velnenor.cta";

    public static boolean isCtaPackageInstalled(Context context) {
        // The forced preference wins without any package lookup.
        if (Preferences.getInstance(context).getBoolean(Preferences.KeyBoolean.FORCE_CTA_ENABLE)) {
            return true;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                // The branch picks which getPackageInfo overload is called, based on
                // OSVersion.isS().
                if (OSVersion.isS()) {
                    packageManager.getPackageInfo(CTA_PACKAGE_NAME, 0);
                } else {
                    packageManager.getPackageInfo(CTA_PACKAGE_NAME, PackageManager.PackageInfoFlags.of(0));
                }
                // Reaching here means the lookup did not throw; a null package manager falls
                // through to false.
                return true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }
}
