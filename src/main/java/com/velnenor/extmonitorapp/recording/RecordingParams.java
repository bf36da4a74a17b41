/*
 * Turns a capture description into fixed VideoProfile and AudioProfile constants, MediaFormat
 * color keys and a size figure. The description covers the camera kind, data space, codec, size,
 * frame rate, audio channel, sampling rate and audio bitrate. A caller fills the required fields
 * through the Lombok builder and then calls setup(). setup() first normalizes the inputs in a
 * fixed order and derives the color triple. It then takes the first matching video and audio
 * constants, with a default for each when nothing matches, and computes fileSizePs; getters read
 * the results afterwards. A second setup overload only stores profiles it is given, and a static
 * case table with runTest() rebuilds params per row, calls setup(), compares the results and
 * reports the failure count in a Toast.
 */
package com.velnenor.extmonitorapp.recording;

import android.content.Context;
import android.media.MediaFormat;
import android.widget.Toast;

import com.velnenor.extmonitorapp.connection.ConnectionController;
import com.velnenor.extmonitorapp.constants.CommonConstants;
import com.velnenor.extmonitorapp.device.SomcCameraMetadataEnums;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

@ToString
@Builder
public class RecordingParams {
    /**
     * Log tag for every LogUtil call here, and also the prefix of the result text that runTest()
     * shows in its Toast.
     */
    private static final String TAG = "RecordingParams";
    /**
     * Video profile that setup() falls back to when no VideoProfile constant survives all five
     * filters. Because a failed match lands here instead of leaving videoProfile null, the bitrate
     * read in the size step of setup() never meets a null.
     */
    private static final VideoProfile DEFAULT_VIDEO_PROFILE = VideoProfile.H265_HDR_FHD_60FPS;
    /**
     * Audio fallback when no AudioProfile constant matches channel, sampling rate and bitrate
     * exactly. Like the video default, it keeps audioProfile non-null so the size step can read
     * its bitrate.
     */
    private static final AudioProfile DEFAULT_AUDIO_PROFILE = AudioProfile.AAC_STEREO_44100_128;

    /**
     * Only the UVC value changes behavior in setup(): it forces dataSpace to the BT709 constant
     * before anything else reads it. Every other kind, HDMI included, keeps the data space the
     * caller passed.
     */
    @NonNull
    private ConnectionController.CameraKind cameraKind;

    /**
     * @see android.hardware.DataSpace
     */
    @NonNull
    private Integer dataSpace;

    /**
     * The codec the caller asks for. setup() overwrites it with H265 whenever the data space
     * counts as HDR, so after setup() it can differ from the builder input, and the video match
     * uses the overwritten value.
     */
    @NonNull
    private VideoProfile.VideoCodec videoCodec;

    /**
     * Requested frame width in pixels. setup() replaces it with 1280 whenever either dimension is
     * under the 1280 by 720 floor, and the final value must equal a VideoProfile width exactly to
     * match.
     */
    @NonNull
    private Integer width;

    /**
     * Requested height. It has no floor of its own: the floor check tests it together with width
     * and resets both dimensions as a pair.
     */
    @NonNull
    private Integer height;

    /**
     * Requested frames per second. setup() caps it at 60 but sets no lower bound, so 120 becomes
     * 60, while 24 or 25 passes through and must equal a profile's frameRate exactly.
     */
    @NonNull
    private Integer frameRate;

    /**
     * @see android.media.MediaFormat#KEY_COLOR_STANDARD
     */
    @Getter
    private Integer colorStandard;

    /**
     * @see android.media.MediaFormat#KEY_COLOR_TRANSFER
     */
    @Getter
    private Integer colorTransfer;

    /**
     * @see android.media.MediaFormat#KEY_COLOR_RANGE
     */
    @Getter
    private Integer colorRange;

    /**
     * Chosen video profile, filled either by setup() from VideoProfile.values() or by the
     * two-argument setup() with whatever is passed. It stays null until one of them runs, unless
     * the builder set it.
     */
    @Getter
    private VideoProfile videoProfile;

    // audio profile
    @NonNull
    private AudioProfile.Channel channel;

    /**
     * Compared with == against each AudioProfile bitrate with no rounding or clamping, so a
     * request of 128000 or 256000 matches only a constant holding that same number.
     */
    @NonNull
    private Integer audioBitrate;

    /**
     * Matched exactly against the AudioProfile sampling rates with no fallback to a nearby rate;
     * the table uses 44100 and 48000.
     */
    @NonNull
    private Integer samplingRate;

    /**
     * Chosen audio profile, from the match in setup(), its default fallback, or the two-argument
     * setup(). Its bitrate feeds fileSizePs.
     */
    @Getter
    private AudioProfile audioProfile;

    /**
     * Derived from the two chosen bitrates by the no-argument setup() only. After the two-argument
     * overload it keeps whatever the builder gave, which is null by default.
     */
    @Getter
    private Long fileSizePs;

    /**
     * Splits data spaces into two classes: the five listed cases are exactly the switch branches
     * in setup() that assign a ST2084 or HLG transfer, and every other value counts as SDR. That
     * SDR class includes plain BT709, BT2020 and BT2020_ITU and any code no case names. setup()
     * calls this once to decide whether to force H265, and again inside the video filter for each
     * VideoProfile constant. Both calls see the same, already replaced dataSpace, so the answers
     * agree.
     */
    private VideoProfile.DynamicRange getDynamicRange(int dataSpace) {
        switch (dataSpace) {
            // data spaces with a PQ or HLG transfer
            case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_HDR10:
            case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_HLG:
            case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_ITU_HDR10:
            case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT709_HLG:
            case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_ITU_HLG:
                // The cases above fall through to this return. Adding one more case label makes
                // setup() both force H265 and select only HDR profiles for that data space, but
                // its color triple still comes from the switch in setup().
                return VideoProfile.DynamicRange.HDR;
            // Anything not listed, unknown camera codes included, is SDR, so the requested codec
            // is kept and only SDR profiles can match.
            default:
                return VideoProfile.DynamicRange.SDR;
        }
    }

