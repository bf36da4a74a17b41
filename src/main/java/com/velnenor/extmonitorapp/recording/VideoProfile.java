/*
 * Defines a fixed table of video recording configurations, one constant per codec, dynamic range,
 * resolution and frame rate combination. Each row supplies codec, dynamic range, bit depth,
 * bitrate mode, iFrame value, width, height, frame rate, bitrate, profile and level in that column
 * order. The constructor stores those values and derives two more, mbps and fs, from resolution
 * and frame rate. The nested codec enum maps each codec to its MIME string, and each value is
 * readable through a public final field or a matching getter.
 */
package com.velnenor.extmonitorapp.recording;

import static com.velnenor.extmonitorapp.recording.VideoProfile.BitrateMode.*;
import static com.velnenor.extmonitorapp.recording.VideoProfile.DynamicRange.*;
import static com.velnenor.extmonitorapp.recording.VideoProfile.VideoCodec.*;

public enum VideoProfile {
    // @formatter:off // disable code formatting

    //=================CODEC===DYNAMIC_RANGE===BIT_DEPTH===BITRATE_MODE===I_FRAME===WIDTH===HEIGHT===FRAME_RATE===BITRATE===PROFILE===LEVEL
    H264_SDR_4K_60FPS            (H264, SDR   , 8   , VBR  , 1      , 3840, 2160, 60  , 120000000, 8,   65536    ),
    /**
     * Rows within a block differ only in frame rate, bitrate and level; the 13FPS row reuses the
     * 15FPS bitrate, and 24FPS reuses 25FPS here.
     */
    H264_SDR_4K_50FPS            (H264, SDR   , 8   , VBR  , 1      , 3840, 2160, 50  , 100000000, 8,   65536    ),
    H264_SDR_4K_30FPS            (H264, SDR   , 8   , VBR  , 1      , 3840, 2160, 30  , 55000000 , 8,   32768    ),
    H264_SDR_4K_25FPS            (H264, SDR   , 8   , VBR  , 1      , 3840, 2160, 25  , 44000000 , 8,   32768    ),
    H264_SDR_4K_24FPS            (H264, SDR   , 8   , VBR  , 1      , 3840, 2160, 24  , 44000000 , 8,   32768    ),
    H264_SDR_4K_15FPS            (H264, SDR   , 8   , VBR  , 1      , 3840, 2160, 15  , 27500000 , 8,   8192     ),
    H264_SDR_4K_13FPS            (H264, SDR   , 8   , VBR  , 1      , 3840, 2160, 13  , 27500000 , 8,   8192     ),

    /**
     * Full-HD H264 rows keep the same codec, depth and profile value as the 4K block, with lower
     * bitrates and level values.
     */
    H264_SDR_FHD_60FPS           (H264, SDR   , 8   , VBR  , 1      , 1920, 1080, 60  , 30000000 , 8,   8192     ),
    H264_SDR_FHD_50FPS           (H264, SDR   , 8   , VBR  , 1      , 1920, 1080, 50  , 25000000 , 8,   8192     ),
    H264_SDR_FHD_30FPS           (H264, SDR   , 8   , VBR  , 1      , 1920, 1080, 30  , 17500000 , 8,   2048     ),
    H264_SDR_FHD_25FPS           (H264, SDR   , 8   , VBR  , 1      , 1920, 1080, 25  , 14000000 , 8,   1024     ),
    H264_SDR_FHD_24FPS           (H264, SDR   , 8   , VBR  , 1      , 1920, 1080, 24  , 14000000 , 8,   1024     ),
    H264_SDR_FHD_15FPS           (H264, SDR   , 8   , VBR  , 1      , 1920, 1080, 15  , 8750000  , 8,   1024     ),
    H264_SDR_FHD_13FPS           (H264, SDR   , 8   , VBR  , 1      , 1920, 1080, 13  , 8750000  , 8,   512      ),

