/*
 * Holds media audio focus for this app and takes it back when no other app is playing. start
 * requests AUDIOFOCUS_GAIN and registers a playback callback on the main looper. Each change in
 * the system's playback configurations stores the new list and reschedules one delayed check, so a
 * burst of changes leads to a single check 100 ms after the last one. The check looks for a player
 * owned by another uid in the started state and, if there is none and focus is not held, requests
 * focus again. stop abandons focus, unregisters the callback and drops any pending check.
 */
package com.velnenor.extmonitorapp.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.extmonitorapp.reflection.AudioPlaybackConfigurationR;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.List;

class AudioFocusController {
    private static final String TAG = AudioFocusController.class.getSimpleName();

    private static final int PLAYBACK_CONFIG_CHANGED_DELAY_TIME = 100;

    private final AudioManager mAudioManager;
    private final AudioFocusRequest mFocusRequest;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the last value from a request, from the focus listener or from abandonAudioFocus; only
     * AUDIOFOCUS_GAIN counts as holding focus.
     */
    private volatile int mAudioFocusStatus = AudioManager.AUDIOFOCUS_NONE;
    /**
     * Written by the playback callback and read by the delayed check; both run on the main
     * handler, and the check is only posted after this has been set.
     */
    private List<AudioPlaybackConfiguration> mConfigs;
    private final Context mContext;

    /**
     * Audio focus change listener
     */
    private AudioFocusChangeListener mAudioFocusChangeListener = new AudioFocusChangeListener();

    /**
     * Audio playback callback
     */
    private AudioManager.AudioPlaybackCallback mAudioPlaybackCallback =
            new AudioManager.AudioPlaybackCallback() {
        @Override
        public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
            super.onPlaybackConfigChanged(configs);
            mConfigs = configs;
            LogUtil.d(TAG, "onPlaybackConfigChanged");
            // Dropping the pending check before posting a new one makes this a debounce: three
            // changes 30 ms apart give one check, 100 ms after the third.
            mMainHandler.removeCallbacks(mPlaybackConfigChanged);
            mMainHandler.postDelayed(mPlaybackConfigChanged, PLAYBACK_CONFIG_CHANGED_DELAY_TIME);
        }
    };

    /**
     * Audio playback config changed
     */
    private Runnable mPlaybackConfigChanged = new Runnable() {
        @Override
        public void run() {
            boolean isPlayingOtherApp = false;
            int myUid = android.os.Process.myUid();
            for (AudioPlaybackConfiguration config : mConfigs) {
                int uid = AudioPlaybackConfigurationR.getClientUid(config);
                int playerState = AudioPlaybackConfigurationR.getPlayerState(config);
                LogUtil.d(TAG,
                        "mPlaybackConfigChanged"
                        + " contentType="
                        + config.getAudioAttributes().getContentType()
                        + " myUid=" + myUid + " uid=" + uid
                        + " playerState=" + playerState);
                // A started player from any other uid blocks the request, so focus is not pulled
                // away from an app that is still playing.
                if (uid != myUid
                        && playerState == AudioPlaybackConfigurationR.PLAYER_STATE_STARTED) {
                    isPlayingOtherApp = true;
                }
            }
            boolean hasAudioFocus = hasAudioFocus();
            LogUtil.d(TAG, "mPlaybackConfigChanged"
                            + " isPlayingOtherApp =" + isPlayingOtherApp
                            + " hasAudioFocus=" + hasAudioFocus
                            + " mConfigs.size=" + mConfigs.size());
            // If another app took focus and has since stopped, its player no longer reads as
            // started, the stored status is a loss value rather than AUDIOFOCUS_GAIN, and focus is
            // requested again.
            if (!isPlayingOtherApp && !hasAudioFocus) {
                requestAudioFocus();
            }
        }
    };

    /**
     * Audio focus change listener
     */
    private class AudioFocusChangeListener
            implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            LogUtil.d(TAG, "onAudioFocusChange focusChange=" + focusChange);
            // The raw focus change is kept, so a transient loss or a duck also makes hasAudioFocus
            // return false until focus is regained.
            mAudioFocusStatus = focusChange;
        }
    }

    /**
     * Constructor
     * @param context Context
     */
    public AudioFocusController(Context context) {
        LogUtil.d(TAG, "AudioFocusController create");
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioAttributes aa = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build();
        mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(aa)
                .setOnAudioFocusChangeListener(mAudioFocusChangeListener)
                .build();
    }

    /**
     * Audio focus controller start
     */
    public void start() {
        LogUtil.d(TAG, "start");
        requestAudioFocus();
        // The callback is given mMainHandler, so it runs on the same thread as the delayed check
        // it posts.
        mAudioManager.registerAudioPlaybackCallback(mAudioPlaybackCallback, mMainHandler);
    }

    /**
     * Audio focus controller stop
     */
    public void stop() {
        LogUtil.d(TAG, "stop");
        abandonAudioFocus();
        mAudioManager.unregisterAudioPlaybackCallback(mAudioPlaybackCallback);
        // Without removing the pending check, a check posted just before stop could request focus
        // again after it was abandoned.
        mMainHandler.removeCallbacks(mPlaybackConfigChanged);
    }

    /**
     * Request audio focus
     */
    private void requestAudioFocus() {
        // A granted request is stored as AUDIOFOCUS_GAIN; a failed or delayed request is stored as
        // ERROR, which hasAudioFocus treats as no focus.
        mAudioFocusStatus = mAudioManager.requestAudioFocus(mFocusRequest)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? AudioManager.AUDIOFOCUS_GAIN
                : AudioManager.ERROR;
        LogUtil.d(TAG, "requestAudioFocus mAudioFocusStatus=" + mAudioFocusStatus);
    }

    /**
     * Abandon audio focus
     */
    public void abandonAudioFocus() {
        LogUtil.d(TAG, "abandonAudioFocus mAudioFocusStatus=" + mAudioFocusStatus);
        // The status is cleared before abandoning, so hasAudioFocus already reads false when the
        // request is released.
        mAudioFocusStatus = AudioManager.ERROR;
        mAudioManager.abandonAudioFocusRequest(mFocusRequest);
    }

    /**
     * Returns true if has audio focus; false otherwise
     *
     * @return audio focus
     */
    public boolean hasAudioFocus() {
        return (mAudioFocusStatus == AudioManager.AUDIOFOCUS_GAIN);
    }

}