    /**
     * Normalizes the inputs in place, derives every result field, and returns this so the call can
     * be chained after build(). The steps depend on each other in order: data space replacement,
     * HDR codec forcing, frame rate cap, resolution floor, color keys, video match, audio match,
     * and finally the size figure, which needs both profiles. Calling it twice gives the same
     * results, because each normalization leaves its own output unchanged.
     */
    public RecordingParams setup() {
        // UVC input always has its dataSpace replaced before anything reads it, so whatever data
        // space a UVC camera reports, it ends up SDR, keeps the requested codec and takes the
        // color keys of the BT709 case below. This must stay ahead of the dynamic range check
        // and the color switch, which both read the replaced value.
        if (cameraKind == ConnectionController.CameraKind.UVC) {
            dataSpace = SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT709;
        }

        // Runs after the UVC replacement, so UVC input never reaches this branch. For HDMI input
        // on an HDR data space an H264 request is dropped. Table rows such as ids 183 and 184 ask
        // for H264 yet expect H265 HDR profiles, which only this overwrite can produce.
        if (getDynamicRange(dataSpace) == VideoProfile.DynamicRange.HDR) {
            videoCodec = VideoProfile.VideoCodec.H265;
        }

        // Caps the rate because the match below needs an equal frameRate; a 120 request becomes
        // 60, which is why table rows with 120 expect a 60FPS profile. Values of 60 or less, zero
        // and negatives included, are kept as given.
        if (frameRate > 60) {
            frameRate = 60;
        }
        // Either dimension under the floor resets both, so 640x480, 640x360 and 320x240 all become
        // 1280x720 and then match the HD profiles the table expects for them. A size large in one
        // dimension and short in the other, such as 1920x700, also becomes 1280x720. The test is
        // strict less-than, so 1280x720 itself and anything at or above it pass through unchanged
        // and must match a profile exactly.
        if ((width < 1280) || (height < 720)) {
            width = 1280;
            height = 720;
        }

        // Keys on dataSpace after the UVC replacement, so it must run after that step. Every
        // branch, including default, assigns all three color fields, so none of them is null after
        // setup(). The default branch gives the same triple as the BT709 case, so an unknown
        // data space reads like the UVC one.
        switch (dataSpace) {
            // The three BT2020 branches without ITU in their names set full range, while the ITU
            // branches further down set limited range with the same standard and transfer pattern.
            // Plain BT2020 keeps the SDR transfer and is SDR in getDynamicRange.
            case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020:
                colorStandard = MediaFormat.COLOR_STANDARD_BT2020;
                colorTransfer = MediaFormat.COLOR_TRANSFER_SDR_VIDEO;
                colorRange = MediaFormat.COLOR_RANGE_FULL;
                break;
            // ST2084 transfer with full range. getDynamicRange lists this data space as HDR, so by
            // this point the codec has already been forced to H265.
            case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_HDR10:
                colorStandard = MediaFormat.COLOR_STANDARD_BT2020;
                colorTransfer = MediaFormat.COLOR_TRANSFER_ST2084;
                colorRange = MediaFormat.COLOR_RANGE_FULL;
                break;
            // HLG transfer with full range; also HDR in getDynamicRange, so it selects HDR
            // profiles.
            case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_HLG:
                colorStandard = MediaFormat.COLOR_STANDARD_BT2020;
                colorTransfer = MediaFormat.COLOR_TRANSFER_HLG;
                colorRange = MediaFormat.COLOR_RANGE_FULL;
                break;
            // Every UVC input lands here, since setup() replaced its data space with this constant
            // before the switch.
            case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT709:
                colorStandard = MediaFormat.COLOR_STANDARD_BT709;
                colorTransfer = MediaFormat.COLOR_TRANSFER_SDR_VIDEO;
                colorRange = MediaFormat.COLOR_RANGE_LIMITED;
                break;
            // Mirrors the plain BT2020 branch with limited range instead of full.
            case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_ITU:
                colorStandard = MediaFormat.COLOR_STANDARD_BT2020;
                colorTransfer = MediaFormat.COLOR_TRANSFER_SDR_VIDEO;
                colorRange = MediaFormat.COLOR_RANGE_LIMITED;
                break;
            case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_ITU_HDR10:
                colorStandard = MediaFormat.COLOR_STANDARD_BT2020;
                colorTransfer = MediaFormat.COLOR_TRANSFER_ST2084;
                colorRange = MediaFormat.COLOR_RANGE_LIMITED;
                break;
            // The only branch pairing the BT709 standard with a non-SDR transfer. getDynamicRange
            // counts it as HDR, so it forces H265 and selects HDR profiles despite the BT709
            // standard.
            case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT709_HLG:
                colorStandard = MediaFormat.COLOR_STANDARD_BT709;
                colorTransfer = MediaFormat.COLOR_TRANSFER_HLG;
                colorRange = MediaFormat.COLOR_RANGE_LIMITED;
                break;
            case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_ITU_HLG:
                colorStandard = MediaFormat.COLOR_STANDARD_BT2020;
                colorTransfer = MediaFormat.COLOR_TRANSFER_HLG;
                colorRange = MediaFormat.COLOR_RANGE_LIMITED;
                break;
            default:
                colorStandard = MediaFormat.COLOR_STANDARD_BT709;
                colorTransfer = MediaFormat.COLOR_TRANSFER_SDR_VIDEO;
                colorRange = MediaFormat.COLOR_RANGE_LIMITED;
        }

        // Keeps every VideoProfile constant whose codec, frame rate, width, height and dynamic
        // range all equal the normalized values, in enum declaration order. Example: HDMI input
        // asking for H264 at 3840x2160 and 60 on an HDR data space reaches here with codec H265.
        // Only a constant with codec H265, rate 60, size 3840x2160 and range HDR survives, and row
        // id 183 expects that to be H265_HDR_4K_60FPS. The range is recomputed per constant from
        // the same field, so it is the same for every element.
        List<VideoProfile> matchingVideoProfiles = Arrays.stream(VideoProfile.values())
                .filter(p -> p.codec == videoCodec)
                .filter(p -> p.frameRate == frameRate)
                .filter(p -> p.width == width)
                .filter(p -> p.height == height)
                .filter(p -> p.dynamicRange == getDynamicRange(dataSpace))
                .collect(Collectors.toList());

        // No constant matched. The log includes this object's toString with the normalized inputs,
        // and videoProfile takes the default rather than staying null, so the size step can still
        // read a bitrate.
        if (matchingVideoProfiles.size() == 0) {
            LogUtil.e(TAG, "No such video profile p=" + this);
            videoProfile = DEFAULT_VIDEO_PROFILE;

        } else if (matchingVideoProfiles.size() > 1) {
            // Several constants share all five attributes. The error is logged and the first in
            // VideoProfile declaration order wins, so reordering that enum can change the result
            // here.
            LogUtil.e(TAG, "Multiple video profiles found " + matchingVideoProfiles.size());
            videoProfile = matchingVideoProfiles.get(0);

        } else {
            // The single surviving constant is taken with no log.
            videoProfile = matchingVideoProfiles.get(0);
        }

        // Same pattern as the video match but on three attributes, with no normalization
        // beforehand: channel, sampling rate and bitrate must equal a constant's values exactly as
        // the builder received them. For example, Monoral at 44100 and 256000 must find a constant
        // with those three values, and row id 151 expects AAC_MONORAL_44100_256.
        List<AudioProfile> matchingAudioProfiles = Arrays.stream(AudioProfile.values())
                .filter(p -> p.channel == channel)
                .filter(p -> p.samplingRate == samplingRate)
                .filter(p -> p.bitrate == audioBitrate)
                .collect(Collectors.toList());

        // No audio match: the error is logged and the default is used, so audioProfile is never
        // null when the size step runs.
        if (matchingAudioProfiles.size() == 0) {
            LogUtil.e(TAG, "No such audio profile p=" + this);
            audioProfile = DEFAULT_AUDIO_PROFILE;

        } else if (matchingAudioProfiles.size() > 1) {
            // Duplicate attributes: after the error log, the first constant in AudioProfile
            // declaration order wins.
            LogUtil.e(TAG, "Multiple audio profiles found " + matchingAudioProfiles.size());
            audioProfile = matchingAudioProfiles.get(0);

        } else {
            audioProfile = matchingAudioProfiles.get(0);
        }

        // Adds the two chosen bitrates, divides by 8 and then by CommonConstants.ONE_KB_IN_BYTES.
        // The result boxes into Long, so the arithmetic is integral and each division truncates.
        // For example, a sum of 16,000,100 gives 2,000,012 after the first division, dropping a
        // remainder of 4, and the second division truncates again. It relies on both profiles
        // being set, which the fallbacks above guarantee.
        fileSizePs = (audioProfile.bitrate + videoProfile.bitrate) / 8 / CommonConstants.ONE_KB_IN_BYTES;

        // Returning this lets runTest() chain setup() directly onto build().
        return this;
    }

