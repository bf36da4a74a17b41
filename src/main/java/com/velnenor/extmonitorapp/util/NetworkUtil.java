package com.velnenor.extmonitorapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * Network utilities.
 *
 */
public final class NetworkUtil {

    /**
     * Returns the availability of WiFi, ethernet and, if allowed, cellular network.
     *
     * @param context
     *            context
     * @param allowCellular
     *            true if cellular may be used
     * @return True is WiFi network or mobile network is available.
     */
    public static boolean isNetworkAvailable(Context context, boolean allowCellular) {
        // Only the active network is checked, and only its transport type.
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (capabilities != null) {

                // WiFi and Ethernet count regardless of allowCellular.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return true;
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return true;
                }
                if (allowCellular) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    }
                }
            }
        }

        // Also the result when there is no connectivity service or no active network.
        return false;
    }
}
