/*
 * Drives the monitor screen's audio path on the host. A constant stereo level is fed in as the
 * microphone's input, the two level meters are read segment by segment, and bytes written to any
 * AudioTrack are counted through a static listener. The tests check that each meter follows its
 * channel. They also check that playback stops on losing audio focus, on a noisy-audio broadcast,
 * without a headset in, or with the output set to off. A plugged headset's microphone must change
 * the input label.
 */
package com.velnenor.extmonitorapp.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.widget.TextView;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicInteger;

public class MonitorAudioTest extends MonitorScreenTest {
    /** Bytes the app has played. */
    private final AtomicInteger mPlayed = new AtomicInteger();
    /**
     * Counts bytes, not samples: each write adds the length of its data array, so a test can only
     * compare totals or check that they grew.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener mPlayer = (track, data, format) -> mPlayed.addAndGet(data.length);

    /**
     * The listener is added through a static ShadowAudioTrack method, so it would outlive the test
     * unless removed here. Removing it is harmless in a test that never added it.
     */
    @After
    public void removePlayer() {
        ShadowAudioTrack.removeAudioDataListener(mPlayer);
    }

    /** Lets the audio thread run for a while of the host's time and the screen's. */
    private void listen() throws InterruptedException {
        // Twenty rounds advance the main looper by 1000 ms in all while giving the audio thread
        // 200 ms of real time, so both the meters and playback get time to update.
        for (int i = 0; i < 20; i++) {
            idleFor(50);
            Thread.sleep(10);
        }
        idle();
    }

    /** How many segments of a meter are lit; meter 1 or 2. */
    private int lit(int meter) {
        int count = 0;
        // Each meter has sixteen segments whose ids are looked up by name, for example
        // audio_level_2_gauge9 for meter 2's ninth; a segment counts when it is activated.
        for (int i = 1; i <= 16; i++) {
            String name = (meter == 1 ? "audio_level_gauge" : "audio_level_2_gauge") + i;
            count += view(mActivity.getResources().getIdentifier(name, "id", mActivity.getPackageName()))
                    .isActivated() ? 1 : 0;
        }
        return count;
    }

    private ShadowAudioManager audio() {
        return shadowOf(app().getSystemService(AudioManager.class));
    }

    @Test
    public void metersShowTheSoundWhichIsPlayedWhileTheAppHasFocus() throws Exception {
        pref().putEnum(KeyEnum.AUDIO_OUTPUT, KeyEnum.AudioOutput.SPEAKER_OR_HEADPHONE);
        device();
        sound(32767, 3277); // 0 dBFS left, -20 dBFS right
        // Added after the sound is set and before start, so every byte the screen plays from its
        // first buffer is counted.
        ShadowAudioTrack.addAudioDataListener(mPlayer);
        start();
        listen();
        assertEquals(16, lit(1));
        assertEquals(9, lit(2)); // the segments up to -21 dBFS
        sound(32767, 32767); // the right channel gets louder: its meter follows
        listen();
        assertEquals(16, lit(2));
        assertEquals("Internal mic", ((TextView) view(R.id.audio_input_mode)).getText().toString());
        assertEquals(mActivity.getString(R.string.monitor_strings_settings_audio_output_speaker_or_headphone_txt),
                view(R.id.audio_output_icon).getContentDescription());
        assertTrue(mPlayed.get() > 0);

        ShadowAudioManager.AudioFocusRequest focus = audio().getLastAudioFocusRequest();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, focus.durationHint);
        assertEquals(AudioAttributes.USAGE_MEDIA, focus.audioFocusRequest.getAudioAttributes().getUsage());
        // The focus listener is called directly, as the system would on a permanent loss. The
        // first listen lets playback stop, and the count taken after it must not grow over the
        // second listen.
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        listen();
        int played = mPlayed.get();
        listen();
        assertEquals(played, mPlayed.get());
    }

    @Test
    public void headphoneOnlyPlaysWhileAHeadsetIsIn() throws Exception {
        // No output preference is set in this test, and the screen must play nothing until a wired
        // headset is added as the current output device.
        device();
        sound(10000, 10000);
        ShadowAudioTrack.addAudioDataListener(mPlayer);
        start();
        listen();
        assertEquals(0, mPlayed.get());
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        audio().addOutputDevice(headset, true);
        listen();
        assertTrue(mPlayed.get() > 0);
        // The noisy broadcast must stop playback; the same two-listen check as after focus loss
        // shows no more bytes follow.
        app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        listen();
        int played = mPlayed.get();
        listen();
        assertEquals(played, mPlayed.get());

        audio().addInputDevice(headset, true); // its microphone
        listen();
        assertEquals("External mic", ((TextView) view(R.id.audio_input_mode)).getText().toString());
    }

    @Test
    public void noPlaybackWhenTheOutputIsOff() throws Exception {
        pref().putEnum(KeyEnum.AUDIO_OUTPUT, KeyEnum.AudioOutput.OFF);
        device();
        sound(10000, 10000);
        ShadowAudioTrack.addAudioDataListener(mPlayer);
        start();
        listen();
        assertEquals(0, mPlayed.get());
        assertEquals(mActivity.getString(R.string.monitor_strings_settings_audio_output_off_txt),
                view(R.id.audio_output_icon).getContentDescription());
        // With the output off, the meters still read the input: at least one segment of meter 1 is
        // lit.
        assertTrue(lit(1) > 0);
    }
}