    /**
     * Stores the given profiles as they are, with no matching, normalization or null checks. The
     * color keys and fileSizePs stay as the builder left them, so getColorStandard() or
     * getFileSizePs() can return null after this path. Nothing here checks the profiles against
     * width, frame rate, codec or data space.
     */
    public RecordingParams setup(VideoProfile videoProfile, AudioProfile audioProfile) {
        this.videoProfile = videoProfile;
        this.audioProfile = audioProfile;

        return this;
    }

    // Test data
    @Value
    private static class TestData {
        int id;
        ConnectionController.CameraKind cameraKind;
        /**
         * Raw data space code as it goes to the builder. For UVC rows setup() discards it; for
         * HDMI rows it picks the color branch and the dynamic range.
         */
        int dataSpace;
        /**
         * The three expected color ints are compared with the Integer getters after unboxing, so
         * each must equal the MediaFormat constant the matching switch branch assigns.
         */
        int colorStandard;
        int colorTransfer;
        int colorRange;
        /**
         * Requested codec; the expected profile can carry a different codec when setup() forces
         * H265 for HDR.
         */
        VideoProfile.VideoCodec videoCodec;
        int width;
        int height;
        /**
         * Requested rate before the cap; a value of 120 here is expected to yield a 60FPS profile.
         */
        int frameRate;
        /**
         * Expected video profile, compared by identity with what setup() chose.
         */
        VideoProfile videoProfile;
        AudioProfile.Channel channel;
        int samplingRate;
        int audioBitrate;
        /**
         * Expected audio profile, compared the same way.
         */
        AudioProfile audioProfile;
    }

