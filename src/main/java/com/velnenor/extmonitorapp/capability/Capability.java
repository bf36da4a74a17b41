/*
 * Reads one camera's characteristics once, at construction, and turns the user's stored
 * preferences into output sizes and frame-rate ranges that this camera offers. The preview,
 * streaming and recording size getters all take the SurfaceTexture output sizes and pass them
 * through getVideoSize, which matches an aspect preference under a height ceiling;
 * getZoomPreviewSize then searches sizes with the preview's exact aspect. The fps getters match a
 * preference enum against the AE target ranges through getNearestFps and getFpsRange. Vendor keys
 * are read through tryGetCharacteristics to map data spaces to ColorSpaceAndHdrMode values or to
 * log and toast them. Every method except hasCharacteristics reads mCharacteristic, so it must
 * have been loaded.
 */
package com.velnenor.extmonitorapp.capability;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;
import android.widget.Toast;

import com.velnenor.extmonitorapp.connection.ConnectionController;
import com.velnenor.extmonitorapp.device.SomcCameraCharacteristicsKeys;
import com.velnenor.extmonitorapp.device.SomcCameraMetadataEnums;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;
import com.velnenor.extmonitorapp.util.DebugToast;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class Capability {
    private static final String TAG = "Capability";
    /** CameraCharacteristics */
    private CameraCharacteristics mCharacteristic;
    /** Preferences */
    private Preferences mPref;
    /**
     * Context used for the preferences lookup, the camera-kind lookup in the private getFps, and
     * the toasts.
     */
    private Context mContext;

    /**
     * Preferences are fetched once here, but each size and fps getter calls getEnum again on every
     * call instead of caching the enum.
     */
    public Capability(Context context, CameraManager cameraManager, String cameraId) {
        mContext = context;
        mPref = Preferences.getInstance(mContext);

        try {
            // If this throws (the camera went away or access was refused), mCharacteristic stays
            // null and hasCharacteristics() is false; every other method needs it.
            mCharacteristic = cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException | IllegalArgumentException e) {
            LogUtil.e(TAG, "Capability e=" + e);
        }
    }

    /**
     * False when the characteristics could not be read.
     */
    public boolean hasCharacteristics() {
        return mCharacteristic != null;
    }

    /**
     * Get preview video size.
     *
     * @return Preview video size
     */
    public Size getPreviewSize() {
        // The PreviewSize preference supplies only the height ceiling; the aspect comes from the
        // ASPECT_RATIO preference read inside getVideoSize.
        StreamConfigurationMap streamConfigurationMap = mCharacteristic.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);
        KeyEnum.PreviewSize previewSize = (KeyEnum.PreviewSize)mPref.getEnum(KeyEnum.PREVIEW_SIZE);
        Size size = getVideoSize(sizes, previewSize.size);
        LogUtil.d(TAG, "getPreviewSize size.getWidth()=" + size.getWidth() + " size.getWidth()=" + size.getWidth());
        return size;
    }

    /**
     * Get streaming video size.
     *
     * @return Streaming video size
     */
    public Size getStreamingSize() {
        // Same steps as getPreviewSize, with STREAMING_VIDEO_RESOLUTION as the height ceiling.
        StreamConfigurationMap streamConfigurationMap = mCharacteristic.get(CameraCharacteristics
                .SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);
        KeyEnum.StreamingVideoResolution streamingResolution =
                (KeyEnum.StreamingVideoResolution)mPref.getEnum(KeyEnum.STREAMING_VIDEO_RESOLUTION);
        Size size = getVideoSize(sizes, streamingResolution.size);
        LogUtil.d(TAG, "getStreamingSize size.getWidth()=" + size.getWidth() + " size.getWidth()=" + size.getWidth());
        return size;
    }

    /**
     * Get recording video size.
     *
     * @return Recording video size
     */
    public Size getRecordingSize() {
        // Same steps as getPreviewSize, with RECORDING_VIDEO_RESOLUTION as the height ceiling.
        StreamConfigurationMap streamConfigurationMap = mCharacteristic.get(CameraCharacteristics
                .SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);
        KeyEnum.RecordingVideoResolution recordingResolution =
                (KeyEnum.RecordingVideoResolution)mPref.getEnum(KeyEnum.RECORDING_VIDEO_RESOLUTION);
        Size size = getVideoSize(sizes, recordingResolution.size);
        LogUtil.d(TAG, "getRecordingSize size.getWidth()=" + size.getWidth() + " size.getWidth()=" + size.getWidth());
        return size;
    }

    /**
     * Get zoom preview video size.
     * Pick up a min size that is satisfied "aspect ratio" and "height" under
     * the preferred size.
     *
     * @param previewSize Preview size
     * @return Zoom preview min size
     */
    public Size getZoomPreviewSize(Size previewSize) {
        StreamConfigurationMap streamConfigurationMap = mCharacteristic.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);
        // Candidates keep the order the stream map lists them in, and the search below relies on
        // that order.
        List<Size> sizeList = getSameAspectVideoSize(sizes, previewSize);

        // If there is a height which is chosen for zoom min preview, apply it.
        int sizeListLength = sizeList.size();
        int minHeight = ((KeyEnum.ZoomPreviewMinSize)mPref.getEnum(KeyEnum.ZOOM_PREVIEW_MIN_SIZE)).size.getHeight();
        // A preview that is already below the minimum zoom height is returned unchanged rather
        // than replaced by a larger size.
        if (previewSize.getHeight() < minHeight) {
            return previewSize;
        } else {
            // Walks the list from its end and returns the first size whose height is at least
            // minHeight. Example: minHeight 720 and list [1920x1080, 1280x720, 640x360]; 640x360
            // is skipped and 1280x720 is returned on the equal branch. Both branches return, so
            // the list's order decides which size wins.
            for (int i = sizeListLength - 1; i >=0; i--) {
                Size size = sizeList.get(i);
                LogUtil.d(TAG, "getZoomPreviewSize minHeight=" + minHeight
                        + " size.getWidth()=" + size.getWidth()
                        + " size.getHeight()=" + size.getHeight());
                if (minHeight == size.getHeight()) {
                    // If the height is found, use it
                    return size;
                } else if (minHeight < size.getHeight()) {
                    // In this timing, there is no size which has most suitable height.
                    // It adopted second candidate.
                    return size;
                }
            }
        }
        // In this timing, there is no available candidate.
        return previewSize;
    }

    /** Get a list that are same aspect ratio. */
    private List<Size> getSameAspectVideoSize(Size[] sizes, Size previewSize) {
        // Returns every size that has exactly the preview's aspect and is no taller than the
        // UP_TO_4K height; an empty list makes getZoomPreviewSize return the preview size.
        List<Size> list = new ArrayList<>();
        int aspectX = previewSize.getWidth();
        int aspectY = previewSize.getHeight();

        // The aspect test cross-multiplies integers, so no rounding occurs: for a 1920x1080
        // preview, 1280x720 passes because 1280*1080 and 720*1920 both equal 1382400.
        for (Size size : sizes) {
            // Ignore the different aspect.
            // And ignore the Size whose height is over 4K.
            if ((size.getWidth() * aspectY == size.getHeight() * aspectX)
                    && (size.getHeight() <= KeyEnum.PreviewSize.UP_TO_4K.size.getHeight())) {
                // ratio is only logged; it is the width per 9 units of height, so 1920x1080 gives
                // 16.
                float ratio = size.getWidth() * 9 / (float)size.getHeight();
                LogUtil.d(TAG, "getSameAspectVideoSize ratio=" + ratio + " : 9"
                        + " aspectX=" + aspectX
                        + " aspectY=" + aspectY
                        + " size.getWidth()=" + size.getWidth()
                        + " size.getHeight()=" + size.getHeight());
                list.add(size);
            }
        }
        return list;
    }

    /**
     * Get video size.
     *
     * @param sizes			[IN]	Available video sizes
     * @param resolution	[IN]	Resolution (e.g. 1080)
     * @return	Available video size
     */
    public Size getVideoSize(Size[] sizes, Size resolution) {
        // The width and height of resolution are compared only through its height, in the private
        // overload.
        Size result = null;
        KeyEnum.Aspect aspect;

        aspect = (KeyEnum.Aspect)mPref.getEnum(KeyEnum.ASPECT_RATIO);
        if (aspect == KeyEnum.Aspect.RATIO_AUTO) {
            // In auto mode each non-auto Aspect is tried in enum declaration order and the first
            // one that yields a size wins, so reordering the enum changes the result.
            KeyEnum.Aspect[] aspects = KeyEnum.Aspect.values();
            /* Auto */
            for (KeyEnum.Aspect tmp : aspects) {
                /* Ignore "Auto" */
                if (tmp == KeyEnum.Aspect.RATIO_AUTO) {
                    continue;
                }
                /* Get video size to aspect priority */
                result = getVideoSize(sizes, tmp, resolution);
                if (result != null) {
                    // Stop at the first aspect that has a size.
                    break;
                }
            }
        } else {
            result = getVideoSize(sizes, aspect, resolution);
        }
        // Fallback when no aspect matched: the first size the map lists, whatever its aspect or
        // height. sizes must be non-empty when this is reached.
        if (result == null) {
            result = sizes[0];
            // It cause toast when ManualAspectRatio mode only.
            boolean isManualAspectRatioMode = (aspect != KeyEnum.Aspect.RATIO_AUTO);
            // In auto mode no single aspect was asked for, so only the warning below is logged.
            if (isManualAspectRatioMode) {
                DebugToast.show(mContext, "Couldn't find suitable video size for " + aspect.name(), true);
            }
            LogUtil.w(TAG, "Couldn't find any suitable video size");
        }
        return result;
    }

    /**
     * Get video size
     *
     * @param sizes			[IN]	Available video sizes
     * @param aspect		[IN]	Aspect ratio
     * @param resolution	[IN]	Resolution (e.g. 1080)
     * @return	Available video size
     */
    private Size getVideoSize(final Size[] sizes, KeyEnum.Aspect aspect, Size resolution) {
        // Returns the first size, in array order, whose width:height equals aspect.ratio exactly
        // and whose height does not exceed the resolution's height; array order, not closeness to
        // the resolution, picks the winner. Example: ratio 16:9, resolution 1080, sizes
        // [3840x2160, 1920x1080]; 3840x2160 matches the aspect (34560 each side) but 2160 exceeds
        // 1080, so 1920x1080 (17280 each side) is returned.
        int aspectX = aspect.ratio.x;
        int aspectY = aspect.ratio.y;
        final int sizesLength = sizes.length;

        for (Size size : sizes) {
            int widthY = size.getWidth() * aspectY;
            int heightX = size.getHeight() * aspectX;
            LogUtil.d(TAG, "getVideoSize sizes.length=" + sizesLength
                    + " resolution=" + resolution.toString()
                    + " aspectX=" + aspectX
                    + " aspectY=" + aspectY
                    + " size.getWidth()=" + size.getWidth()
                    + " size.getHeight()=" + size.getHeight()
                    + " widthY=" + widthY
                    + " heightX=" + heightX);
            // The height doesn't have to equal the resolution;
            // any height up to the resolution is accepted.
            if (widthY == heightX
                    && size.getHeight() <= resolution.getHeight()) {
                return size;
            }
        }
        // null tells the public getVideoSize to try the next aspect or to fall back to sizes[0].
        return null;
    }

    /**
     * Logs every size with its ratio per 9 units of height; it changes no state.
     */
    private void dumpVideoSize(Size[] sizes) {
        int sizesLength = sizes.length;
        for (Size size : sizes) {
            float ratio = size.getWidth() * 9 / (float)size.getHeight();
            LogUtil.d(TAG, "dumpVideoSize sizes.length=" + sizesLength
                    + " size.getWidth()=" + size.getWidth()
                    + " size.getHeight()=" + size.getHeight()
                    + " ratio=" + ratio + " : 9");
        }
    }

    /**
     * Get preview FPS.
     *
     * @param previewSize	[IN]	Video size
     * @param cameraId	    [IN]	Camera ID
     * @return	Preview fps
     */
    public Range<Integer> getPreviewFps(Size previewSize, String cameraId) {
        // Each of the three fps getters only reads its own preference enum and delegates to the
        // private getFps, which may replace the enum for UVC cameras.
        KeyEnum.PreviewFps previewFps = (KeyEnum.PreviewFps)mPref.getEnum(KeyEnum.PREVIEW_FPS);
        return getFps(previewFps, previewSize, cameraId);
    }

    /**
     * Get streaming video FPS.
     *
     * @param streamingSize	[IN]	Video size
     * @param cameraId	    [IN]	Camera ID
     * @return	Streaming video fps
     */
    public Range<Integer> getStreamingFps(Size streamingSize, String cameraId) {
        KeyEnum.StreamingVideoFps streamingFps = (KeyEnum.StreamingVideoFps)mPref.getEnum(KeyEnum.STREAMING_VIDEO_FPS);
        return getFps(streamingFps, streamingSize, cameraId);
    }

    /**
     * Get recording video FPS.
     *
     * @param recordingSize	    [IN]	Video size
     * @param cameraId	        [IN]	Camera ID
     * @return	Recording video fps
     */
    public Range<Integer> getRecordingFps(Size recordingSize, String cameraId) {
        KeyEnum.RecordingVideoFps recordingFps = (KeyEnum.RecordingVideoFps)mPref.getEnum(KeyEnum.RECORDING_VIDEO_FPS);
        return getFps(recordingFps, recordingSize, cameraId);
    }

    /**
     * Get FPS.
     * @param fpsEnum FPS enum
     * @return FPS
     */
    public Range<Integer> getFps(KeyEnum.Fps fpsEnum) {
        // Unlike the private overload, this one applies no camera-kind or size override; fpsEnum
        // is matched directly against the AE target ranges.
        Range<Integer>[] fpsRangeArray = mCharacteristic.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        Range<Integer> resultFps = getNearestFps(fpsEnum, fpsRangeArray);
        if (resultFps != null) {
            LogUtil.d(TAG, ".getFps resultFps.getLower=" + resultFps.getLower() + " resultFps.getUpper=" + resultFps.getUpper());
        } else {
            // The range array must be non-empty here, since its last element is taken.
            resultFps = fpsRangeArray[fpsRangeArray.length - 1];
            // If there is no matching fps, use the last available range
            LogUtil.w(TAG, ".getFps " + fpsEnum.getFps() + " is not found resultFps.getLower=" + resultFps.getLower() + " resultFps.getUpper=" + resultFps.getUpper());
        }
        return resultFps;
    }

    /**
     * Get FPS.
     *
     * @param fpsEnum	    [IN]	FPS
     * @param videoSize	    [IN]	Video size
     * @param cameraId	    [IN]	Camera ID
     * @return	FPS
     */
    private Range<Integer> getFps(KeyEnum.Fps fpsEnum, Size videoSize, String cameraId) {
        Range<Integer>[] fpsRangeArray = mCharacteristic.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        int videoHeight = videoSize.getHeight();

        // The camera kind comes from ConnectionController for this cameraId, not from the
        // characteristics held here.
        ConnectionController.CameraKind cameraKind= ConnectionController.getCameraKind(mContext, cameraId);
        // Only heights strictly above 1080 trigger the override: 1920x1080 keeps the preference,
        // while 3840x2160 on a UVC camera gets the 30 fps value.
        boolean isUvcCameraOver1080p = ConnectionController.CameraKind.UVC == cameraKind && videoHeight > 1080;

        if (isUvcCameraOver1080p) {
            // UVC Camera with over 1080p size, force to set 30 fps
            if (fpsEnum instanceof KeyEnum.StreamingVideoFps) {
                fpsEnum = KeyEnum.StreamingVideoFps._30;
            } else if (fpsEnum instanceof KeyEnum.RecordingVideoFps) {
                fpsEnum = KeyEnum.RecordingVideoFps._30;
            } else if (fpsEnum instanceof KeyEnum.PreviewFps) {
                fpsEnum = KeyEnum.PreviewFps.UP_TO_30;
            }
        }

        Range<Integer> resultFps = getNearestFps(fpsEnum, fpsRangeArray);
        if (resultFps != null) {
            LogUtil.d(TAG, ".getFps resultFps.getLower=" + resultFps.getLower() + " resultFps.getUpper=" + resultFps.getUpper());
        } else {
            // Same fallback as the public getFps, taking the last AE target range.
            resultFps = fpsRangeArray[fpsRangeArray.length - 1];
            // If there is no matching fps, use the last available range
            LogUtil.w(TAG, ".getFps " + fpsEnum.getFps() + " is not found resultFps.getLower=" + resultFps.getLower() + " resultFps.getUpper=" + resultFps.getUpper());
        }
        return resultFps;
    }

    /**
     * Logs each AE target range; it changes no state.
     */
    private void dumpFpsRange(Range<Integer>[] fpsRangeArray) {
        int length = fpsRangeArray.length;
        for (Range<Integer> fps : fpsRangeArray) {
            LogUtil.d(TAG, "dumpFpsRange fpsRangeArray.length=" + length
                    + " fps.getLower=" + fps.getLower()
                    + " fps.getUpper=" + fps.getUpper());
        }
    }

    /**
     * Walks targetFps.getValues() in order and skips entries until it reaches the one equal to
     * targetFps.getFps(); from there it tries that value and each later one until a range matches,
     * so earlier values are never tried. Returns null if nothing matches or getFps() is not in the
     * list.
     */
    private static Range<Integer> getNearestFps(KeyEnum.Fps targetFps, Range<Integer>[] fpsArray) {
        Range<Integer> nearestFps = null;
        boolean found = false;

        for (int fps : targetFps.getValues()) {
            if (fps == targetFps.getFps()) {
                found = true;
            }
            // Once found is set it stays true, so later values serve as lower-priority candidates.
            // Example: values [60, 30, 15], target 30, ranges [[15,30],[30,30]]; 60 is skipped and
            // 30 matches [30,30] exactly.
            if (!found) {
                continue;
            }

            // An exact [fps,fps] range is searched before any range with that upper bound.
            nearestFps = getFpsRange(fpsArray, fps, fps);
            if (nearestFps == null) {
                // Use range [fps,fps] first, and if it were not found, any range whose upper is fps.
                nearestFps = getFpsRange(fpsArray, -1, fps);
            }
            if (nearestFps != null) {
                break;
            }
        }

        return nearestFps;
    }

    /**
     * Returns the first range in array order whose bounds equal lowFps and highFps, where -1
     * accepts any value for that bound. Example: lowFps -1 and highFps 30 over [[15,30],[30,30]]
     * returns [15,30] because it comes first.
     */
    private static Range<Integer> getFpsRange(Range<Integer>[] fpsArray, int lowFps, int highFps) {
        for (Range<Integer> tmp : fpsArray) {
            // getLower() and getUpper() return Integer; comparing them with an int unboxes them,
            // so the values are compared numerically rather than by reference.
            boolean isAcceptableLowFps = (lowFps == -1) || (tmp.getLower() == lowFps);
            boolean isAcceptableHighFps = (highFps == -1) || (tmp.getUpper() == highFps);

            if (isAcceptableLowFps && isAcceptableHighFps) {
                return tmp;
            }
        }
        return null;
    }

    /**
     * get recommendDataSpace
     * @return ColorSpaceAndHdrMode
     */
    public KeyEnum.ColorSpaceAndHdrMode getRecommendDataSpace() {
        // null here means the key is unknown to this device or has no value; both cases return
        // null without logging.
        Integer recommendDataSpace = tryGetCharacteristics(SomcCameraCharacteristicsKeys.SONYMOBILE_EXTERNAL_RECOMMEND_DATA_SPACE);
        KeyEnum.ColorSpaceAndHdrMode colorSpaceAndHdrMode = null;
        if (recommendDataSpace == null) {
            return colorSpaceAndHdrMode;
        }

        // Linear search in enum declaration order; the first mode whose platform data space equals
        // the value wins, so duplicate platform values resolve to the earlier constant.
        for (KeyEnum.ColorSpaceAndHdrMode mode : KeyEnum.ColorSpaceAndHdrMode.values()) {
            if (recommendDataSpace.intValue() == mode.getPlatformDataSpace()) {
                colorSpaceAndHdrMode = mode;
                break;
            }
        }
        // A value with no matching mode also returns null, and only this warning tells it apart
        // from a missing key.
        if (colorSpaceAndHdrMode == null) {
            LogUtil.w(TAG, "getRecommendDataSpace Not found recommendDataSpace=" + recommendDataSpace + " return colorSpaceAndHdrMode is null");
        } else {
            LogUtil.d(TAG, "getRecommendDataSpace recommendDataSpace=" + recommendDataSpace + " colorSpaceAndHdrMode=" + colorSpaceAndHdrMode.name());
        }

        return colorSpaceAndHdrMode;
    }

    /**
     * get AvailableManualDataSpace list
     * @return Data Space list
     */
    public List<Enum> getAvailableManualDataSpaceList() {
        // A null return (no key value) differs from an empty list (value present, but nothing
        // matches a known mode), and callers may treat these differently.
        int[] availableManualDataSpace = tryGetCharacteristics(SomcCameraCharacteristicsKeys.SONYMOBILE_EXTERNAL_AVAILABLE_MANUAL_DATA_SPACE);
        if (availableManualDataSpace == null) {
            return null;
        }

        // Boxing the array into a List lets contains() do the membership test; the result follows
        // the enum's declaration order, not the array's.
        List<Integer> availableManualDataSpaceList = IntStream.of(availableManualDataSpace).boxed().collect(Collectors.toList());
        List<Enum> colorSpaceAndHdrModeList = new ArrayList<>();

        for (KeyEnum.ColorSpaceAndHdrMode colorSpaceAndHdrMode : KeyEnum.ColorSpaceAndHdrMode.values()) {
            if (availableManualDataSpaceList.contains(colorSpaceAndHdrMode.getPlatformDataSpace())) {
                colorSpaceAndHdrModeList.add(colorSpaceAndHdrMode);
            }
        }

        int allDataSpaceSize = KeyEnum.ColorSpaceAndHdrMode.values().length;
        int availableDataSpaceSize = colorSpaceAndHdrModeList.size();
        // A shorter list only means some enum modes are not offered; it is logged at info level
        // and does not change the result.
        if (allDataSpaceSize > availableDataSpaceSize) {
            LogUtil.i(TAG, "getAvailableManualDataSpaceList availableDataSpaceSize is small. allDataSpaceSize=" + allDataSpaceSize + " availableDataSpaceSize=" + availableDataSpaceSize);
        }
        LogUtil.d(TAG, "getAvailableManualDataSpaceList allDataSpaceSize=" + allDataSpaceSize + " availableDataSpaceSize=" + availableDataSpaceSize);

        return colorSpaceAndHdrModeList;
    }

    /**
     * Dump Vendor tag fields.
     */
    public void dumpVendorTag() {
        // Each vendor key is read on its own through tryGetCharacteristics, so a missing key skips
        // only its own block.
        Integer connectionType = tryGetCharacteristics(SomcCameraCharacteristicsKeys.SONYMOBILE_EXTERNAL_CONNECTION_TYPE);
        if (connectionType != null) {
            LogUtil.d(TAG, ".dumpVendorTag connectionType=" + connectionType);
            // Switching on an Integer unboxes it; the null check above keeps that from throwing.
            // Values not named in a case are logged above but get no toast.
            switch (connectionType) {
                case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_CONNECTION_TYPE_UVC:
                    LogUtil.d(TAG, ".dumpVendorTag ConnectionType is UVC");
                    Toast.makeText(mContext, "ConnectionType is UVC", Toast.LENGTH_SHORT).show();
                    break;
                case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_CONNECTION_TYPE_HDMI:
                    LogUtil.d(TAG, ".dumpVendorTag ConnectionType is HDMI");
                    Toast.makeText(mContext, "ConnectionType is HDMI", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        Integer recommendDataSpace = tryGetCharacteristics(SomcCameraCharacteristicsKeys.SONYMOBILE_EXTERNAL_RECOMMEND_DATA_SPACE);
        if (recommendDataSpace != null) {
            LogUtil.d(TAG, ".dumpVendorTag recommendDataSpace=" + recommendDataSpace);
            switch (recommendDataSpace) {
                case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_UNKNOWN:
                    LogUtil.d(TAG, ".dumpVendorTag RecommendDataSpace is AUTO");
                    Toast.makeText(mContext, "RecommendDataSpace is AUTO", Toast.LENGTH_SHORT).show();
                    break;
                case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020:
                    LogUtil.d(TAG, ".dumpVendorTag RecommendDataSpace is BT2020");
                    Toast.makeText(mContext, "RecommendDataSpace is BT2020", Toast.LENGTH_SHORT).show();
                    break;
                case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_HLG:
                    LogUtil.d(TAG, ".dumpVendorTag RecommendDataSpace is BT2020_HLG");
                    Toast.makeText(mContext, "RecommendDataSpace is BT2020_HLG", Toast.LENGTH_SHORT).show();
                    break;
                case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_HDR10:
                    LogUtil.d(TAG, ".dumpVendorTag RecommendDataSpace is BT2020_HDR10");
                    Toast.makeText(mContext, "RecommendDataSpace is BT2020_HDR10", Toast.LENGTH_SHORT).show();
                    break;
                case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT709:
                    LogUtil.d(TAG, ".dumpVendorTag RecommendDataSpace is BT709");
                    Toast.makeText(mContext, "RecommendDataSpace is BT709", Toast.LENGTH_SHORT).show();
                    break;
                case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT709_HLG:
                    LogUtil.d(TAG, ".dumpVendorTag RecommendDataSpace is BT709_HLG");
                    Toast.makeText(mContext, "RecommendDataSpace is BT709_HLG", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        // The Float values are shown as read, each with its own log line and toast.
        Float realSupportedFrameRateFor30fps = tryGetCharacteristics(SomcCameraCharacteristicsKeys.SONYMOBILE_EXTERNAL_REAL_SUPPORTED_FRAME_RATE_FOR_30FPS);
        if (realSupportedFrameRateFor30fps != null) {
            LogUtil.d(TAG, ".dumpVendorTag RealSupportedFrameRateFor30fps=" + realSupportedFrameRateFor30fps);
            Toast.makeText(mContext, "RealSupportedFrameRateFor30fps=" + realSupportedFrameRateFor30fps, Toast.LENGTH_SHORT).show();
        }
        Float realSupportedFrameRateFor60fps = tryGetCharacteristics(SomcCameraCharacteristicsKeys.SONYMOBILE_EXTERNAL_REAL_SUPPORTED_FRAME_RATE_FOR_60FPS);
        if (realSupportedFrameRateFor60fps != null) {
            LogUtil.d(TAG, ".dumpVendorTag RealSupportedFrameRateFor60fps=" + realSupportedFrameRateFor60fps);
            Toast.makeText(mContext, "RealSupportedFrameRateFor60fps=" + realSupportedFrameRateFor60fps, Toast.LENGTH_SHORT).show();
        }
        int[] availableManualDataSpace = tryGetCharacteristics(SomcCameraCharacteristicsKeys.SONYMOBILE_EXTERNAL_AVAILABLE_MANUAL_DATA_SPACE);
        if (availableManualDataSpace != null) {
            // Each listed entry gets its own toast, so a long array shows many toasts; values not
            // named in a case are neither logged nor shown. The ITU variants appear only in this
            // switch.
            for (int tmp : availableManualDataSpace) {
                switch (tmp) {
                    case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_UNKNOWN:
                        LogUtil.d(TAG, ".dumpVendorTag AvailableManualDataSpace is AUTO");
                        Toast.makeText(mContext, "AvailableManualDataSpace is AUTO", Toast.LENGTH_SHORT).show();
                        break;
                    case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020:
                        LogUtil.d(TAG, ".dumpVendorTag AvailableManualDataSpace is BT2020");
                        Toast.makeText(mContext, "AvailableManualDataSpace is BT2020", Toast.LENGTH_SHORT).show();
                        break;
                    case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_HLG:
                        LogUtil.d(TAG, ".dumpVendorTag AvailableManualDataSpace is BT2020_HLG");
                        Toast.makeText(mContext, "AvailableManualDataSpace is BT2020_HLG", Toast.LENGTH_SHORT).show();
                        break;
                    case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_HDR10:
                        LogUtil.d(TAG, ".dumpVendorTag AvailableManualDataSpace is BT2020_HDR10");
                        Toast.makeText(mContext, "AvailableManualDataSpace is BT2020_HDR10", Toast.LENGTH_SHORT).show();
                        break;
                    case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT709:
                        LogUtil.d(TAG, ".dumpVendorTag AvailableManualDataSpace is BT709");
                        Toast.makeText(mContext, "AvailableManualDataSpace is BT709", Toast.LENGTH_SHORT).show();
                        break;
                    case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT709_HLG:
                        LogUtil.d(TAG, ".dumpVendorTag AvailableManualDataSpace is BT709_HLG");
                        Toast.makeText(mContext, "AvailableManualDataSpace is BT709_HLG", Toast.LENGTH_SHORT).show();
                        break;
                    case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_ITU:
                        LogUtil.d(TAG, ".dumpVendorTag AvailableManualDataSpace is BT2020_ITU");
                        Toast.makeText(mContext, "AvailableManualDataSpace is BT2020_ITU", Toast.LENGTH_SHORT).show();
                        break;
                    case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_ITU_HLG:
                        LogUtil.d(TAG, ".dumpVendorTag AvailableManualDataSpace is BT2020_ITU_HLG");
                        Toast.makeText(mContext, "AvailableManualDataSpace is BT2020_ITU_HLG", Toast.LENGTH_SHORT).show();
                        break;
                    case SomcCameraMetadataEnums.SONYMOBILE_EXTERNAL_DATA_SPACE_BT2020_ITU_HDR10:
                        LogUtil.d(TAG, ".dumpVendorTag AvailableManualDataSpace is BT2020_ITU_HDR10");
                        Toast.makeText(mContext, "AvailableManualDataSpace is BT2020_ITU_HDR10", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    /** Get Characteristics. If its key is unknown, null is returned. */
    private <T> T tryGetCharacteristics(CameraCharacteristics.Key<T> key) {
        // mCharacteristic must be non-null, and only IllegalArgumentException is caught. A known
        // key with no value also yields null, from get itself, so callers cannot tell the two
        // cases apart.
        try {
            return mCharacteristic.get(key);
        } catch (IllegalArgumentException e) {
            LogUtil.w(TAG, "tryGetCharacteristics Unknown key=" + key.getName());
        }
        return null;
    }
}
