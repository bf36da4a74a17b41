package com.velnenor.extmonitorapp.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.velnenor.extmonitorapp.util.LogUtil;

/**
 * Tracks whether a headset output and an external microphone input are connected. The listener is
 * told only when the external microphone state flips.
 */
class AudioDeviceMonitor {
    private static final String TAG = AudioDeviceMonitor.class.getSimpleName();

    /**
     * Audio device callback
     */
    private final AudioDeviceCallback mAudioDeviceCallback = new AudioDeviceCallback() {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            LogUtil.d(TAG, "onAudioDevicesAdded");
            // A device being added re-scans both the headset and microphone states. Removal below
            // re-scans only the microphone.
            mIsHeadsetOn = updateHeadsetOn();
            mIsExtMicOn = updateExtMicOn();
            checkExtMicStatusChanged(mIsExtMicOn);
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            LogUtil.d(TAG, "onAudioDevicesRemoved");
            // The headset flag is not re-scanned here. While running, it goes false only through
            // the becoming-noisy broadcast.
            mIsExtMicOn = updateExtMicOn();
            checkExtMicStatusChanged(mIsExtMicOn);
        }
    };

    /**
     * Audio becoming noisy broadcast receiver
     */
    private class BecomingNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Once cleared, the flag turns true again only on a device-added callback or on
                // start().
                mIsHeadsetOn = false;
                LogUtil.d(TAG, "onReceive action=" + intent.getAction());
            }
        }
    }

    private final Context mContext;
    private final AudioManager mAudioManager;
    /**
     * Volatile so the getters see values written from the callback and receiver.
     */
    private volatile boolean mIsHeadsetOn;
    private volatile boolean mIsExtMicOn;

    private BecomingNoisyReceiver mBecomingNoisyReceiver;
    private volatile boolean mIsLastExtMicOn;
    private AudioPlayer.AudioDeviceListener mAudioDeviceListener;

    /**
     * Constructor
     * @param context Context
     */
    public AudioDeviceMonitor(Context context) {
        LogUtil.d(TAG, "AudioDeviceMonitor create");
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Monitor start
     */
    public void start() {
        LogUtil.d(TAG, "start");
        mIsHeadsetOn = updateHeadsetOn();
        mIsExtMicOn = updateExtMicOn();
        // Seeding the last state means a microphone already present at start is not reported as a
        // change.
        mIsLastExtMicOn = mIsExtMicOn;
        registerAudioDeviceCallback();
        registerReceiver();
    }

    /**
     * Monitor stop
     */
    public void stop() {
        LogUtil.d(TAG, "stop");
        unregisterAudioDeviceCallback();
        unregisterReceiver();
    }

    /**
     * Returns whether Headset is on
     * @return true if connected; false otherwise
     */
    public boolean isHeadsetOn() {
        return mIsHeadsetOn;
    }

    /**
     * Returns whether external microphone is on
     * @return true if connected; false otherwise
     */
    public boolean isExtMicOn() {
        return mIsExtMicOn;
    }

    /**
     * To start listening audio event callback
     */
    private void registerAudioDeviceCallback() {
        // A null handler delivers callbacks on the main looper.
        mAudioManager.registerAudioDeviceCallback(mAudioDeviceCallback, null);
    }

    /**
     * To stop listening audio event callback
     */
    private void unregisterAudioDeviceCallback() {
        mAudioManager.unregisterAudioDeviceCallback(mAudioDeviceCallback);
    }

    /**
     * Update isHeadsetOn
     * @return true on; false off
     */
    private boolean updateHeadsetOn() {
        boolean isHeadsetOn = false;
        for (AudioDeviceInfo device
                : mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            LogUtil.d(TAG, "updateHeadsetOn getType=" + device.getType());
            if (isWiredHeadsetOn(device) || isBluetoothA2dpOn(device)) {
                isHeadsetOn = true;
                break;
            }
        }
        LogUtil.d(TAG, "updateHeadsetOn isHeadsetOn=" + isHeadsetOn);
        return isHeadsetOn;
    }

    /**
     * Update isExtMicOn
     *
     * @return true on; false off
     */
    private boolean updateExtMicOn() {
        boolean isExtMicOn = false;
        for (AudioDeviceInfo device
                : mAudioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
            LogUtil.d(TAG, "updateExtMicOn getType=" + device.getType());
            // An input counts as an external microphone by the same type rules as headset outputs:
            // wired headset or headphones, USB headset, or Bluetooth A2DP.
            if (isWiredHeadsetOn(device) || isBluetoothA2dpOn(device)) {
                isExtMicOn = true;
                break;
            }
        }
        LogUtil.d(TAG, "updateExtMicOn isExtMicOn=" + isExtMicOn);
        return isExtMicOn;
    }

    /**
     * check if external microphone status changed and notify
     * @param isExtMicOn External microphone status
     */
    private void checkExtMicStatusChanged(boolean isExtMicOn) {
        LogUtil.d(TAG, "checkExtMicStatusChanged isExtMicOn=" + isExtMicOn
                        + " mIsLastExtMicOn=" + mIsLastExtMicOn);
        // Only transitions are reported, so repeated callbacks with the same state are dropped.
        // The last state advances even with no listener set, so a listener set later does not get
        // that change.
        if (isExtMicOn != mIsLastExtMicOn) {
            mIsLastExtMicOn = isExtMicOn;
            if (mAudioDeviceListener != null) {
                LogUtil.d(TAG, "onExtMicStatusChanged isExtMicOn=" + isExtMicOn);
                mAudioDeviceListener.onExtMicStatusChanged(mIsExtMicOn);
            }
        }
    }

    /**
     * Returns whether wired headset is on
     * @param device AudioDeviceInfo
     * @return true is on; false otherwise
     */
    private boolean isWiredHeadsetOn(AudioDeviceInfo device) {
        int deviceType = device.getType();
        return (deviceType == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                || deviceType == AudioDeviceInfo.TYPE_WIRED_HEADSET
                || deviceType == AudioDeviceInfo.TYPE_USB_HEADSET);
    }

    /**
     * Returns whether BT A2DP is on
     * @param device AudioDeviceInfo
     * @return true is on; false otherwise
     */
    private boolean isBluetoothA2dpOn(AudioDeviceInfo device) {
        return device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP;
    }

    /**
     * Register audio becoming noisy broadcast receiver
     */
    private void registerReceiver() {
        // The null check keeps a repeated start() from registering a second receiver.
        if (mBecomingNoisyReceiver == null) {
            mBecomingNoisyReceiver = new BecomingNoisyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            mContext.registerReceiver(mBecomingNoisyReceiver, filter,
                    Context.RECEIVER_EXPORTED);
        }
    }

    /**
     * Unregister audio becoming noisy broadcast receiver
     */
    private void unregisterReceiver() {
        // An IllegalArgumentException from unregistering is logged, not thrown. The field is then
        // left as it was.
        try {
            if (mBecomingNoisyReceiver != null) {
                mContext.unregisterReceiver(mBecomingNoisyReceiver);
                mBecomingNoisyReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, ".unregisterListener e=" + e);
        }
    }

    /**
     * Set AudioDeviceListener to listen ext mic status changes.
     *
     * @param listener Listener object
     */
    void setAudioDeviceListener(AudioPlayer.AudioDeviceListener listener) {
        mAudioDeviceListener = listener;
    }
}
