/*
 * Builds a JSON description of a recorded file: its path plus its video and audio settings.
 * getJson wraps the RecordingParams values in Video and Audio objects, whose constructors turn
 * numeric codec settings into readable strings. Gson then writes the fields, using the
 * SerializedName labels as keys inside the nested objects. Static lookup maps translate
 * MediaCodecInfo profile and level constants and MediaFormat color constants into text.
 */
package com.velnenor.extmonitorapp.recording;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Class for recording information.
 */
public class RecordingInfo {
    /**
     * Gson writes these by reflection under their field names: filePath, video and audio.
     */
    private final String filePath;
    private final Video video;
    private final Audio audio;

    /**
     * Class constructor.
     *
     * @param filePath File path of the recorded file.
     * @param video Video information.
     * @param audio Audio information.
     */
    public RecordingInfo(String filePath, Video video, Audio audio) {
        this.filePath = filePath;
        this.video = video;
        this.audio = audio;
    }

    /**
     * Convert to json.
     *
     * @return Json string.
     */
    public String toJson() {
        // By default Gson leaves out null fields, so a null format, profile or color string does
        // not appear in the output.
        return new Gson().toJson(this);
    }

    /**
     * Get recording information json.
     *
     * @param recordingFilePath File path of the recorded file.
     * @param recordingParams Recording params.
     * @return Json string.
     */
    public static String getJson(String recordingFilePath, RecordingParams recordingParams) {
        // The color values come from the params separately from the video profile. All strings are
        // formatted at construction time.
        return new RecordingInfo(recordingFilePath,
                new Video(
                        recordingParams.getVideoProfile(),
                        recordingParams.getColorStandard(),
                        recordingParams.getColorTransfer(),
                        recordingParams.getColorRange()),
                new Audio(recordingParams.getAudioProfile()))
                .toJson();
    }

    /**
     * Class for video information.
     */
    private static class Video {
        @SerializedName("Format")
        private final String format;

        @SerializedName("Format profile")
        private final String profile;

        @SerializedName("Bit rate")
        private final String bitRate;

        @SerializedName("Width")
        private final String width;

        @SerializedName("Height")
        private final String height;

        @SerializedName("Original frame rate")
        private final String originalFrameRate;

        @SerializedName("Frame rate")
        private final String frameRate;

        @SerializedName("Standard")
        private final String standard;

        @SerializedName("Bit depth")
        private final String bitDepth;

        @SerializedName("Color primaries")
        private final String colorStandard;

        @SerializedName("Transfer characteristics")
        private final String colorTransfer;

        @SerializedName("Color range")
        private final String colorRange;

        public Video(VideoProfile profile, int colorStandard, int colorTransfer, int colorRange) {
            if (profile.codec == VideoProfile.VideoCodec.H264) {
                this.format = "AVC";
                this.profile = String.format(Locale.US, "%s@%s",
                        avcProfileMap.get(profile.profile),
                        avcLevelMap.get(profile.level));
            } else if (profile.codec == VideoProfile.VideoCodec.H265) {
                format = "HEVC";
                this.profile = String.format(Locale.US, "%s@%s",
                        hevcProfileMap.get(profile.profile),
                        hevcLevelMap.get(profile.level));
            } else {
                // Any other codec leaves format and profile null.
                format = null;
                this.profile = null;
            }

            // Bits per second become megabits with one decimal: 50,000,000 gives 50.0 Mb/s.
            bitRate = String.format(Locale.US, "%.1f Mb/s", profile.bitrate / 1000_000f);

            // A space goes before the last three digits as a thousands separator, so 1920 gives 1
            // 920 pixels. For 720 the space lands at index 0 and trim removes it, giving 720
            // pixels.
            width = String.format(Locale.US, "%s pixels",
                    (new StringBuilder(String.valueOf(profile.width)))
                            .insert(String.valueOf(profile.width).length() - 3, " ")
                            .toString()
                            .trim());
            height = String.format(Locale.US, "%s pixels",
                    (new StringBuilder(String.valueOf(profile.height)))
                            .insert(String.valueOf(profile.height).length() - 3, " ")
                            .toString()
                            .trim());

            // Both rate fields get the same value with three decimals: 30 gives 30.000 FPS.
            originalFrameRate = String.format(Locale.US, "%.3f FPS", (float) profile.frameRate);
            frameRate = String.format(Locale.US, "%.3f FPS", (float) profile.frameRate);
            // Rates 13, 25 and 50 are labelled PAL; every other rate, such as 24 or 30, is
            // labelled NTSC.
            if (profile.frameRate == 13 || profile.frameRate == 25 || profile.frameRate == 50) {
                standard = "PAL";
            } else {
                standard = "NTSC";
            }
            bitDepth = String.format(Locale.US, "%d bits", profile.bitDepth);
            // A color value missing from its map leaves the field null.
            this.colorStandard = colorStandardMap.get(colorStandard);
            this.colorTransfer = colorTransferMap.get(colorTransfer);
            this.colorRange = colorRangeMap.get(colorRange);
        }