    H264_SDR_HD_60FPS            (H264, SDR   , 8   , VBR  , 1      , 1280, 720 , 60  , 14000000 , 8,   1024     ),
    H264_SDR_HD_50FPS            (H264, SDR   , 8   , VBR  , 1      , 1280, 720 , 50  , 12000000 , 8,   1024     ),
    H264_SDR_HD_30FPS            (H264, SDR   , 8   , VBR  , 1      , 1280, 720 , 30  , 7000000  , 8,   512      ),
    H264_SDR_HD_25FPS            (H264, SDR   , 8   , VBR  , 1      , 1280, 720 , 25  , 6000000  , 8,   512      ),
    H264_SDR_HD_24FPS            (H264, SDR   , 8   , VBR  , 1      , 1280, 720 , 24  , 5600000  , 8,   512      ),
    H264_SDR_HD_15FPS            (H264, SDR   , 8   , VBR  , 1      , 1280, 720 , 15  , 3500000  , 8,   512      ),
    H264_SDR_HD_13FPS            (H264, SDR   , 8   , VBR  , 1      , 1280, 720 , 13  , 3500000  , 8,   512      ),

    /**
     * HDR rows are the only ones with bit depth 10 and profile value 4096; the H265 SDR block
     * below uses 8 and 1 with the same resolutions.
     */
    H265_HDR_4K_60FPS            (H265, HDR   , 10  , VBR  , 1      , 3840, 2160, 60  , 120000000, 4096,131072   ),
    H265_HDR_4K_50FPS            (H265, HDR   , 10  , VBR  , 1      , 3840, 2160, 50  , 100000000, 4096,32768    ),
    H265_HDR_4K_30FPS            (H265, HDR   , 10  , VBR  , 1      , 3840, 2160, 30  , 70000000 , 4096,32768    ),
    H265_HDR_4K_25FPS            (H265, HDR   , 10  , VBR  , 1      , 3840, 2160, 25  , 70000000 , 4096,32768    ),
    H265_HDR_4K_24FPS            (H265, HDR   , 10  , VBR  , 1      , 3840, 2160, 24  , 55000000 , 4096,32768    ),
    H265_HDR_4K_15FPS            (H265, HDR   , 10  , VBR  , 1      , 3840, 2160, 15  , 35000000 , 4096,8192     ),
    H265_HDR_4K_13FPS            (H265, HDR   , 10  , VBR  , 1      , 3840, 2160, 13  , 35000000 , 4096,8192    ),

    /**
     * Compared with the SDR row of the same resolution and frame rate, these HDR bitrates are
     * higher, e.g. 36000000 against 30000000 at 60FPS.
     */
    H265_HDR_FHD_60FPS           (H265, HDR   , 10  , VBR  , 1      , 1920, 1080, 60  , 36000000 , 4096,8192     ),
    H265_HDR_FHD_50FPS           (H265, HDR   , 10  , VBR  , 1      , 1920, 1080, 50  , 30000000 , 4096,2048     ),
    H265_HDR_FHD_30FPS           (H265, HDR   , 10  , VBR  , 1      , 1920, 1080, 30  , 23000000 , 4096,2048     ),
    H265_HDR_FHD_25FPS           (H265, HDR   , 10  , VBR  , 1      , 1920, 1080, 25  , 19000000 , 4096,2048     ),
    H265_HDR_FHD_24FPS           (H265, HDR   , 10  , VBR  , 1      , 1920, 1080, 24  , 17500000 , 4096,2048     ),
    H265_HDR_FHD_15FPS           (H265, HDR   , 10  , VBR  , 1      , 1920, 1080, 15  , 11500000 , 4096,2048     ),
    H265_HDR_FHD_13FPS           (H265, HDR   , 10  , VBR  , 1      , 1920, 1080, 13  , 11500000 , 4096,2048     ),

    H265_HDR_HD_60FPS            (H265, HDR   , 10  , VBR  , 1      , 1280, 720 , 60  , 24000000 , 4096,2048     ),
    H265_HDR_HD_50FPS            (H265, HDR   , 10  , VBR  , 1      , 1280, 720 , 50  , 20000000 , 4096,2048     ),
    H265_HDR_HD_30FPS            (H265, HDR   , 10  , VBR  , 1      , 1280, 720 , 30  , 12000000 , 4096,2048     ),
    H265_HDR_HD_25FPS            (H265, HDR   , 10  , VBR  , 1      , 1280, 720 , 25  , 10000000 , 4096,512      ),
    H265_HDR_HD_24FPS            (H265, HDR   , 10  , VBR  , 1      , 1280, 720 , 24  , 9000000  , 4096,512      ),
    H265_HDR_HD_15FPS            (H265, HDR   , 10  , VBR  , 1      , 1280, 720 , 15  , 6000000  , 4096,128      ),
    H265_HDR_HD_13FPS            (H265, HDR   , 10  , VBR  , 1      , 1280, 720 , 13  , 6000000  , 4096,128      ),

