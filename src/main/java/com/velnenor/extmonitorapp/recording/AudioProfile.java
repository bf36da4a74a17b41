/*
 * Fixed list of AAC audio encoding settings. Each constant pairs a codec with a channel layout, a
 * sampling rate in Hz and a bitrate in bits per second. The rates are 48000 or 44100 Hz and the
 * bitrates 256,000 or 128,000 b/s. toString prints the constant's name with all four values.
 */
package com.velnenor.extmonitorapp.recording;

public enum AudioProfile {
    AAC_STEREO_48000_256(AudioCodec.AAC, Channel.Stereo, 48000, 256_000),
    AAC_STEREO_48000_128(AudioCodec.AAC, Channel.Stereo, 48000, 128_000),
    AAC_STEREO_44100_256(AudioCodec.AAC, Channel.Stereo, 44100, 256_000),
    AAC_STEREO_44100_128(AudioCodec.AAC, Channel.Stereo, 44100, 128_000),
    AAC_MONORAL_48000_256(AudioCodec.AAC, Channel.Monoral, 48000, 256_000),
    AAC_MONORAL_48000_128(AudioCodec.AAC, Channel.Monoral, 48000, 128_000),
    AAC_MONORAL_44100_256(AudioCodec.AAC, Channel.Monoral, 44100, 256_000),
    AAC_MONORAL_44100_128(AudioCodec.AAC, Channel.Monoral, 44100, 128_000);

    public enum Channel {
        Monoral,
        Stereo
    }

    public enum AudioCodec {
        /**
         * The string is the AAC MIME type as the Android media APIs name it, and each codec keeps
         * it in mimeType.
         */
        AAC ("audio/mp4a-latm");

        public String mimeType;

        AudioCodec(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    public final AudioCodec codec;
    public final Channel channel;
    public final int samplingRate;
    public final int bitrate;

    @Override
    public String toString() {
        return "AudioProfile." + name() +
                "(codec=" + codec +
                ", channel=" + channel +
                ", samplingRate=" + samplingRate +
                ", bitrate=" + bitrate +
                ")";
    }

    /**
     * Values are stored as given, so the constant name must match its arguments by hand.
     */
    AudioProfile(AudioCodec codec, Channel channel, int samplingRate, int bitrate) {
        this.codec = codec;
        this.channel = channel;
        this.samplingRate = samplingRate;
        this.bitrate = bitrate;
    }
}