    /**
     * Static case table built with double-brace initialization: an anonymous ArrayList subclass
     * whose instance initializer calls add() for each row when the class loads. Rows carry ids 1
     * through 208 in order. runTest() walks them in list order and logs each id, and its Toast
     * total is this list's size.
     */
    private static List<TestData> sTestData = new ArrayList<TestData>() {
        {
            // UVC
            add(new TestData(1, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 3840,
                    2160, 120, VideoProfile.H265_SDR_4K_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            // Ids 1 to 36 cover UVC with H265 over six sizes, each crossed with six rate and audio
            // pairs. Those pairs are 120, 60, 50, 30, 25 and 24 frames, matched with stereo or
            // Monoral at 48000 or 44100 and 256000 or 128000. Data space 0 plays no part for UVC
            // because setup() replaces it, so every row expects the same color triple and an SDR
            // profile.
            add(new TestData(2, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 3840,
                    2160, 60, VideoProfile.H265_SDR_4K_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            // Id 3 keeps 50 because the cap only lowers rates above 60, and its stereo 44100 at
            // 256000 must match an audio constant exactly.
            add(new TestData(3, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 3840,
                    2160, 50, VideoProfile.H265_SDR_4K_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            // Id 4 expects AAC_STEREO_44100_128, the same constant as the audio default. This row,
            // like ids 10, 16, 22, 28 and 34 and every later stereo 44100 row at 128000, also
            // passes if the audio match falls back.
            add(new TestData(4, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 3840,
                    2160, 30, VideoProfile.H265_SDR_4K_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(5, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 3840,
                    2160, 25, VideoProfile.H265_SDR_4K_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(6, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 3840,
                    2160, 24, VideoProfile.H265_SDR_4K_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            // Id 7: 1920x1080 is above the floor and stays as it is, while 120 is capped. The
            // expected profile is therefore H265_SDR_FHD_60FPS, the same one id 8 expects for a
            // plain 60 request.
            add(new TestData(7, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 1920,
                    1080, 120, VideoProfile.H265_SDR_FHD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(8, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 1920,
                    1080, 60, VideoProfile.H265_SDR_FHD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(9, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 1920,
                    1080, 50, VideoProfile.H265_SDR_FHD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(10, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1920, 1080, 30, VideoProfile.H265_SDR_FHD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(11, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1920, 1080, 25, VideoProfile.H265_SDR_FHD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(12, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1920, 1080, 24, VideoProfile.H265_SDR_FHD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            // Ids 13 to 18 sit exactly on the 1280x720 floor; the strict less-than check lets them
            // through unchanged so they match HD profiles directly.
            add(new TestData(13, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1280, 720, 120, VideoProfile.H265_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(14, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1280, 720, 60, VideoProfile.H265_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(15, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1280, 720, 50, VideoProfile.H265_SDR_HD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(16, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1280, 720, 30, VideoProfile.H265_SDR_HD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(17, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1280, 720, 25, VideoProfile.H265_SDR_HD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(18, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1280, 720, 24, VideoProfile.H265_SDR_HD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            // From id 19 the sizes are below the floor: 640x480 at 120 becomes 1280x720 at 60 and
            // gives H265_SDR_HD_60FPS, the same result as id 13. Ids 19 to 36 therefore expect the
            // same video profiles as ids 13 to 18, block by block.
            add(new TestData(19, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 640,
                    480, 120, VideoProfile.H265_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(20, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 640,
                    480, 60, VideoProfile.H265_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(21, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 640,
                    480, 50, VideoProfile.H265_SDR_HD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(22, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 640,
                    480, 30, VideoProfile.H265_SDR_HD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(23, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 640,
                    480, 25, VideoProfile.H265_SDR_HD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(24, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 640,
                    480, 24, VideoProfile.H265_SDR_HD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            // 640x360 fails on both dimensions; one failing dimension alone would already reset
            // both.
            add(new TestData(25, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 640,
                    360, 120, VideoProfile.H265_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(26, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 640,
                    360, 60, VideoProfile.H265_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(27, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 640,
                    360, 50, VideoProfile.H265_SDR_HD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(28, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 640,
                    360, 30, VideoProfile.H265_SDR_HD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(29, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 640,
                    360, 25, VideoProfile.H265_SDR_HD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(30, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 640,
                    360, 24, VideoProfile.H265_SDR_HD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            // 320x240 also ends at 1280x720, since the floor replaces the size rather than scaling
            // it, so the input aspect ratio is not kept.
            add(new TestData(31, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 320,
                    240, 120, VideoProfile.H265_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(32, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 320,
                    240, 60, VideoProfile.H265_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(33, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 320,
                    240, 50, VideoProfile.H265_SDR_HD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(34, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 320,
                    240, 30, VideoProfile.H265_SDR_HD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(35, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 320,
                    240, 25, VideoProfile.H265_SDR_HD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(36, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H265, 320,
                    240, 24, VideoProfile.H265_SDR_HD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            // Ids 37 to 72 repeat ids 1 to 36 with H264. UVC input is always SDR after the
            // replacement, so no H265 forcing happens and every expected profile keeps H264.
            add(new TestData(37, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    3840, 2160, 120, VideoProfile.H264_SDR_4K_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(38, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    3840, 2160, 60, VideoProfile.H264_SDR_4K_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(39, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    3840, 2160, 50, VideoProfile.H264_SDR_4K_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(40, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    3840, 2160, 30, VideoProfile.H264_SDR_4K_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(41, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    3840, 2160, 25, VideoProfile.H264_SDR_4K_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(42, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    3840, 2160, 24, VideoProfile.H264_SDR_4K_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            // Id 43 traces like id 7, but the codec filter keeps only H264 constants, giving
            // H264_SDR_FHD_60FPS.
            add(new TestData(43, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1920, 1080, 120, VideoProfile.H264_SDR_FHD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(44, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1920, 1080, 60, VideoProfile.H264_SDR_FHD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(45, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1920, 1080, 50, VideoProfile.H264_SDR_FHD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(46, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1920, 1080, 30, VideoProfile.H264_SDR_FHD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(47, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1920, 1080, 25, VideoProfile.H264_SDR_FHD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(48, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1920, 1080, 24, VideoProfile.H264_SDR_FHD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            add(new TestData(49, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1280, 720, 120, VideoProfile.H264_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(50, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1280, 720, 60, VideoProfile.H264_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(51, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1280, 720, 50, VideoProfile.H264_SDR_HD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(52, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1280, 720, 30, VideoProfile.H264_SDR_HD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(53, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1280, 720, 25, VideoProfile.H264_SDR_HD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(54, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1280, 720, 24, VideoProfile.H264_SDR_HD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            // Ids 55 to 72 exercise the resolution floor for H264 the same way ids 19 to 36 do for
            // H265.
            add(new TestData(55, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264, 640,
                    480, 120, VideoProfile.H264_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(56, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264, 640,
                    480, 60, VideoProfile.H264_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(57, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264, 640,
                    480, 50, VideoProfile.H264_SDR_HD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(58, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264, 640,
                    480, 30, VideoProfile.H264_SDR_HD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(59, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264, 640,
                    480, 25, VideoProfile.H264_SDR_HD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(60, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264, 640,
                    480, 24, VideoProfile.H264_SDR_HD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            add(new TestData(61, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264, 640,
                    360, 120, VideoProfile.H264_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(62, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264, 640,
                    360, 60, VideoProfile.H264_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(63, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264, 640,
                    360, 50, VideoProfile.H264_SDR_HD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(64, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264, 640,
                    360, 30, VideoProfile.H264_SDR_HD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(65, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264, 640,
                    360, 25, VideoProfile.H264_SDR_HD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(66, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264, 640,
                    360, 24, VideoProfile.H264_SDR_HD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            add(new TestData(67, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264, 320,
                    240, 120, VideoProfile.H264_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(68, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264, 320,
                    240, 60, VideoProfile.H264_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(69, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264, 320,
                    240, 50, VideoProfile.H264_SDR_HD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(70, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264, 320,
                    240, 30, VideoProfile.H264_SDR_HD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(71, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264, 320,
                    240, 25, VideoProfile.H264_SDR_HD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(72, ConnectionController.CameraKind.UVC, 0, 1, 3, 2, VideoProfile.VideoCodec.H264, 320,
                    240, 24, VideoProfile.H264_SDR_HD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));

            // HDMI
            add(new TestData(73, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    3840, 2160, 120, VideoProfile.H265_SDR_4K_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            // Ids 73 to 144 repeat the whole UVC block for HDMI, still with data space 0. HDMI
            // input is not replaced, so 0 itself goes through getDynamicRange and the color
            // switch. These rows expect the same color triple and SDR profiles as UVC, so they
            // pass only if 0 reaches a branch with that triple and counts as SDR.
            add(new TestData(74, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    3840, 2160, 60, VideoProfile.H265_SDR_4K_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(75, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    3840, 2160, 50, VideoProfile.H265_SDR_4K_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(76, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    3840, 2160, 30, VideoProfile.H265_SDR_4K_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(77, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    3840, 2160, 25, VideoProfile.H265_SDR_4K_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(78, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    3840, 2160, 24, VideoProfile.H265_SDR_4K_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            // Id 79: HDMI at 1920x1080 with 120 is capped to 60 just like UVC, because the cap and
            // the floor ignore camera kind.
            add(new TestData(79, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1920, 1080, 120, VideoProfile.H265_SDR_FHD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(80, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1920, 1080, 60, VideoProfile.H265_SDR_FHD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(81, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1920, 1080, 50, VideoProfile.H265_SDR_FHD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(82, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1920, 1080, 30, VideoProfile.H265_SDR_FHD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(83, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1920, 1080, 25, VideoProfile.H265_SDR_FHD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(84, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1920, 1080, 24, VideoProfile.H265_SDR_FHD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            add(new TestData(85, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1280, 720, 120, VideoProfile.H265_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(86, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1280, 720, 60, VideoProfile.H265_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(87, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1280, 720, 50, VideoProfile.H265_SDR_HD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(88, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1280, 720, 30, VideoProfile.H265_SDR_HD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(89, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1280, 720, 25, VideoProfile.H265_SDR_HD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(90, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    1280, 720, 24, VideoProfile.H265_SDR_HD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            // HDMI sizes under the floor are reset as well, so id 91 expects H265_SDR_HD_60FPS
            // just like id 19.
            add(new TestData(91, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    640, 480, 120, VideoProfile.H265_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(92, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    640, 480, 60, VideoProfile.H265_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(93, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    640, 480, 50, VideoProfile.H265_SDR_HD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(94, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    640, 480, 30, VideoProfile.H265_SDR_HD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(95, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    640, 480, 25, VideoProfile.H265_SDR_HD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(96, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    640, 480, 24, VideoProfile.H265_SDR_HD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            add(new TestData(97, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    640, 360, 120, VideoProfile.H265_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(98, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    640, 360, 60, VideoProfile.H265_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(99, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    640, 360, 50, VideoProfile.H265_SDR_HD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(100, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    640, 360, 30, VideoProfile.H265_SDR_HD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(101, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    640, 360, 25, VideoProfile.H265_SDR_HD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(102, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    640, 360, 24, VideoProfile.H265_SDR_HD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            add(new TestData(103, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    320, 240, 120, VideoProfile.H265_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(104, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    320, 240, 60, VideoProfile.H265_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(105, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    320, 240, 50, VideoProfile.H265_SDR_HD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(106, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    320, 240, 30, VideoProfile.H265_SDR_HD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(107, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    320, 240, 25, VideoProfile.H265_SDR_HD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(108, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H265,
                    320, 240, 24, VideoProfile.H265_SDR_HD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            // Ids 109 to 144 are the H264 half of the HDMI block; with an SDR data space the
            // requested H264 is kept.
            add(new TestData(109, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    3840, 2160, 120, VideoProfile.H264_SDR_4K_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(110, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    3840, 2160, 60, VideoProfile.H264_SDR_4K_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(111, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    3840, 2160, 50, VideoProfile.H264_SDR_4K_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(112, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    3840, 2160, 30, VideoProfile.H264_SDR_4K_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(113, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    3840, 2160, 25, VideoProfile.H264_SDR_4K_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(114, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    3840, 2160, 24, VideoProfile.H264_SDR_4K_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            add(new TestData(115, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1920, 1080, 120, VideoProfile.H264_SDR_FHD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(116, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1920, 1080, 60, VideoProfile.H264_SDR_FHD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(117, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1920, 1080, 50, VideoProfile.H264_SDR_FHD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(118, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1920, 1080, 30, VideoProfile.H264_SDR_FHD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(119, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1920, 1080, 25, VideoProfile.H264_SDR_FHD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(120, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1920, 1080, 24, VideoProfile.H264_SDR_FHD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            add(new TestData(121, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1280, 720, 120, VideoProfile.H264_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(122, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1280, 720, 60, VideoProfile.H264_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(123, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1280, 720, 50, VideoProfile.H264_SDR_HD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(124, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1280, 720, 30, VideoProfile.H264_SDR_HD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(125, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1280, 720, 25, VideoProfile.H264_SDR_HD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(126, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    1280, 720, 24, VideoProfile.H264_SDR_HD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            add(new TestData(127, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    640, 480, 120, VideoProfile.H264_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(128, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    640, 480, 60, VideoProfile.H264_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(129, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    640, 480, 50, VideoProfile.H264_SDR_HD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(130, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    640, 480, 30, VideoProfile.H264_SDR_HD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(131, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    640, 480, 25, VideoProfile.H264_SDR_HD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(132, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    640, 480, 24, VideoProfile.H264_SDR_HD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            add(new TestData(133, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    640, 360, 120, VideoProfile.H264_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(134, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    640, 360, 60, VideoProfile.H264_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(135, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    640, 360, 50, VideoProfile.H264_SDR_HD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(136, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    640, 360, 30, VideoProfile.H264_SDR_HD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(137, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    640, 360, 25, VideoProfile.H264_SDR_HD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(138, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    640, 360, 24, VideoProfile.H264_SDR_HD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));
            add(new TestData(139, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    320, 240, 120, VideoProfile.H264_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 256000,
                    AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(140, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    320, 240, 60, VideoProfile.H264_SDR_HD_60FPS, AudioProfile.Channel.Stereo, 48000, 128000,
                    AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(141, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    320, 240, 50, VideoProfile.H264_SDR_HD_50FPS, AudioProfile.Channel.Stereo, 44100, 256000,
                    AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(142, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    320, 240, 30, VideoProfile.H264_SDR_HD_30FPS, AudioProfile.Channel.Stereo, 44100, 128000,
                    AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(143, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    320, 240, 25, VideoProfile.H264_SDR_HD_25FPS, AudioProfile.Channel.Monoral, 48000, 256000,
                    AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(144, ConnectionController.CameraKind.HDMI, 0, 1, 3, 2, VideoProfile.VideoCodec.H264,
                    320, 240, 24, VideoProfile.H264_SDR_HD_24FPS, AudioProfile.Channel.Monoral, 48000, 128000,
                    AudioProfile.AAC_MONORAL_48000_128));

            // UVC
            add(new TestData(145, ConnectionController.CameraKind.UVC, 281083904, 1, 3, 2,
                    VideoProfile.VideoCodec.H265, 3840, 2160, 60, VideoProfile.H265_SDR_4K_60FPS,
                    AudioProfile.Channel.Stereo, 48000, 256000, AudioProfile.AAC_STEREO_48000_256));
            // Ids 145 to 176 give UVC eight nonzero data space codes, four rows each, mixing H265
            // and H264 at 3840x2160 and 1920x1080 with a fixed rate of 60. Every row expects the
            // same color triple and an SDR profile with the requested codec. That holds because
            // setup() replaces the data space before any step reads it, whatever code was passed.
            add(new TestData(146, ConnectionController.CameraKind.UVC, 281083904, 1, 3, 2,
                    VideoProfile.VideoCodec.H265, 1920, 1080, 60, VideoProfile.H265_SDR_FHD_60FPS,
                    AudioProfile.Channel.Stereo, 48000, 128000, AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(147, ConnectionController.CameraKind.UVC, 281083904, 1, 3, 2,
                    VideoProfile.VideoCodec.H264, 3840, 2160, 60, VideoProfile.H264_SDR_4K_60FPS,
                    AudioProfile.Channel.Stereo, 44100, 256000, AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(148, ConnectionController.CameraKind.UVC, 281083904, 1, 3, 2,
                    VideoProfile.VideoCodec.H264, 1920, 1080, 60, VideoProfile.H264_SDR_FHD_60FPS,
                    AudioProfile.Channel.Stereo, 44100, 128000, AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(149, ConnectionController.CameraKind.UVC, 302055424, 1, 3, 2,
                    VideoProfile.VideoCodec.H265, 3840, 2160, 60, VideoProfile.H265_SDR_4K_60FPS,
                    AudioProfile.Channel.Monoral, 48000, 256000, AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(150, ConnectionController.CameraKind.UVC, 302055424, 1, 3, 2,
                    VideoProfile.VideoCodec.H265, 1920, 1080, 60, VideoProfile.H265_SDR_FHD_60FPS,
                    AudioProfile.Channel.Monoral, 48000, 128000, AudioProfile.AAC_MONORAL_48000_128));
            // Ids 151 and 152 request Monoral at 44100, which the earlier blocks never do, and
            // expect AAC_MONORAL_44100_256 and AAC_MONORAL_44100_128 as direct matches.
            add(new TestData(151, ConnectionController.CameraKind.UVC, 302055424, 1, 3, 2,
                    VideoProfile.VideoCodec.H264, 3840, 2160, 60, VideoProfile.H264_SDR_4K_60FPS,
                    AudioProfile.Channel.Monoral, 44100, 256000, AudioProfile.AAC_MONORAL_44100_256));
            add(new TestData(152, ConnectionController.CameraKind.UVC, 302055424, 1, 3, 2,
                    VideoProfile.VideoCodec.H264, 1920, 1080, 60, VideoProfile.H264_SDR_FHD_60FPS,
                    AudioProfile.Channel.Monoral, 44100, 128000, AudioProfile.AAC_MONORAL_44100_128));
            add(new TestData(153, ConnectionController.CameraKind.UVC, 147193856, 1, 3, 2,
                    VideoProfile.VideoCodec.H265, 3840, 2160, 60, VideoProfile.H265_SDR_4K_60FPS,
                    AudioProfile.Channel.Stereo, 48000, 256000, AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(154, ConnectionController.CameraKind.UVC, 147193856, 1, 3, 2,
                    VideoProfile.VideoCodec.H265, 1920, 1080, 60, VideoProfile.H265_SDR_FHD_60FPS,
                    AudioProfile.Channel.Stereo, 48000, 128000, AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(155, ConnectionController.CameraKind.UVC, 147193856, 1, 3, 2,
                    VideoProfile.VideoCodec.H264, 3840, 2160, 60, VideoProfile.H264_SDR_4K_60FPS,
                    AudioProfile.Channel.Stereo, 44100, 256000, AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(156, ConnectionController.CameraKind.UVC, 147193856, 1, 3, 2,
                    VideoProfile.VideoCodec.H264, 1920, 1080, 60, VideoProfile.H264_SDR_FHD_60FPS,
                    AudioProfile.Channel.Stereo, 44100, 128000, AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(157, ConnectionController.CameraKind.UVC, 281411584, 1, 3, 2,
                    VideoProfile.VideoCodec.H265, 3840, 2160, 60, VideoProfile.H265_SDR_4K_60FPS,
                    AudioProfile.Channel.Monoral, 48000, 256000, AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(158, ConnectionController.CameraKind.UVC, 281411584, 1, 3, 2,
                    VideoProfile.VideoCodec.H265, 1920, 1080, 60, VideoProfile.H265_SDR_FHD_60FPS,
                    AudioProfile.Channel.Monoral, 48000, 128000, AudioProfile.AAC_MONORAL_48000_128));
            add(new TestData(159, ConnectionController.CameraKind.UVC, 281411584, 1, 3, 2,
                    VideoProfile.VideoCodec.H264, 3840, 2160, 60, VideoProfile.H264_SDR_4K_60FPS,
                    AudioProfile.Channel.Monoral, 44100, 256000, AudioProfile.AAC_MONORAL_44100_256));
            add(new TestData(160, ConnectionController.CameraKind.UVC, 281411584, 1, 3, 2,
                    VideoProfile.VideoCodec.H264, 1920, 1080, 60, VideoProfile.H264_SDR_FHD_60FPS,
                    AudioProfile.Channel.Monoral, 44100, 128000, AudioProfile.AAC_MONORAL_44100_128));
            add(new TestData(161, ConnectionController.CameraKind.UVC, 163971072, 1, 3, 2,
                    VideoProfile.VideoCodec.H265, 3840, 2160, 60, VideoProfile.H265_SDR_4K_60FPS,
                    AudioProfile.Channel.Stereo, 48000, 256000, AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(162, ConnectionController.CameraKind.UVC, 163971072, 1, 3, 2,
                    VideoProfile.VideoCodec.H265, 1920, 1080, 60, VideoProfile.H265_SDR_FHD_60FPS,
                    AudioProfile.Channel.Stereo, 48000, 128000, AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(163, ConnectionController.CameraKind.UVC, 163971072, 1, 3, 2,
                    VideoProfile.VideoCodec.H264, 3840, 2160, 60, VideoProfile.H264_SDR_4K_60FPS,
                    AudioProfile.Channel.Stereo, 44100, 256000, AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(164, ConnectionController.CameraKind.UVC, 163971072, 1, 3, 2,
                    VideoProfile.VideoCodec.H264, 1920, 1080, 60, VideoProfile.H264_SDR_FHD_60FPS,
                    AudioProfile.Channel.Stereo, 44100, 128000, AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(165, ConnectionController.CameraKind.UVC, 298188800, 1, 3, 2,
                    VideoProfile.VideoCodec.H265, 3840, 2160, 60, VideoProfile.H265_SDR_4K_60FPS,
                    AudioProfile.Channel.Monoral, 48000, 256000, AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(166, ConnectionController.CameraKind.UVC, 298188800, 1, 3, 2,
                    VideoProfile.VideoCodec.H265, 1920, 1080, 60, VideoProfile.H265_SDR_FHD_60FPS,
                    AudioProfile.Channel.Monoral, 48000, 128000, AudioProfile.AAC_MONORAL_48000_128));
            add(new TestData(167, ConnectionController.CameraKind.UVC, 298188800, 1, 3, 2,
                    VideoProfile.VideoCodec.H264, 3840, 2160, 60, VideoProfile.H264_SDR_4K_60FPS,
                    AudioProfile.Channel.Monoral, 44100, 256000, AudioProfile.AAC_MONORAL_44100_256));
            add(new TestData(168, ConnectionController.CameraKind.UVC, 298188800, 1, 3, 2,
                    VideoProfile.VideoCodec.H264, 1920, 1080, 60, VideoProfile.H264_SDR_FHD_60FPS,
                    AudioProfile.Channel.Monoral, 44100, 128000, AudioProfile.AAC_MONORAL_44100_128));
            add(new TestData(169, ConnectionController.CameraKind.UVC, 168165376, 1, 3, 2,
                    VideoProfile.VideoCodec.H265, 3840, 2160, 60, VideoProfile.H265_SDR_4K_60FPS,
                    AudioProfile.Channel.Stereo, 48000, 256000, AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(170, ConnectionController.CameraKind.UVC, 168165376, 1, 3, 2,
                    VideoProfile.VideoCodec.H265, 1920, 1080, 60, VideoProfile.H265_SDR_FHD_60FPS,
                    AudioProfile.Channel.Stereo, 48000, 128000, AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(171, ConnectionController.CameraKind.UVC, 168165376, 1, 3, 2,
                    VideoProfile.VideoCodec.H264, 3840, 2160, 60, VideoProfile.H264_SDR_4K_60FPS,
                    AudioProfile.Channel.Stereo, 44100, 256000, AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(172, ConnectionController.CameraKind.UVC, 168165376, 1, 3, 2,
                    VideoProfile.VideoCodec.H264, 1920, 1080, 60, VideoProfile.H264_SDR_FHD_60FPS,
                    AudioProfile.Channel.Stereo, 44100, 128000, AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(173, ConnectionController.CameraKind.UVC, 302383104, 1, 3, 2,
                    VideoProfile.VideoCodec.H265, 3840, 2160, 60, VideoProfile.H265_SDR_4K_60FPS,
                    AudioProfile.Channel.Monoral, 48000, 256000, AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(174, ConnectionController.CameraKind.UVC, 302383104, 1, 3, 2,
                    VideoProfile.VideoCodec.H265, 1920, 1080, 60, VideoProfile.H265_SDR_FHD_60FPS,
                    AudioProfile.Channel.Monoral, 48000, 128000, AudioProfile.AAC_MONORAL_48000_128));
            add(new TestData(175, ConnectionController.CameraKind.UVC, 302383104, 1, 3, 2,
                    VideoProfile.VideoCodec.H264, 3840, 2160, 60, VideoProfile.H264_SDR_4K_60FPS,
                    AudioProfile.Channel.Monoral, 44100, 256000, AudioProfile.AAC_MONORAL_44100_256));
            add(new TestData(176, ConnectionController.CameraKind.UVC, 302383104, 1, 3, 2,
                    VideoProfile.VideoCodec.H264, 1920, 1080, 60, VideoProfile.H264_SDR_FHD_60FPS,
                    AudioProfile.Channel.Monoral, 44100, 128000, AudioProfile.AAC_MONORAL_44100_128));

            // HDMI
            add(new TestData(177, ConnectionController.CameraKind.HDMI, 281083904, 1, 3, 2,
                    VideoProfile.VideoCodec.H265, 3840, 2160, 60, VideoProfile.H265_SDR_4K_60FPS,
                    AudioProfile.Channel.Stereo, 48000, 256000, AudioProfile.AAC_STEREO_48000_256));
            // Ids 177 to 208 send the same eight codes over HDMI, where they are kept. The
            // expected triple and profile now differ per code, so each group of four rows checks
            // one switch branch together with how getDynamicRange classifies it.
            add(new TestData(178, ConnectionController.CameraKind.HDMI, 281083904, 1, 3, 2,
                    VideoProfile.VideoCodec.H265, 1920, 1080, 60, VideoProfile.H265_SDR_FHD_60FPS,
                    AudioProfile.Channel.Stereo, 48000, 128000, AudioProfile.AAC_STEREO_48000_128));
            // Id 179 expects the same triple as the UVC rows and an H264 SDR profile, so this code
            // must reach a branch with that triple and count as SDR.
            add(new TestData(179, ConnectionController.CameraKind.HDMI, 281083904, 1, 3, 2,
                    VideoProfile.VideoCodec.H264, 3840, 2160, 60, VideoProfile.H264_SDR_4K_60FPS,
                    AudioProfile.Channel.Stereo, 44100, 256000, AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(180, ConnectionController.CameraKind.HDMI, 281083904, 1, 3, 2,
                    VideoProfile.VideoCodec.H264, 1920, 1080, 60, VideoProfile.H264_SDR_FHD_60FPS,
                    AudioProfile.Channel.Stereo, 44100, 128000, AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(181, ConnectionController.CameraKind.HDMI, 302055424, 1, 7, 2,
                    VideoProfile.VideoCodec.H265, 3840, 2160, 60, VideoProfile.H265_HDR_4K_60FPS,
                    AudioProfile.Channel.Monoral, 48000, 256000, AudioProfile.AAC_MONORAL_48000_256));
            // Id 182 expects H265_HDR_FHD_60FPS, the same constant as the video default, as do ids
            // 184, 194, 196, 198, 200, 202, 204, 206 and 208. Those rows pass whether setup()
            // matched that constant or fell back to it.
            add(new TestData(182, ConnectionController.CameraKind.HDMI, 302055424, 1, 7, 2,
                    VideoProfile.VideoCodec.H265, 1920, 1080, 60, VideoProfile.H265_HDR_FHD_60FPS,
                    AudioProfile.Channel.Monoral, 48000, 128000, AudioProfile.AAC_MONORAL_48000_128));
            // Id 183 asks for H264 but expects H265_HDR_4K_60FPS. To pass, its code must count as
            // HDR so that setup() forces H265, after which the codec filter rejects every H264
            // constant.
            add(new TestData(183, ConnectionController.CameraKind.HDMI, 302055424, 1, 7, 2,
                    VideoProfile.VideoCodec.H264, 3840, 2160, 60, VideoProfile.H265_HDR_4K_60FPS,
                    AudioProfile.Channel.Monoral, 44100, 256000, AudioProfile.AAC_MONORAL_44100_256));
            add(new TestData(184, ConnectionController.CameraKind.HDMI, 302055424, 1, 7, 2,
                    VideoProfile.VideoCodec.H264, 1920, 1080, 60, VideoProfile.H265_HDR_FHD_60FPS,
                    AudioProfile.Channel.Monoral, 44100, 128000, AudioProfile.AAC_MONORAL_44100_128));
            // Ids 185 to 188 expect a triple that differs from the UVC one in standard and range
            // but keeps the same transfer, together with SDR profiles that keep the requested
            // codec. The code must therefore reach a non-HDR branch that assigns those values.
            add(new TestData(185, ConnectionController.CameraKind.HDMI, 147193856, 6, 3, 1,
                    VideoProfile.VideoCodec.H265, 3840, 2160, 60, VideoProfile.H265_SDR_4K_60FPS,
                    AudioProfile.Channel.Stereo, 48000, 256000, AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(186, ConnectionController.CameraKind.HDMI, 147193856, 6, 3, 1,
                    VideoProfile.VideoCodec.H265, 1920, 1080, 60, VideoProfile.H265_SDR_FHD_60FPS,
                    AudioProfile.Channel.Stereo, 48000, 128000, AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(187, ConnectionController.CameraKind.HDMI, 147193856, 6, 3, 1,
                    VideoProfile.VideoCodec.H264, 3840, 2160, 60, VideoProfile.H264_SDR_4K_60FPS,
                    AudioProfile.Channel.Stereo, 44100, 256000, AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(188, ConnectionController.CameraKind.HDMI, 147193856, 6, 3, 1,
                    VideoProfile.VideoCodec.H264, 1920, 1080, 60, VideoProfile.H264_SDR_FHD_60FPS,
                    AudioProfile.Channel.Stereo, 44100, 128000, AudioProfile.AAC_STEREO_44100_128));
            // Ids 189 to 192 differ from ids 185 to 188 only in the expected range, so they cover
            // the branch with the same standard and transfer but the other range value.
            add(new TestData(189, ConnectionController.CameraKind.HDMI, 281411584, 6, 3, 2,
                    VideoProfile.VideoCodec.H265, 3840, 2160, 60, VideoProfile.H265_SDR_4K_60FPS,
                    AudioProfile.Channel.Monoral, 48000, 256000, AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(190, ConnectionController.CameraKind.HDMI, 281411584, 6, 3, 2,
                    VideoProfile.VideoCodec.H265, 1920, 1080, 60, VideoProfile.H265_SDR_FHD_60FPS,
                    AudioProfile.Channel.Monoral, 48000, 128000, AudioProfile.AAC_MONORAL_48000_128));
            add(new TestData(191, ConnectionController.CameraKind.HDMI, 281411584, 6, 3, 2,
                    VideoProfile.VideoCodec.H264, 3840, 2160, 60, VideoProfile.H264_SDR_4K_60FPS,
                    AudioProfile.Channel.Monoral, 44100, 256000, AudioProfile.AAC_MONORAL_44100_256));
            add(new TestData(192, ConnectionController.CameraKind.HDMI, 281411584, 6, 3, 2,
                    VideoProfile.VideoCodec.H264, 1920, 1080, 60, VideoProfile.H264_SDR_FHD_60FPS,
                    AudioProfile.Channel.Monoral, 44100, 128000, AudioProfile.AAC_MONORAL_44100_128));
            // Ids 193 to 200 expect a transfer value no earlier row uses, and HDR profiles, with
            // H264 requests again forced to H265. Ids 193 to 196 and 197 to 200 differ only in the
            // expected range.
            add(new TestData(193, ConnectionController.CameraKind.HDMI, 163971072, 6, 6, 1,
                    VideoProfile.VideoCodec.H265, 3840, 2160, 60, VideoProfile.H265_HDR_4K_60FPS,
                    AudioProfile.Channel.Stereo, 48000, 256000, AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(194, ConnectionController.CameraKind.HDMI, 163971072, 6, 6, 1,
                    VideoProfile.VideoCodec.H265, 1920, 1080, 60, VideoProfile.H265_HDR_FHD_60FPS,
                    AudioProfile.Channel.Stereo, 48000, 128000, AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(195, ConnectionController.CameraKind.HDMI, 163971072, 6, 6, 1,
                    VideoProfile.VideoCodec.H264, 3840, 2160, 60, VideoProfile.H265_HDR_4K_60FPS,
                    AudioProfile.Channel.Stereo, 44100, 256000, AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(196, ConnectionController.CameraKind.HDMI, 163971072, 6, 6, 1,
                    VideoProfile.VideoCodec.H264, 1920, 1080, 60, VideoProfile.H265_HDR_FHD_60FPS,
                    AudioProfile.Channel.Stereo, 44100, 128000, AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(197, ConnectionController.CameraKind.HDMI, 298188800, 6, 6, 2,
                    VideoProfile.VideoCodec.H265, 3840, 2160, 60, VideoProfile.H265_HDR_4K_60FPS,
                    AudioProfile.Channel.Monoral, 48000, 256000, AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(198, ConnectionController.CameraKind.HDMI, 298188800, 6, 6, 2,
                    VideoProfile.VideoCodec.H265, 1920, 1080, 60, VideoProfile.H265_HDR_FHD_60FPS,
                    AudioProfile.Channel.Monoral, 48000, 128000, AudioProfile.AAC_MONORAL_48000_128));
            add(new TestData(199, ConnectionController.CameraKind.HDMI, 298188800, 6, 6, 2,
                    VideoProfile.VideoCodec.H264, 3840, 2160, 60, VideoProfile.H265_HDR_4K_60FPS,
                    AudioProfile.Channel.Monoral, 44100, 256000, AudioProfile.AAC_MONORAL_44100_256));
            add(new TestData(200, ConnectionController.CameraKind.HDMI, 298188800, 6, 6, 2,
                    VideoProfile.VideoCodec.H264, 1920, 1080, 60, VideoProfile.H265_HDR_FHD_60FPS,
                    AudioProfile.Channel.Monoral, 44100, 128000, AudioProfile.AAC_MONORAL_44100_128));
            // Ids 201 to 208 pair the transfer expected for ids 181 to 184 with the standard used
            // from id 185 onward, again with HDR profiles. They split by range into ids 201 to 204
            // and 205 to 208.
            add(new TestData(201, ConnectionController.CameraKind.HDMI, 168165376, 6, 7, 1,
                    VideoProfile.VideoCodec.H265, 3840, 2160, 60, VideoProfile.H265_HDR_4K_60FPS,
                    AudioProfile.Channel.Stereo, 48000, 256000, AudioProfile.AAC_STEREO_48000_256));
            add(new TestData(202, ConnectionController.CameraKind.HDMI, 168165376, 6, 7, 1,
                    VideoProfile.VideoCodec.H265, 1920, 1080, 60, VideoProfile.H265_HDR_FHD_60FPS,
                    AudioProfile.Channel.Stereo, 48000, 128000, AudioProfile.AAC_STEREO_48000_128));
            add(new TestData(203, ConnectionController.CameraKind.HDMI, 168165376, 6, 7, 1,
                    VideoProfile.VideoCodec.H264, 3840, 2160, 60, VideoProfile.H265_HDR_4K_60FPS,
                    AudioProfile.Channel.Stereo, 44100, 256000, AudioProfile.AAC_STEREO_44100_256));
            add(new TestData(204, ConnectionController.CameraKind.HDMI, 168165376, 6, 7, 1,
                    VideoProfile.VideoCodec.H264, 1920, 1080, 60, VideoProfile.H265_HDR_FHD_60FPS,
                    AudioProfile.Channel.Stereo, 44100, 128000, AudioProfile.AAC_STEREO_44100_128));
            add(new TestData(205, ConnectionController.CameraKind.HDMI, 302383104, 6, 7, 2,
                    VideoProfile.VideoCodec.H265, 3840, 2160, 60, VideoProfile.H265_HDR_4K_60FPS,
                    AudioProfile.Channel.Monoral, 48000, 256000, AudioProfile.AAC_MONORAL_48000_256));
            add(new TestData(206, ConnectionController.CameraKind.HDMI, 302383104, 6, 7, 2,
                    VideoProfile.VideoCodec.H265, 1920, 1080, 60, VideoProfile.H265_HDR_FHD_60FPS,
                    AudioProfile.Channel.Monoral, 48000, 128000, AudioProfile.AAC_MONORAL_48000_128));
            add(new TestData(207, ConnectionController.CameraKind.HDMI, 302383104, 6, 7, 2,
                    VideoProfile.VideoCodec.H264, 3840, 2160, 60, VideoProfile.H265_HDR_4K_60FPS,
                    AudioProfile.Channel.Monoral, 44100, 256000, AudioProfile.AAC_MONORAL_44100_256));
            add(new TestData(208, ConnectionController.CameraKind.HDMI, 302383104, 6, 7, 2,
                    VideoProfile.VideoCodec.H264, 1920, 1080, 60, VideoProfile.H265_HDR_FHD_60FPS,
                    AudioProfile.Channel.Monoral, 44100, 128000, AudioProfile.AAC_MONORAL_44100_128));
        }
    };

    /**
     * Runs every row of sTestData through builder, build() and setup() and counts the rows whose
     * color triple, video profile or audio profile differ from the expectation. It logs each pass
     * at verbose level and each failure at error level. All rows run synchronously on the calling
     * thread before the summary Toast. Toast needs a thread with a Looper, so this must be called
     * on one, such as the main thread.
     */
    public static void runTest(Context context) {
        // Count of failed rows; a row counts once however many of its three checks fail.
        int fail = 0;
        for (RecordingParams.TestData tr : RecordingParams.sTestData) {
            // Each row's int values are autoboxed into the builder's Integer fields, so every
            // @NonNull field is set and build() does not throw. setup() then runs the full
            // normalization and matching.
            RecordingParams params = RecordingParams.builder()
                    .cameraKind(tr.getCameraKind())
                    .dataSpace(tr.getDataSpace())
                    .videoCodec(tr.getVideoCodec())
                    .width(tr.getWidth()).height(tr.getHeight())
                    .frameRate(tr.getFrameRate())
                    .channel(tr.getChannel())
                    .samplingRate(tr.getSamplingRate())
                    .audioBitrate(tr.getAudioBitrate())
                    .build()
                    .setup();

            // The Integer getters unbox for ==, so this is a numeric comparison. It cannot throw,
            // because setup() assigns all three color fields on every path.
            boolean c = (params.getColorStandard() == tr.getColorStandard())
                    && (params.getColorTransfer() == tr.getColorTransfer())
                    && (params.getColorRange() == tr.getColorRange());
            // Enum constants are singletons, so == compares identity correctly. A fallback to the
            // default still counts as a pass whenever the expected profile is that default.
            boolean v = params.getVideoProfile() == tr.getVideoProfile();
            boolean a = params.getAudioProfile() == tr.getAudioProfile();
            if (c && v && a) {
                // Passes log at verbose level, so log output filtered above verbose shows only the
                // failures.
                LogUtil.v(TAG, "PASS: " + tr.getId());
            } else {
                fail++;
                // C, V and A show which of the three checks failed. P prints the normalized params
                // through toString, so the log shows the overwritten codec, capped rate and reset
                // dimensions rather than the row's raw input.
                LogUtil.e(TAG, "FAIL: " + tr.getId()
                        + " C=" + c + " V=" + v + " A=" + a + " P=" + params);
            }
        }

        // Equals the number of rows in the table, 208, so the Toast reads fails 0 / 208 when every
        // row passes.
        int total = sTestData.size();
        // Shows the summary with LENGTH_LONG; the text is the log tag followed by the fail count
        // and total.
        Toast.makeText(context, TAG + " Result: fails " + fail + " / " + total, Toast.LENGTH_LONG).show();
    }
}