    /**
     * At 4K and 60FPS both H265 blocks share 120000000 and level 131072; they diverge at lower
     * frame rates.
     */
    H265_SDR_4K_60FPS            (H265, SDR   , 8   , VBR  , 1      , 3840, 2160, 60  , 120000000, 1,   131072   ),
    H265_SDR_4K_50FPS            (H265, SDR   , 8   , VBR  , 1      , 3840, 2160, 50  , 100000000, 1,   32768    ),
    H265_SDR_4K_30FPS            (H265, SDR   , 8   , VBR  , 1      , 3840, 2160, 30  , 55000000 , 1,   32768    ),
    H265_SDR_4K_25FPS            (H265, SDR   , 8   , VBR  , 1      , 3840, 2160, 25  , 44000000 , 1,   32768    ),
    H265_SDR_4K_24FPS            (H265, SDR   , 8   , VBR  , 1      , 3840, 2160, 24  , 44000000 , 1,   32768    ),
    H265_SDR_4K_15FPS            (H265, SDR   , 8   , VBR  , 1      , 3840, 2160, 15  , 27500000 , 1,   8192     ),
    H265_SDR_4K_13FPS            (H265, SDR   , 8   , VBR  , 1      , 3840, 2160, 13  , 27500000 , 1,   8192     ),

    H265_SDR_FHD_60FPS           (H265, SDR   , 8   , VBR  , 1      , 1920, 1080, 60  , 30000000 , 1,   8192     ),
    H265_SDR_FHD_50FPS           (H265, SDR   , 8   , VBR  , 1      , 1920, 1080, 50  , 25000000 , 1,   2048     ),
    H265_SDR_FHD_30FPS           (H265, SDR   , 8   , VBR  , 1      , 1920, 1080, 30  , 17500000 , 1,   2048     ),
    H265_SDR_FHD_25FPS           (H265, SDR   , 8   , VBR  , 1      , 1920, 1080, 25  , 14000000 , 1,   2048     ),
    H265_SDR_FHD_24FPS           (H265, SDR   , 8   , VBR  , 1      , 1920, 1080, 24  , 14000000 , 1,   2048     ),
    H265_SDR_FHD_15FPS           (H265, SDR   , 8   , VBR  , 1      , 1920, 1080, 15  , 8750000  , 1,   2048     ),
    H265_SDR_FHD_13FPS           (H265, SDR   , 8   , VBR  , 1      , 1920, 1080, 13  , 8750000  , 1,   2048     ),

    H265_SDR_HD_60FPS            (H265, SDR   , 8   , VBR  , 1      , 1280, 720 , 60  , 14000000 , 1,   2048     ),
    H265_SDR_HD_50FPS            (H265, SDR   , 8   , VBR  , 1      , 1280, 720 , 50  , 12000000 , 1,   2048     ),
    H265_SDR_HD_30FPS            (H265, SDR   , 8   , VBR  , 1      , 1280, 720 , 30  , 7000000  , 1,   2048     ),
    H265_SDR_HD_25FPS            (H265, SDR   , 8   , VBR  , 1      , 1280, 720 , 25  , 6000000  , 1,   512      ),
    H265_SDR_HD_24FPS            (H265, SDR   , 8   , VBR  , 1      , 1280, 720 , 24  , 5600000  , 1,   512      ),
    H265_SDR_HD_15FPS            (H265, SDR   , 8   , VBR  , 1      , 1280, 720 , 15  , 3500000  , 1,   128      ),
    H265_SDR_HD_13FPS            (H265, SDR   , 8   , VBR  , 1      , 1280, 720 , 13  , 3500000  , 1,   128      );

    // Reenable formatting.
    // @formatter:on

    public enum VideoCodec {
        /**
         * These are the MIME strings Android's media APIs use for AVC and HEVC video.
         */
        H264("video/avc"),
        H265("video/hevc");

