package com.velnenor.extmonitorapp.audio;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calculate audio level during recording.
 */
public class AudioLevelCalculator {
    private static final String TAG = AudioLevelCalculator.class.getSimpleName();

    private static final int AUDIO_LEVEL_MIN_DBFS = -96;
    private static final int AUDIO_SAMPLE_PEAK_16BIT = Short.MAX_VALUE;

    private static final int CHANNEL_COUNT = 2;
    private static final int CALCULATION_FPS = 30;
    /**
     * 1000 / 30 = 33 ms with integer division.
     */
    private static final int THRESHOLD_DURATION = 1000 / CALCULATION_FPS;
    private long mBeforeTime;

    private final CopyOnWriteArrayList<AudioRecorderListener> mAudioLevelListeners =
            new CopyOnWriteArrayList<>();

    /**
     * Interface listening to audio capturing.
     */
    public interface AudioRecorderListener {
        void onReportAudioLevel(int[] level);
    }

    /**
     * Feed audio data.
     *
     * @param samples Audio data.
     */
    public void postAudioData(short[] samples) {
        if (isEventIgnored()) {
            return;
        }
        notifyAudioLevel(samples);
    }

    /**
     * Determine whether to ignore events.
     *
     * @return true if event is within the calculation cycle and ignored; false otherwise
     */
    public boolean isEventIgnored() {
        // The gap is measured from the last report, and the timestamp moves only when a report
        // passes. The first call always reports, because mBeforeTime starts at 0.
        long nowTime = System.currentTimeMillis();
        long duration = nowTime - mBeforeTime;
        if (THRESHOLD_DURATION <= duration) mBeforeTime = nowTime;
        return THRESHOLD_DURATION > duration;
    }

    /**
     * Register listener receiving audio level.
     *
     * @param listener listener
     */
    public void registerAudioRecordListener(AudioRecorderListener listener) {
        mAudioLevelListeners.addIfAbsent(listener);
    }

    /**
     * Unregister listener receiving audio level.
     *
     * @param listener listener
     */
    public void unregisterAudioRecordListener(AudioRecorderListener listener) {
        mAudioLevelListeners.remove(listener);
    }

    /**
     * Calculate audio level & notify audio level to listeners.
     *
     * @param samples Audio data.
     */
    private void notifyAudioLevel(short[] samples) {
        // The level is computed again for each listener, and each gets its own array.
        for (AudioRecorderListener listener : mAudioLevelListeners) {
            listener.onReportAudioLevel(
                    calculateAudioLevel(samples, getAudioChannelsCount()));
        }
    }

    /**
     * calculate audio level with audio data.
     *
     * @param samples Audio data.
     * @param channelCount Channel count.
     * @return Audio level for each channel [dBFS].
     */
    private static int[] calculateAudioLevel(short[] samples, int channelCount) {
        int[] calcLevel = new int[channelCount];
        for (int channel = 0; channel < channelCount; channel++) {
            double level = 0;
            double peak = 0;
            // Samples are interleaved. For 2 channels, channel 0 reads indices 0, 2, 4… and
            // channel 1 reads 1, 3, 5….
            for (int i = channel; i < samples.length; i += channelCount) {
                //calculate envelope from analog waveform
                level = (level * 0.9) + (Math.abs(samples[i]) * 0.1);
                peak = (peak < level) ? level : peak;
            }
            // A peak under 1 maps to -96 instead of log10(0). For example, a peak of 32767 gives
            // 0, and 3276 gives 20·log10(0.09998) ≈ -20.0, truncated to -20.
            calcLevel[channel] =
                    ((int) peak == 0) ? AUDIO_LEVEL_MIN_DBFS
                                      : (int) (20 * Math.log10(
                                              (int) peak / (double) AUDIO_SAMPLE_PEAK_16BIT));
        }
        return calcLevel;
    }

    /**
     * Get audio channel count.
     *
     * @return channel count.
     */
    public int getAudioChannelsCount() {
        return CHANNEL_COUNT; // stereo
    }
}
