/*
 * Shows the device's current default network as a status label and a signal-strength icon in the
 * given layout. ConnectivityManager callbacks for the default network set the connection type and
 * level, and telephony signal-strength callbacks refresh the level while the type is cellular.
 * Both paths write the shared type and level fields while holding the controller's monitor. Each
 * change posts a view update to the main thread, which looks up the matching ConnectLevel entry.
 * start() must run before callbacks arrive, and stop() unregisters both listeners.
 */
package com.velnenor.extmonitorapp.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.TransportInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.util.LogUtil;

/**
 * Callers construct it with a layout that contains the radio_strength_text and radio_strength_icon
 * views, then pair start() with stop().
 */
public class NetworkController {
    private static final String TAG = NetworkController.class.getSimpleName();

    private static final int CONNECT_LEVEL_NONE = -1;
    private static final int CONNECT_LEVEL_ETHERNET = 0;

    /* mNetworkType */
    private static final int CONNECT_NONE = 0;
    private static final int CONNECT_WIFI = 1;
    private static final int CONNECT_CELLULAR = 2;
    private static final int CONNECT_ETHERNET = 3;

    private static final int CONNECT_LEVEL_0 = 0;
    private static final int CONNECT_LEVEL_1 = 1;
    private static final int CONNECT_LEVEL_2 = 2;
    private static final int CONNECT_LEVEL_3 = 3;
    private static final int CONNECT_LEVEL_4 = 4;

    /**
     * Each constant joins a connection type and level to an icon and its accessibility text.
     * getConnectLevel picks the constant by exact type and level, so a pair with no constant here
     * leaves the views unchanged.
     */
    private enum ConnectLevel {
        /**
         * A drawable id of -1 tells updateLayout to hide the icon instead of setting an image.
         */
        NONE(CONNECT_NONE, CONNECT_LEVEL_NONE, -1,
                R.string.monitor_strings_header_network_status_offline_txt),

        CELLULAR_LV0(CONNECT_CELLULAR, CONNECT_LEVEL_0, R.drawable.somc_monitor_mobile_radio_wave_0_icn,
                R.string.monitor_strings_accessibility_mobile_network_disconnected_txt),
        CELLULAR_LV1(CONNECT_CELLULAR, CONNECT_LEVEL_1, R.drawable.somc_monitor_mobile_radio_wave_1_icn,
                R.string.monitor_strings_accessibility_mobile_network_level_1_txt),
        CELLULAR_LV2(CONNECT_CELLULAR, CONNECT_LEVEL_2, R.drawable.somc_monitor_mobile_radio_wave_2_icn,
                R.string.monitor_strings_accessibility_mobile_network_level_2_txt),
        CELLULAR_LV3(CONNECT_CELLULAR, CONNECT_LEVEL_3, R.drawable.somc_monitor_mobile_radio_wave_3_icn,
                R.string.monitor_strings_accessibility_mobile_network_level_3_txt),
        CELLULAR_LV4(CONNECT_CELLULAR, CONNECT_LEVEL_4, R.drawable.somc_monitor_mobile_radio_wave_4_icn,
                R.string.monitor_strings_accessibility_mobile_network_level_full_txt),

        WIFI_LV0(CONNECT_WIFI, CONNECT_LEVEL_0, R.drawable.somc_monitor_wifi_radio_wave_0_icn,
                R.string.monitor_strings_accessibility_wifi_signal_disconnected_txt),
        WIFI_LV1(CONNECT_WIFI, CONNECT_LEVEL_1, R.drawable.somc_monitor_wifi_radio_wave_1_icn,
                R.string.monitor_strings_accessibility_wifi_signal_level_1_txt),
        WIFI_LV2(CONNECT_WIFI, CONNECT_LEVEL_2, R.drawable.somc_monitor_wifi_radio_wave_2_icn,
                R.string.monitor_strings_accessibility_wifi_signal_level_2_txt),
        WIFI_LV3(CONNECT_WIFI, CONNECT_LEVEL_3, R.drawable.somc_monitor_wifi_radio_wave_3_icn,
                R.string.monitor_strings_accessibility_wifi_signal_level_3_txt),
        WIFI_LV4(CONNECT_WIFI, CONNECT_LEVEL_4, R.drawable.somc_monitor_wifi_radio_wave_4_icn,
                R.string.monitor_strings_accessibility_wifi_signal_level_full_txt),