        /**
         * Only the High profile is mapped for AVC.
         */
        private static final Map<Integer, String> avcProfileMap = new HashMap<>() {{
                put(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh, "High");
            }};

        private static final Map<Integer, String> avcLevelMap = new HashMap<>() {{
                put(MediaCodecInfo.CodecProfileLevel.AVCLevel52, "L5.2");
                put(MediaCodecInfo.CodecProfileLevel.AVCLevel51, "L5.1");
                put(MediaCodecInfo.CodecProfileLevel.AVCLevel5, "L5");
                put(MediaCodecInfo.CodecProfileLevel.AVCLevel42, "L4.2");
                put(MediaCodecInfo.CodecProfileLevel.AVCLevel41, "L4.1");
                put(MediaCodecInfo.CodecProfileLevel.AVCLevel4, "L4");
                put(MediaCodecInfo.CodecProfileLevel.AVCLevel32, "L3.2");
                put(MediaCodecInfo.CodecProfileLevel.AVCLevel31, "L3.1");
            }};

        private static final Map<Integer, String> hevcProfileMap = new HashMap<>() {{
                put(MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10, "Main 10");
                put(MediaCodecInfo.CodecProfileLevel.HEVCProfileMain, "Main");
            }};

        private static final Map<Integer, String> hevcLevelMap = new HashMap<>() {{
                // Only high-tier HEVC levels are listed, and each label names the tier after the
                // level.
                put(MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel62, "L6.2@High");
                put(MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel61, "L6.1@High");
                put(MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel6, "L6@High");
                put(MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel52, "L5.2@High");
                put(MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel51, "L5.1@High");
                put(MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel5, "L5@High");
                put(MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel41, "L4.1@High");
                put(MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel4, "L4@High");
                put(MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel31, "L3.1@High");
                put(MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel3, "L3@High");
            }};

        private static final Map<Integer, String> colorStandardMap = new HashMap<>() {{
                put(MediaFormat.COLOR_STANDARD_BT2020, "BT.2020");
                put(MediaFormat.COLOR_STANDARD_BT709, "BT.709");
                put(MediaFormat.COLOR_STANDARD_BT601_NTSC, "BT.601 NTSC");
                put(MediaFormat.COLOR_STANDARD_BT601_PAL, "BT.601 PAL");
            }};

        private static final Map<Integer, String> colorTransferMap = new HashMap<>() {{
                put(MediaFormat.COLOR_TRANSFER_LINEAR, "Linear");
                put(MediaFormat.COLOR_TRANSFER_HLG, "HLG");
                // The SDR video transfer is labelled BT.709.
                put(MediaFormat.COLOR_TRANSFER_SDR_VIDEO, "BT.709");
                put(MediaFormat.COLOR_TRANSFER_ST2084, "PQ");
            }};

        private static final Map<Integer, String> colorRangeMap = new HashMap<>() {{
                put(MediaFormat.COLOR_RANGE_FULL, "Full");
                put(MediaFormat.COLOR_RANGE_LIMITED, "Limited");
            }};
    }

    /**
     * Class for audio information.
     */
    private static class Audio {
        @SerializedName("Format")
        private final String format;

        @SerializedName("Bit rate")
        private final String bitrate;

        @SerializedName("Channel(s)")
        private final String channels;

        @SerializedName("Sampling rate")
        private final String samplingRate;

        public Audio(AudioProfile audioProfile) {
            if (audioProfile.codec == AudioProfile.AudioCodec.AAC) {
                // AAC is reported as AAC LC; any other codec leaves the format null.
                format = "AAC LC";
            } else {
                format = null;
            }

            // Integer division: 128,000 gives 128 kb/s.
            bitrate = String.format(Locale.US, "%d kb/s", audioProfile.bitrate / 1000);

            // Stereo gives 2 channels and Monoral gives 1 channel.
            if (audioProfile.channel == AudioProfile.Channel.Stereo) {
                channels = "2 channels";
            } else if (audioProfile.channel == AudioProfile.Channel.Monoral) {
                channels = "1 channel";
            } else {
                channels = null;
            }

            // Float division to one decimal: 44100 gives 44.1 kHz and 48000 gives 48.0 kHz.
            samplingRate = String.format(Locale.US,"%.1f kHz", audioProfile.samplingRate / 1000f);
        }
    }
}
