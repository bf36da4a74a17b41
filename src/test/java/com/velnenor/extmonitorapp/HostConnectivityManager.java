package com.velnenor.extmonitorapp;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * The host's part of ConnectivityManager (the device's connectivity service): registering a default-network
 * callback reports the connected default network to it at once (onAvailable, then its capabilities), as a device
 * does. Robolectric's own ConnectivityManager only stores the callback.
 */
@Implements(ConnectivityManager.class)
public class HostConnectivityManager extends ShadowConnectivityManager {
    @RealObject
    private ConnectivityManager mManager;

    @Override
    @Implementation
    protected void registerDefaultNetworkCallback(ConnectivityManager.NetworkCallback callback, Handler handler) {
        super.registerDefaultNetworkCallback(callback, handler);
        Network network = mManager.getActiveNetwork();
        NetworkInfo info = mManager.getActiveNetworkInfo();
        if (network == null || info == null || !info.isConnected()) {
            return;
        }
        new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper()).post(() -> {
            callback.onAvailable(network);
            NetworkCapabilities capabilities = mManager.getNetworkCapabilities(network);
            if (capabilities != null) {
                callback.onCapabilitiesChanged(network, capabilities);
            }
        });
    }
}