        /**
         * Ethernet has a single fixed level, so getNetworkLevel always pairs it with
         * CONNECT_LEVEL_ETHERNET.
         */
        ETHERNET(CONNECT_ETHERNET, CONNECT_LEVEL_ETHERNET,
                R.drawable.somc_monitor_ethernet_radio_wave_icn,
                R.string.monitor_strings_accessibility_ethernet_connected_txt);
        final int type;
        final int level;
        final int drawableId;
        final int accessibilityTextId;

        ConnectLevel(int type, int level, int drawableId, int accessibilityTextId) {
            this.type = type;
            this.level = level;
            this.drawableId = drawableId;
            this.accessibilityTextId = accessibilityTextId;
        }
    }

    private final ConnectLevel[] ConnectLevelValue = ConnectLevel.values();
    private final Context mContext;
    private final Handler mHandler;
    /**
     * Indexed by connection type, so the order must match the CONNECT_* values: 0 offline, 1
     * Wi-Fi, 2 mobile, 3 Ethernet.
     */
    private final int[] mRadioStrengthTextId = {
            R.string.monitor_strings_header_network_status_offline_txt,
            R.string.monitor_strings_header_network_status_wifi_txt,
            R.string.monitor_strings_header_network_status_mobile_txt,
            R.string.monitor_strings_header_network_status_ethernet_txt};

    private final TextView mRadioStrengthText;
    private final ImageView mRadioStrengthIcon;
    /**
     * This field and the next record what the views currently show, so updateLayout skips
     * redundant view writes. They are compared with a type and with a drawable id respectively.
     */
    private int mRadioStrengthTextSettingId = -1;
    private int mRadioStrengthIconSettingId = -1;
    /**
     * mNetworkType and mNetworkLevel are written from network and telephony callbacks and read in
     * posted UI tasks, so every access holds the controller's monitor.
     */
    private int mNetworkType;
    private int mNetworkLevel;
    private ConnectivityManager mConnectivityManager;
    private TelephonyManager mTelephonyManager;
    private final SignalStrengthsListenerWrapper mSignalStrengthsListenerWrapper;
    /**
     * Holds the latest signal report, so a switch to cellular can show a level before the next
     * report arrives.
     */
    private SignalStrength mSignalStrength = null;