        public final String mimeType;

        /**
         * Called once per constant at class initialisation; mimeType is fixed afterwards.
         */
        VideoCodec(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    /**
     * Only a label on each row; no code in this enum branches on it.
     */
    public enum DynamicRange {
        SDR, HDR
    }

    /**
     * Every row in the table uses VBR; CBR is declared but assigned to none of them.
     */
    public enum BitrateMode {
        VBR, CBR
    }

    /**
     * Fields are public and final, so callers can read them directly or through the getters, and
     * no instance can change after class initialisation.
     */
    public final VideoCodec codec;
    public final DynamicRange dynamicRange;
    public final int bitDepth;
    public final BitrateMode bitrateMode;
    public final int iFrame;
    public final int width;
    public final int height;
    public final int frameRate;
    /**
     * Not a constructor argument; computed from width, height and frameRate.
     */
    public final int mbps;
    /**
     * Also derived, from mbps and frameRate, so it depends only on resolution.
     */
    public final int fs;
    /**
     * Passed through unchanged from the BITRATE column.
     */
    public final int bitrate;
    public final int profile;
    public final int level;

    @Override
    public String toString() {
        // Builds the text from name() and the getters, including the two derived values, so the
        // output reflects exactly what the fields hold.
        return "VideoProfile." + name() + "(" +
                "codec=" + getCodec() + ", " +
                "dynamicRange=" + getDynamicRange() + ", " +
                "bitDepth=" + getBitDepth() + ", " +
                "bitrateMode=" + getBitrateMode() + ", " +
                "iFrame=" + getIFrame() + ", " +
                "width=" + getWidth() + ", " +
                "height=" + getHeight() + ", " +
                "frameRate=" + getFrameRate() + ", " +
                "mbps=" + getMbps() + ", " +
                "fs=" + getFs() + ", " +
                "bitrate=" + getBitrate() + ", " +
                "profile=" + getProfile() + ", " +
                "level=" + getLevel() +
                ")";
    }

    /**
     * Each getter returns its field unchanged; no getter computes anything.
     */
    public VideoCodec getCodec() {
        return codec;
    }

    public DynamicRange getDynamicRange() {
        return dynamicRange;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    public BitrateMode getBitrateMode() {
        return bitrateMode;
    }

    public int getIFrame() {
        return iFrame;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    /**
     * Returns the stored derived value; for H264_SDR_FHD_30FPS it is 1920*1080*30/256 = 243,000.
     */
    public int getMbps() {
        return mbps;
    }

    /**
     * For every FHD row this returns 8,100, independent of frame rate.
     */
    public int getFs() {
        return fs;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getProfile() {
        return profile;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Parameters follow the table's column order; a new column must be added here and in every row
     * in the same position.
     */
    VideoProfile(VideoCodec codec, DynamicRange dynamicRange, int bitDepth, BitrateMode bitrateMode, int iFrame,
            int width, int height, int frameRate, int bitrate, int profile, int level) {
        this.codec = codec;
        this.dynamicRange = dynamicRange;
        this.bitDepth = bitDepth;
        this.bitrateMode = bitrateMode;
        this.iFrame = iFrame;
        this.width = width;
        this.height = height;
        // The derived values that follow read the width, height and frameRate parameters and then
        // the mbps field, so mbps must be assigned before fs. Trace for 4K at 60FPS: 3840*2160*60
        // = 497,664,000, divided by the 256 pixels of a 16x16 macroblock gives 1,944,000, and
        // 1,944,000/60 gives fs = 32,400. Every pixel count here is a multiple of 256, so the
        // integer divisions are exact; 497,664,000 is the largest product and fits in an int.
        // frameRate must be nonzero, and every row satisfies that.
        this.frameRate = frameRate;

        // MBPS: Macroblocks per second
        this.mbps = (width * height * frameRate) / 256;
        // Calculate the macroblocks per frame
        // FS: Macroblocks per frame
        this.fs = mbps / frameRate;
        // The last three columns are stored as given; profile and level are plain integers that no
        // code here checks.
        this.bitrate = bitrate;
        this.profile = profile;
        this.level = level;
    }
}