    /**
     * NetworkCallback
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback =
            new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    LogUtil.d(TAG, "onAvailable()");
                    // Capabilities are fetched again for the network, because onAvailable carries
                    // only the network handle.
                    updateRadioStrength(network);
                }

                @Override
                public void onLost(Network network) {
                    LogUtil.d(TAG, "The last default network was " + network);
                    // The lost default network leaves nothing connected, so the state becomes
                    // NONE. That entry has drawable -1, which hides the icon.
                    synchronized (NetworkController.this) {
                        mNetworkType = CONNECT_NONE;
                        mNetworkLevel = CONNECT_LEVEL_NONE;
                        updateLayout();
                    }
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities
                        networkCapabilities) {
                    LogUtil.d(TAG, "onCapabilitiesChanged()");
                    updateRadioStrength(networkCapabilities);
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    LogUtil.d(TAG, "onLinkPropertiesChanged()");
                    updateRadioStrength(network);
                }
            };

    /**
     * PhoneStateListener
     */
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            LogUtil.d(TAG, "onSignalStrengthsChanged()");
            // Stored before the update, so getNetworkLevel can reuse it later when the default
            // network becomes cellular.
            mSignalStrength = signalStrength;
            updateCellularLevel();
        }
    };

    private class SignalStrengthsListenerWrapper extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            LogUtil.d(TAG, "onSignalStrengthsChanged()");
            // The value is kept for every report, but updateCellularLevel changes the level only
            // while the current type is cellular.
            mSignalStrength = signalStrength;
            updateCellularLevel();

        }
    }

    public NetworkController(Context context, View networkLayout) {
        // Keeps the application context, so the controller does not hold on to the caller's
        // context beyond its use here.
        mContext = context.getApplicationContext();
        // Posted view updates run on the main looper, whatever thread the network callback uses.
        mHandler = new Handler(context.getMainLooper());
        mRadioStrengthText = networkLayout.findViewById(R.id.radio_strength_text);
        mRadioStrengthIcon = networkLayout.findViewById(R.id.radio_strength_icon);
        mNetworkType = CONNECT_NONE;
        mNetworkLevel = CONNECT_LEVEL_NONE;
        mSignalStrengthsListenerWrapper = new SignalStrengthsListenerWrapper();

        mConnectivityManager = mContext.getSystemService(ConnectivityManager.class);
        mTelephonyManager = mContext.getSystemService(TelephonyManager.class);
    }

    public void start() {
        LogUtil.d(TAG, "start()");
        // The views are reset to offline first, so the first default-network callback after
        // registration overwrites a known state.
        initLayout();
        mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
        registerTelephonyCallback();
    }

    public void stop() {
        LogUtil.d(TAG, "stop()");
        mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        unregisterTelephonyCallback();
    }

    private void registerTelephonyCallback() {
        // The main executor delivers signal-strength reports on the main thread.
        mTelephonyManager.registerTelephonyCallback(
                mContext.getMainExecutor(), mSignalStrengthsListenerWrapper);
    }

    private void unregisterTelephonyCallback() {
        mTelephonyManager.unregisterTelephonyCallback(mSignalStrengthsListenerWrapper);
    }

    private void initLayout() {
        mNetworkType = CONNECT_NONE;
        mNetworkLevel = CONNECT_LEVEL_NONE;
        // The text cache is set to the offline type, matching the text set below. A later NONE
        // update then skips rewriting it.
        mRadioStrengthTextSettingId = CONNECT_NONE;
        // The icon cache holds -1, the NONE entry's drawable id, so a later NONE update does not
        // hide the already hidden icon again.
        mRadioStrengthIconSettingId = CONNECT_LEVEL_NONE;
        mRadioStrengthText.setText(mRadioStrengthTextId[CONNECT_NONE]);
        mRadioStrengthIcon.setVisibility(View.GONE);
    }

    private ConnectLevel getConnectLevel(int NetworkType, int NetworkLevel) {
        ConnectLevel levelData = null;
        // A linear scan over all constants. It returns the first exact match of type and level, or
        // null when no constant has that pair.
        for (ConnectLevel checkLevelData : ConnectLevelValue) {
            if (checkLevelData.type == NetworkType && checkLevelData.level == NetworkLevel) {
                levelData = checkLevelData;
                break;
            }
        }
        return levelData;
    }

    private synchronized void updateCellularLevel() {
        // Reports that arrive while on Wi-Fi, Ethernet or offline are ignored. The stored value is
        // applied later through getNetworkLevel when cellular becomes the default.
        if(mNetworkType == CONNECT_CELLULAR && mSignalStrength != null) {
            mNetworkLevel = mSignalStrength.getLevel();
            updateLayout();
        }
    }

    private void updateRadioStrength(Network network) {
        NetworkCapabilities networkCapabilities =
                mConnectivityManager.getNetworkCapabilities(network);
        updateRadioStrength(networkCapabilities);
    }

    private synchronized void updateRadioStrength(NetworkCapabilities networkCapabilities) {
        if(networkCapabilities != null) {
            checkNetworkType(networkCapabilities);
            getNetworkLevel(networkCapabilities);
            updateLayout();
        }
    }

    private void checkNetworkType(NetworkCapabilities nc) {
        // The checks are ordered by priority. A network that reports more than one transport
        // counts as Wi-Fi before cellular, and cellular before Ethernet. A network with none of
        // the three stays NONE.
        mNetworkType = CONNECT_NONE;
        if(nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            LogUtil.d(TAG, "Connected wifi");
            mNetworkType = CONNECT_WIFI;
        } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            LogUtil.d(TAG, "Connected cellular");
            mNetworkType = CONNECT_CELLULAR;
        } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            LogUtil.d(TAG, "Connected ethernet");
            mNetworkType = CONNECT_ETHERNET;
        }
    }

    /**
     * Works from the type that checkNetworkType just set. It can also reset that type to NONE.
     */
    private void getNetworkLevel(NetworkCapabilities networkCapabilities ) {
        if (mNetworkType == CONNECT_NONE) {
            mNetworkLevel = CONNECT_LEVEL_NONE;
        } else if(mNetworkType == CONNECT_ETHERNET) {
            mNetworkLevel = CONNECT_LEVEL_ETHERNET;
        } else if (networkCapabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && networkCapabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            if(mNetworkType == CONNECT_WIFI) {
                // Wi-Fi over VPN has no RSSI to read, so it is shown at full level
                if (networkCapabilities.hasTransport(
                        NetworkCapabilities.TRANSPORT_VPN)) {
                    mNetworkLevel = CONNECT_LEVEL_4;
                    return;
                }
                WifiManager wifiManager = mContext.getSystemService(WifiManager.class);
                WifiInfo wifiInfo = getWifiInfo(networkCapabilities);
                if (wifiInfo != null) {
                    // The platform maps the RSSI to a level. For example, a level of 3 selects
                    // WIFI_LV3, which gives the Wi-Fi label and the wave-3 icon.
                    mNetworkLevel = wifiManager.calculateSignalLevel(wifiInfo.getRssi());
                } else {
                    // With no readable Wi-Fi info, it shows the Wi-Fi level-0 icon rather than
                    // going offline.
                    mNetworkLevel = CONNECT_LEVEL_0;
                }
            } else if(mNetworkType == CONNECT_CELLULAR) {
                if(mSignalStrength != null) {
                    mNetworkLevel = mSignalStrength.getLevel();
                } else {
                    // Cellular with level -1 has no ConnectLevel entry, so the views keep their
                    // previous content until updateCellularLevel receives a signal report.
                    mNetworkLevel = CONNECT_LEVEL_NONE;
                }
            }
        } else {
            mNetworkType = CONNECT_NONE;
            mNetworkLevel = CONNECT_LEVEL_NONE;
        }
    }

    private WifiInfo getWifiInfo(NetworkCapabilities networkCapabilities) {
        TransportInfo transportInfo = networkCapabilities.getTransportInfo();
        // instanceof also rejects null, so a missing transport info returns null.
        if (transportInfo instanceof  WifiInfo) {
            return (WifiInfo) transportInfo;
        } else {
            return null;
        }
    }

    private void updateLayout() {
        LogUtil.d(TAG, "ConnectType:" + mNetworkType);
        LogUtil.d(TAG, "ConnectLevel:" + mNetworkLevel);
        // The posted task reads type and level under the lock when it runs, not when it was
        // posted. Several quick changes therefore all render the latest state.
        mHandler.post(() -> {
            ConnectLevel levelData;
            synchronized (NetworkController.this) {
                levelData = getConnectLevel(mNetworkType, mNetworkLevel);
            }
            if (levelData != null) {
                if (mRadioStrengthTextSettingId != levelData.type) {
                    // The label depends only on the type, so a level change within the same type
                    // rewrites only the icon.
                    mRadioStrengthText.setText(mRadioStrengthTextId[levelData.type]);
                    mRadioStrengthTextSettingId = levelData.type;
                    setContentDescription(mRadioStrengthTextId[levelData.type], mRadioStrengthText);
                }
                // Compared by drawable id rather than level, so the icon and its description
                // change only when the image itself changes.
                if (mRadioStrengthIconSettingId != levelData.drawableId) {
                    if (levelData.drawableId != -1) {
                        mRadioStrengthIcon.setImageResource(levelData.drawableId);
                        mRadioStrengthIcon.setVisibility(View.VISIBLE);
                        setContentDescription(levelData.accessibilityTextId, mRadioStrengthIcon);
                    } else {
                        mRadioStrengthIcon.setVisibility(View.GONE);
                    }
                    mRadioStrengthIconSettingId = levelData.drawableId;
                }
            }
        });
    }

    private void setContentDescription(int id, View view) {
        // Resolves the resource id to text and uses it as the view's spoken description.
        String string = mContext.getString(id);
        if(string != null) {
            view.setContentDescription(string);
        }
    }
}
